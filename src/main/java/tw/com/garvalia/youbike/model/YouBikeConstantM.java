/*
 * Collects app-wide constants: two build flags, the service endpoints the app calls, two numeric
 * ids, timing values, a version number, and drawable resource arrays for the menu and a slideshow.
 * Because they are compile-time constants, other classes inline the primitive and String values,
 * so changing one means recompiling its users. The drawable arrays depend on the generated R class
 * of this app.
 */
package tw.com.garvalia.youbike.model;

import tw.com.garvalia.youbike.R;

public interface YouBikeConstantM {
	
	/**
	 * Both flags are the constant false; code that reads them sees a fixed value and cannot change
	 * it at run time.
	 */
	public final static boolean isDev = false;
	public final static boolean NEEDREFRESH = false;
	
	public final static String FindBike = "https://app.bikeshare.example/json_new/lostbike.json";
	public final static String LostItemTaipeiUrl = "https://app.bikeshare.example/json_new/taipei/lostdata.json";
	public final static String LostClassTaipeiUrl = "https://app.bikeshare.example/json_new/taipei/lostclass.json";
	public final static String AllRegion = "https://app.bikeshare.example/json_new/location.json";
	public final static String NewsListUrl  = "https://app.bikeshare.example/json_new/taipei/getnewslist.json";			
	/**
	 * Unlike the other addresses, this one ends with "/", so it serves as a prefix to which a
	 * further path segment is appended rather than as a complete address.
	 */
	public final static String NewsDetailUrl = "https://app.bikeshare.example/json_new/taipei/newsdetail/";	
	public final static String RideListUrl = "http://app.bikeshare.example/json_new/taipei/ride.json";
	public final static String RentalUrl = "https://app.bikeshare.example/json_new/taipei/rental.json";
	public final static String StoreListTempUrl = "https://app.bikeshare.example/json_new/taipei/center.json";
	public final static String UsageRateUrl = "https://app.bikeshare.example/json_new/taipei/ratess.json";
	public final static int ADID1 = 807;
	public final static int ADID2 = 810;
	public final static String RepairUrl = "https://app.bikeshare.example/repair.php";
	public final static String RepairPhotoUrl = "https://app.bikeshare.example/app/gmail.php";
	public final static String LoginUrl = "https://app.bikeshare.example/login.php";
	public final static String RegisterUrl  = "https://app.bikeshare.example/regist3.php";
	public final static String RegisterTelUrl = "https://app.bikeshare.example/regist0.php";
	public final static String RegisterTelCfmUrl  = "https://app.bikeshare.example/regist1.php";
	public final static String UpdateMemberUrl  = "https://app.bikeshare.example/updmem.php";
	public final static String ForgetPasswordUrl  = "https://app.bikeshare.example/forgot0.php";
	public final static String ForgetPasswordCfmUrl  = "https://app.bikeshare.example/forgot1.php";
	public final static String CardListUrl = "https://app.bikeshare.example/getcard.php";
	public final static String DelCardUrl = "https://app.bikeshare.example/delcard.php";
	public final static String BindCardUrl = "https://app.bikeshare.example/binding.php";
	public final static String TranUrl = "https://app.bikeshare.example/utran.php";
	
	/**
	 * Each of these pairs with an earlier constant of the same name without the 2 (CardListUrl and
	 * CardList2Url, DelCardUrl and DelCard2Url, and so on). Both sets stay defined side by side.
	 */
	public final static String AuthUrl  = "https://app.bikeshare.example/auth.php";
	public final static String Auth2Url  = "https://app.bikeshare.example/auth2.php";
	public final static String CardList2Url = "https://app.bikeshare.example/getcard2.php";
	public final static String UpdateMember2Url  = "https://app.bikeshare.example/updmem2.php";
	public final static String DelCard2Url = "https://app.bikeshare.example/delcard2.php";
	public final static String BindCard2Url = "https://app.bikeshare.example/binding2.php";
	
	
	public final static String StationListUrl = "https://app.bikeshare.example/get_gwjs2.php";
	/**
	 * 1000 * 60 * 3 = 180000 milliseconds, which is three minutes.
	 */
	public final static int StationRefreshDuration = 1000*60*3;
	public final static String StationFileName = "youbike_station_file";
	
	/**
	 * Given in milliseconds: 2000 ms is two seconds.
	 */
	public static final int SPLASH_DURATION = 2000; //2second
	
	public static final int LASTVERSION = 16;
	
	/**
	 * Holds fifteen entries in the same order as iconDownArray, where the _down image for each
	 * icon sits at the same index. An entry added or moved here must be added or moved there at
	 * the same position, or icons will be mismatched.
	 */
	public static final int[] iconArray = {
			R.drawable.news,
			R.drawable.bicycle,
			R.drawable.map_marker,
			R.drawable.store,
			R.drawable.usage,
			R.drawable.about_ubike,
			R.drawable.logout,
			R.drawable.register,
			R.drawable.card,
			R.drawable.setup_marker,
			R.drawable.repair,
			R.drawable.lost_marker,
			R.drawable.find,
			R.drawable.member_control,
			R.drawable.notify
			};
	
	public static final int[] iconDownArray = {
		R.drawable.news_down,
		R.drawable.bicycle_down,
		R.drawable.map_marker_down,
		R.drawable.store_down,
		R.drawable.usage_down,
		R.drawable.about_ubike_down,
		R.drawable.logout_down,
		R.drawable.register_down,
		R.drawable.card_down,
		R.drawable.setup_marker_down,
		R.drawable.repair_down,
		R.drawable.lost_marker_down,
		R.drawable.find_down,
		R.drawable.member_control_down,
		R.drawable.notify_down		
		};
	
	/**
	 * Declared as Integer[] rather than int[], so the five ids are boxed and can go where an
	 * object array is required.
	 */
	public static final Integer[] SlideImageArray = {R.drawable.g1, R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5};
}
