/*
 * Defines the SQLite database name and version plus table names, column names and ready-made SQL
 * strings for five tables. The strings are built by concatenation when the interface is
 * initialised, and callers use them as they are. Bind values to the ? placeholders in the order
 * listed here. Interface fields are implicitly public static final, so any implementing class sees
 * the constants unqualified.
 */
package tw.com.garvalia.youbike.model;

public interface DBConstantM {
	// database name 
	public final static String DATABASE_NAME = "youbike";

	// database version
	public final static int DATABASE_VERSION = 3;

	/**
	 * These column-name constants are not used inside create_news, which spells the names out as
	 * literals. Renaming one here without editing the CREATE string would point inserts at a
	 * column that does not exist.
	 */
	public final static String news_table = "youbike_news";
	public final static String news_id = "id";
    public final static String news_catlog = "catlog";
	public final static String news_title = "title";
	public final static String news_content = "content";
	public final static String news_cdate = "cdate";
	public final static String news_thumb = "thumb";
	public final static String news_localThumb = "localThumb";
	public final static String news_eng = "eng";
	
	/**
	 * Takes the row with the highest id. id is VARCHAR, so it is cast to a number: "10" sorts
	 * above "9".
	 */
	public final static String select_news_marquee = "select title from "+news_table+" order by cast(id as integer) desc limit 1";
	public final static String select_all_news = "select * from "+news_table+" order by cast(id as integer) desc";
	/**
	 * cdate is stored as VARCHAR, so this ordering compares text character by character, not as
	 * dates.
	 */
	public final static String select_all_news_date = "select * from "+news_table+" order by cdate";
	
	/**
	 * id is a text primary key, so a plain INSERT with an id that already exists fails on the
	 * constraint instead of replacing the row.
	 */
	public final static String create_news = "CREATE TABLE "+news_table+" ("+
												"id VARCHAR PRIMARY KEY  NOT NULL ,"+
												"title VARCHAR,"+
												"content VARCHAR,"+
												"catlog VARCHAR," +
												"cdate VARCHAR,"+
												"eng VARCHAR,"+
												"localThumb VARCHAR,"+
												"thumb VARCHAR )";
	/**
	 * The eight placeholders follow the order id, title, content, catlog, cdate, thumb,
	 * localThumb, eng, which differs from the column order in create_news. Binding must follow
	 * this list.
	 */
	public final static String insert_news = "INSERT INTO "+news_table+" ("+news_id+", "+news_title+", "+news_content+
												", "+news_catlog+", "+news_cdate+", "+news_thumb+", "+news_localThumb+", "+news_eng+") VALUES (?,?,?,?,?,?,?,?)";
	
	/**
	 * IF EXISTS lets the drop run when the table was never created, for example before the first
	 * create.
	 */
	public final static String drop_news = "DROP TABLE IF EXISTS "+news_table;
	
	public final static String ride_table = "youbike_ride";
	public final static String ride_id = "id";
	public final static String ride_title = "title";
	public final static String ride_content = "content";
	public final static String ride_type = "type";
	public final static String ride_url = "url";
	public final static String ride_eng = "eng";
	public final static String ride_link = "link";
	
	/**
	 * There is no ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public final static String select_all_ride = "select * from "+ride_table;
	
	public final static String create_ride = "CREATE TABLE "+ride_table+" ("+
			"id VARCHAR PRIMARY KEY  NOT NULL ,"+
			"title VARCHAR,"+
			"content VARCHAR,"+
			"type VARCHAR," +
			"url VARCHAR,"+
			"eng VARCHAR,"+				
			"link VARCHAR )";
	
	/**
	 * Seven placeholders, bound in the order id, title, content, type, url, eng, link.
	 */
	public final static String insert_ride = "INSERT INTO "+ride_table+" ("+ride_id+", "+ride_title+", "+ride_content+
			", "+ride_type+", "+ride_url+", "+ride_eng+", "+ride_link+") VALUES (?,?,?,?,?,?,?)";
	
	public final static String drop_ride = "DROP TABLE IF EXISTS "+ride_table;
	
	public final static String favostation_table = "youbike_favostation";
	
	/**
	 * This table has only iid as its key and sno. No insert string is defined here, so inserts are
	 * written elsewhere.
	 */
	public final static String create_favostation = "CREATE TABLE "+favostation_table+" ("+
			"iid VARCHAR PRIMARY KEY  NOT NULL,"+
			"sno VARCHAR )";
	
	public final static String select_all_favostation_sno = "select sno from "+favostation_table;
	/**
	 * The count is aliased as total, so a cursor must read that column name; an empty table gives
	 * 0, not a missing row.
	 */
	public final static String select_count_favostation = "select count(*) as total from "+favostation_table;
	public final static String drop_favostation = "DROP TABLE IF EXISTS "+favostation_table;
	
	public final static String store_table = "youbike_store";
	public final static String store_id = "id";
	public final static String store_title = "title";
	public final static String store_tel = "tel";
	public final static String store_address = "address";
	public final static String store_hour = "hour";
	public final static String store_lat = "lat";
	public final static String store_lng = "lng";
	public final static String store_eng = "eng";
	
	/**
	 * In SQL, NULL != 1 is not true, so rows whose eng is NULL are excluded along with rows where
	 * eng is 1.
	 */
	public final static String select_all_store = "select * from "+store_table+" where "+store_eng+"!=1";
	
	/**
	 * In SQLite, an INTEGER PRIMARY KEY column aliases the rowid, so inserting without an id
	 * assigns the next integer.
	 */
	public final static String create_store = "CREATE TABLE "+store_table+" ("+
			"id INTEGER PRIMARY KEY NOT NULL ,"+
			"title VARCHAR,"+
			"tel VARCHAR,"+
			"address VARCHAR," +
			"hour VARCHAR,"+
			"lat VARCHAR,"+
			"lng VARCHAR,"+				
			"eng INTEGER )";
	
	public final static String drop_store = "DROP TABLE IF EXISTS "+store_table;
	
	public final static String station_table = "youbike_station";
	public final static String station_iid = "iid";				
	public final static String station_sno = "sno";				
	public final static String station_sna = "sna";				
	public final static String station_sip = "sip";
	public final static String station_tot = "tot";
	public final static String station_sbi = "sbi";
	public final static String station_mday = "mday";
	public final static String station_sarea = "sarea";
	public final static String station_lat = "lat";
	public final static String station_lng = "lng";
	public final static String station_ar = "ar";
	public final static String station_sareaen = "sareaen";
	public final static String station_snaen = "snaen";
	public final static String station_aren = "aren";
	public final static String station_nbcnt = "nbcnt";
	public final static String station_bemp = "bemp";
	public final static String station_sv = "sv";
	
	public final static String select_all_station = "select * from "+station_table;
	/**
	 * sarea is VARCHAR, so the sort is by text.
	 */
	public final static String select_all_station_area = "select * from "+station_table+" order by "+station_sarea;
	
	/**
	 * Unlike the other tables, this one is built from its column constants, so renaming one here
	 * changes the schema and insert_station together. Every column is VARCHAR, including lat and
	 * lng.
	 */
	public final static String create_station = "CREATE TABLE "+station_table+" ("+
			station_iid+" VARCHAR PRIMARY KEY NOT NULL ,"+
			station_sno+" VARCHAR,"+
			station_sna+" VARCHAR,"+
			station_sip+" VARCHAR," +
			station_tot+" VARCHAR,"+
			station_sbi+" VARCHAR,"+
			station_mday+" VARCHAR,"+				
			station_sarea+" VARCHAR,"+				
			station_lat+" VARCHAR,"+				
			station_lng+" VARCHAR,"+							
			station_ar+" VARCHAR,"+
			station_sareaen+" VARCHAR,"+
			station_snaen+" VARCHAR,"+
			station_aren+" VARCHAR," +
			station_nbcnt+" VARCHAR,"+
			station_bemp+" VARCHAR,"+
			station_sv+" VARCHAR )";
	
	public final static String drop_station = "DROP TABLE IF EXISTS "+station_table;
	
	/**
	 * The seventeen placeholders match the column order of create_station one for one, from iid
	 * through sv.
	 */
	public final static String insert_station = "INSERT INTO "+station_table+" ("+station_iid+", "+station_sno+", "+station_sna+
			", "+station_sip+", "+station_tot+", "+station_sbi+", "+station_mday+", "+station_sarea+", "+station_lat+", "+station_lng+
			", "+station_ar+", "+station_sareaen+", "+station_snaen+", "+station_aren+", "+station_nbcnt+", "+station_bemp+", "+station_sv+") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
}
