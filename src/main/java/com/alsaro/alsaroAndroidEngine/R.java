package com.alsaro.alsaroAndroidEngine;

public final class R {
    public static final class anim {
        public static int disappear=0x7f040000;
        public static int grow_from_bottom=0x7f040001;
        public static int grow_from_bottomleft_to_topright=0x7f040002;
        public static int grow_from_bottomright_to_topleft=0x7f040003;
        public static int grow_from_top=0x7f040004;
        public static int grow_from_topleft_to_bottomright=0x7f040005;
        public static int grow_from_topright_to_bottomleft=0x7f040006;
        public static int pump_bottom=0x7f040007;
        public static int pump_top=0x7f040008;
        public static int shrink_from_bottom=0x7f040009;
        public static int shrink_from_bottomleft_to_topright=0x7f04000a;
        public static int shrink_from_bottomright_to_topleft=0x7f04000b;
        public static int shrink_from_top=0x7f04000c;
        public static int shrink_from_topleft_to_bottomright=0x7f04000d;
        public static int shrink_from_topright_to_bottomleft=0x7f04000e;
    }
    public static final class attr {
        public static int border_color=0x7f010014;
        public static int border_width=0x7f010013;
        public static int confirm_logout=0x7f01000c;
        public static int corner_radius=0x7f010012;
        public static int done_button_background=0x7f010006;
        public static int done_button_text=0x7f010004;
        public static int extra_fields=0x7f010001;
        public static int fetch_user_info=0x7f01000d;
        public static int is_cropped=0x7f010011;
        public static int is_oval=0x7f010016;
        public static int login_text=0x7f01000e;
        public static int logout_text=0x7f01000f;
        public static int multi_select=0x7f010007;
        public static int preset_size=0x7f010010;
        public static int radius_in_meters=0x7f010008;
        public static int results_limit=0x7f010009;
        public static int round_background=0x7f010015;
        public static int search_text=0x7f01000a;
        public static int show_pictures=0x7f010000;
        public static int show_search_box=0x7f01000b;
        public static int show_title_bar=0x7f010002;
        public static int title_bar_background=0x7f010005;
        public static int title_text=0x7f010003;
    }
    public static final class color {
        public static int com_facebook_blue=0x7f080002;
        public static int com_facebook_loginview_text_color=0x7f080006;
        public static int com_facebook_picker_search_bar_background=0x7f080000;
        public static int com_facebook_picker_search_bar_text=0x7f080001;
        public static int com_facebook_usersettingsfragment_connected_shadow_color=0x7f080004;
        public static int com_facebook_usersettingsfragment_connected_text_color=0x7f080003;
        public static int com_facebook_usersettingsfragment_not_connected_text_color=0x7f080005;
        public static int listViewBackground=0x7f080009;
        public static int listViewText=0x7f080008;
        public static int logoBlue=0x7f080012;
        public static int logoGreen=0x7f080011;
        public static int logoOrange=0x7f080010;
        public static int logoYellow=0x7f08000f;
        public static int poiDetailBackground=0x7f080014;
        public static int screenTitle=0x7f08000e;
        public static int sponsoredBackground=0x7f080013;
        public static int tableViewBackground=0x7f08000a;
        public static int toastBackground=0x7f08000b;
        public static int toastBorder=0x7f08000c;
        public static int toastText=0x7f08000d;
        public static int transparent=0x7f080007;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f07000d;
        public static int activity_vertical_margin=0x7f07000e;
        public static int com_facebook_loginview_compound_drawable_padding=0x7f070008;
        public static int com_facebook_loginview_padding_bottom=0x7f070007;
        public static int com_facebook_loginview_padding_left=0x7f070004;
        public static int com_facebook_loginview_padding_right=0x7f070005;
        public static int com_facebook_loginview_padding_top=0x7f070006;
        public static int com_facebook_loginview_text_size=0x7f070009;
        public static int com_facebook_picker_divider_width=0x7f070001;
        public static int com_facebook_picker_place_image_size=0x7f070000;
        public static int com_facebook_profilepictureview_preset_size_large=0x7f07000c;
        public static int com_facebook_profilepictureview_preset_size_normal=0x7f07000b;
        public static int com_facebook_profilepictureview_preset_size_small=0x7f07000a;
        public static int com_facebook_usersettingsfragment_profile_picture_height=0x7f070003;
        public static int com_facebook_usersettingsfragment_profile_picture_width=0x7f070002;
    }
    public static final class drawable {
        public static int action_item_btn=0x7f020000;
        public static int action_item_selected=0x7f020001;
        public static int arrow=0x7f020002;
        public static int arrow_down=0x7f020003;
        public static int arrow_up=0x7f020004;
        public static int back_icon=0x7f020005;
        public static int background_nav=0x7f020006;
        public static int btn_nav_back_default=0x7f020007;
        public static int btn_nav_back_disabled=0x7f020008;
        public static int btn_nav_back_pressed=0x7f020009;
        public static int btn_nav_background_default=0x7f02000a;
        public static int btn_nav_background_disabled=0x7f02000b;
        public static int btn_nav_background_pressed=0x7f02000c;
        public static int btn_nav_bg_selector=0x7f02000d;
        public static int btn_nav_close_default=0x7f02000e;
        public static int btn_nav_close_disabled=0x7f02000f;
        public static int btn_nav_close_pressed=0x7f020010;
        public static int btn_nav_forward_default=0x7f020011;
        public static int btn_nav_forward_disabled=0x7f020012;
        public static int btn_nav_forward_pressed=0x7f020013;
        public static int btn_nav_reload_default=0x7f020014;
        public static int btn_nav_reload_disabled=0x7f020015;
        public static int btn_nav_reload_pressed=0x7f020016;
        public static int btn_nav_stop_default=0x7f020017;
        public static int btn_nav_stop_disabled=0x7f020018;
        public static int btn_nav_stop_pressed=0x7f020019;
        public static int button_black_default=0x7f02001a;
        public static int button_black_pressed=0x7f02001b;
        public static int button_blue_default=0x7f02001c;
        public static int button_blue_pressed=0x7f02001d;
        public static int button_blue_pressed_new=0x7f02001e;
        public static int button_detail_black=0x7f02001f;
        public static int button_detail_blue=0x7f020020;
        public static int button_gray_default=0x7f020021;
        public static int button_gray_pressed=0x7f020022;
        public static int button_web_back=0x7f020023;
        public static int button_web_close=0x7f020024;
        public static int button_web_forward=0x7f020025;
        public static int button_web_reload=0x7f020026;
        public static int button_web_stop=0x7f020027;
        public static int cancel128=0x7f020028;
        public static int cancel_128=0x7f020029;
        public static int com_facebook_button_blue=0x7f02002a;
        public static int com_facebook_button_blue_focused=0x7f02002b;
        public static int com_facebook_button_blue_normal=0x7f02002c;
        public static int com_facebook_button_blue_pressed=0x7f02002d;
        public static int com_facebook_button_check=0x7f02002e;
        public static int com_facebook_button_check_off=0x7f02002f;
        public static int com_facebook_button_check_on=0x7f020030;
        public static int com_facebook_button_grey_focused=0x7f020031;
        public static int com_facebook_button_grey_normal=0x7f020032;
        public static int com_facebook_button_grey_pressed=0x7f020033;
        public static int com_facebook_close=0x7f020034;
        public static int com_facebook_inverse_icon=0x7f020035;
        public static int com_facebook_list_divider=0x7f020036;
        public static int com_facebook_list_section_header_background=0x7f020037;
        public static int com_facebook_loginbutton_silver=0x7f020038;
        public static int com_facebook_logo=0x7f020039;
        public static int com_facebook_picker_default_separator_color=0x7f020064;
        public static int com_facebook_picker_item_background=0x7f02003a;
        public static int com_facebook_picker_list_focused=0x7f02003b;
        public static int com_facebook_picker_list_longpressed=0x7f02003c;
        public static int com_facebook_picker_list_pressed=0x7f02003d;
        public static int com_facebook_picker_list_selector=0x7f02003e;
        public static int com_facebook_picker_list_selector_background_transition=0x7f02003f;
        public static int com_facebook_picker_list_selector_disabled=0x7f020040;
        public static int com_facebook_picker_magnifier=0x7f020041;
        public static int com_facebook_picker_top_button=0x7f020042;
        public static int com_facebook_place_default_icon=0x7f020043;
        public static int com_facebook_profile_default_icon=0x7f020044;
        public static int com_facebook_profile_picture_blank_portrait=0x7f020045;
        public static int com_facebook_profile_picture_blank_square=0x7f020046;
        public static int com_facebook_top_background=0x7f020047;
        public static int com_facebook_top_button=0x7f020048;
        public static int com_facebook_usersettingsfragment_background_gradient=0x7f020049;
        public static int gcm=0x7f02004a;
        public static int icon_placeholder=0x7f02004b;
        public static int ok128=0x7f02004c;
        public static int ok_128=0x7f02004d;
        public static int poi_background=0x7f02004e;
        public static int poi_background_ad=0x7f02004f;
        public static int popup=0x7f020050;
        public static int shape=0x7f020051;
        public static int shape_dialog=0x7f020052;
        public static int share_fb_icon=0x7f020053;
        public static int share_fb_icon_01=0x7f020054;
        public static int share_mail=0x7f020055;
        public static int share_mail_01=0x7f020056;
        public static int share_weibo=0x7f020057;
        public static int share_weibo_01=0x7f020058;
        public static int takephoto_add=0x7f020059;
        public static int takephoto_add_h=0x7f02005a;
        public static int takephoto_ok=0x7f02005b;
        public static int takephoto_ok_h=0x7f02005c;
        public static int toastbackground=0x7f02005d;
        public static int transparent=0x7f02005e;
        public static int treeviewcolor=0x7f02005f;
        public static int viewbig=0x7f020060;
        public static int wheel_bg=0x7f020061;
        public static int wheel_val=0x7f020062;
        public static int whiteroundrect=0x7f020063;
    }
    public static final class id {
        public static int actionButtonContainer=0x7f060034;
        public static int action_settings=0x7f06004c;
        public static int arrow_down=0x7f060039;
        public static int arrow_up=0x7f060038;
        public static int audioButton=0x7f060005;
        public static int btn_savedb=0x7f06003f;
        public static int btn_testdb=0x7f06003e;
        public static int buttonClose=0x7f06004b;
        public static int buttonWebBack=0x7f060047;
        public static int buttonWebForward=0x7f06004a;
        public static int buttonWebReload=0x7f060049;
        public static int buttonWebStop=0x7f060048;
        public static int callButton=0x7f060008;
        public static int cameraPreview=0x7f060029;
        public static int com_facebook_login_activity_progress_bar=0x7f060015;
        public static int com_facebook_picker_activity_circle=0x7f060014;
        public static int com_facebook_picker_checkbox=0x7f060017;
        public static int com_facebook_picker_checkbox_stub=0x7f06001b;
        public static int com_facebook_picker_divider=0x7f06001f;
        public static int com_facebook_picker_done_button=0x7f06001e;
        public static int com_facebook_picker_image=0x7f060018;
        public static int com_facebook_picker_list_section_header=0x7f06001c;
        public static int com_facebook_picker_list_view=0x7f060013;
        public static int com_facebook_picker_profile_pic_stub=0x7f060019;
        public static int com_facebook_picker_row_activity_circle=0x7f060016;
        public static int com_facebook_picker_search_text=0x7f060024;
        public static int com_facebook_picker_title=0x7f06001a;
        public static int com_facebook_picker_title_bar=0x7f060021;
        public static int com_facebook_picker_title_bar_stub=0x7f060020;
        public static int com_facebook_picker_top_bar=0x7f06001d;
        public static int com_facebook_search_bar_view=0x7f060023;
        public static int com_facebook_usersettingsfragment_login_button=0x7f060027;
        public static int com_facebook_usersettingsfragment_logo_image=0x7f060025;
        public static int com_facebook_usersettingsfragment_profile_name=0x7f060026;
        public static int country_name=0x7f060012;
        public static int details=0x7f060035;
        public static int diffXst=0x7f06000a;
        public static int diffXte=0x7f06000c;
        public static int diffYst=0x7f06000b;
        public static int diffYte=0x7f06000d;
        public static int emailButton=0x7f060009;
        public static int flag=0x7f060011;
        public static int homePageButton=0x7f060003;
        public static int imageButton=0x7f060004;
        public static int imagePOIThumbnail=0x7f06002b;
        public static int imagePointer=0x7f06002e;
        public static int input_dbpass=0x7f06003d;
        public static int input_dbuser=0x7f06003c;
        public static int input_host=0x7f06003a;
        public static int input_resbaseurl=0x7f06003b;
        public static int iv_icon=0x7f06000e;
        public static int large=0x7f060002;
        public static int layoutPOILocation=0x7f06002d;
        public static int layoutRotated=0x7f06002a;
        public static int layoutToast=0x7f060040;
        public static int normal=0x7f060001;
        public static int picker_subtitle=0x7f060022;
        public static int progressBar=0x7f060045;
        public static int routeButton=0x7f060007;
        public static int scrollButtonContainer=0x7f060033;
        public static int scrollContainer=0x7f060031;
        public static int scroller=0x7f060036;
        public static int small=0x7f060000;
        public static int takephoto_=0x7f060010;
        public static int textPOIBy=0x7f060030;
        public static int textPOIDescription=0x7f060032;
        public static int textPOILocation=0x7f06002f;
        public static int textPOIName=0x7f06002c;
        public static int textToast=0x7f060041;
        public static int textView2=0x7f060028;
        public static int tracks=0x7f060037;
        public static int tv_title=0x7f06000f;
        public static int v_relative=0x7f060042;
        public static int videoButton=0x7f060006;
        public static int videoV=0x7f060043;
        public static int webBottomBar=0x7f060046;
        public static int webView=0x7f060044;
    }
    public static final class layout {
        public static int action_item_horizontal=0x7f030000;
        public static int action_item_vertical=0x7f030001;
        public static int activity_alsaro=0x7f030002;
        public static int activity_take_photo=0x7f030003;
        public static int button_action_detail=0x7f030004;
        public static int choose_layout=0x7f030005;
        public static int com_facebook_friendpickerfragment=0x7f030006;
        public static int com_facebook_login_activity_layout=0x7f030007;
        public static int com_facebook_picker_activity_circle_row=0x7f030008;
        public static int com_facebook_picker_checkbox=0x7f030009;
        public static int com_facebook_picker_image=0x7f03000a;
        public static int com_facebook_picker_list_row=0x7f03000b;
        public static int com_facebook_picker_list_section_header=0x7f03000c;
        public static int com_facebook_picker_search_box=0x7f03000d;
        public static int com_facebook_picker_title_bar=0x7f03000e;
        public static int com_facebook_picker_title_bar_stub=0x7f03000f;
        public static int com_facebook_placepickerfragment=0x7f030010;
        public static int com_facebook_placepickerfragment_list_row=0x7f030011;
        public static int com_facebook_search_bar_layout=0x7f030012;
        public static int com_facebook_usersettingsfragment=0x7f030013;
        public static int demo_fragment2=0x7f030014;
        public static int horiz_separator=0x7f030015;
        public static int layout_barcode=0x7f030016;
        public static int poidetaildialog=0x7f030017;
        public static int popup_horizontal=0x7f030018;
        public static int popup_vertical=0x7f030019;
        public static int settings=0x7f03001a;
        public static int toast=0x7f03001b;
        public static int video=0x7f03001c;
        public static int webview=0x7f03001d;
        public static int webviewnav=0x7f03001e;
    }
    public static final class menu {
        public static int alsaro=0x7f0b0000;
        public static int take_photo=0x7f0b0001;
    }
    public static final class raw {
        public static int success=0x7f050000;
    }
    public static final class string {
        public static int BTN_ACCEPT=0x7f09001a;
        public static int BTN_ADD=0x7f09001b;
        public static int BTN_ADD_FAVORITE=0x7f09001c;
        public static int BTN_AGREE_TERMS=0x7f09001d;
        public static int BTN_ALL=0x7f09001e;
        public static int BTN_APPLY=0x7f09001f;
        public static int BTN_BACK=0x7f090020;
        public static int BTN_BUY=0x7f090021;
        public static int BTN_CALL=0x7f090022;
        public static int BTN_CANCEL=0x7f090023;
        public static int BTN_CLOSE=0x7f090024;
        public static int BTN_CLOSE_HELPTXT=0x7f090119;
        public static int BTN_DELETE=0x7f090025;
        public static int BTN_EMAIL=0x7f090026;
        public static int BTN_EXIT=0x7f090027;
        public static int BTN_FEEDBACK=0x7f090028;
        public static int BTN_FILTER=0x7f090029;
        public static int BTN_GETTING_STARTED=0x7f09002b;
        public static int BTN_GET_INFORMATION=0x7f09002a;
        public static int BTN_GO=0x7f09002c;
        public static int BTN_HIDE=0x7f09002d;
        public static int BTN_HOME=0x7f09002e;
        public static int BTN_INFO=0x7f09002f;
        public static int BTN_LATEST=0x7f090030;
        public static int BTN_LICENSE=0x7f090031;
        public static int BTN_LIST=0x7f090032;
        public static int BTN_LIVE=0x7f090033;
        public static int BTN_LLAMARKER=0x7f090034;
        public static int BTN_LOAD_3D=0x7f090035;
        public static int BTN_LOGIN=0x7f090036;
        public static int BTN_LOGOUT=0x7f090037;
        public static int BTN_MANAGE_CHANNEL=0x7f090038;
        public static int BTN_MAP=0x7f090039;
        public static int BTN_MOST_RELEVANT=0x7f09003a;
        public static int BTN_MY_JUNAIO=0x7f09003b;
        public static int BTN_NAVIGATE=0x7f090122;
        public static int BTN_NEW=0x7f09003c;
        public static int BTN_NO=0x7f09003d;
        public static int BTN_NO_THANKS=0x7f09003e;
        public static int BTN_OK=0x7f09003f;
        public static int BTN_OPEN=0x7f090040;
        public static int BTN_OPEN_CHANNEL=0x7f090041;
        public static int BTN_OPEN_WEB=0x7f090042;
        public static int BTN_PLAY_AUDIO=0x7f090043;
        public static int BTN_PLAY_MEDIA=0x7f090044;
        public static int BTN_PLAY_VIDEO=0x7f090045;
        public static int BTN_POPULAR=0x7f090046;
        public static int BTN_POST=0x7f090047;
        public static int BTN_RATE_IT=0x7f090048;
        public static int BTN_REFUSE=0x7f090049;
        public static int BTN_REMEBMER_LOGIN=0x7f09004a;
        public static int BTN_REMOVE_FAVORITE=0x7f09004b;
        public static int BTN_REMOVE_FRIEND=0x7f09004c;
        public static int BTN_RETRY=0x7f09004d;
        public static int BTN_ROUTE=0x7f09004e;
        public static int BTN_SAVE=0x7f09004f;
        public static int BTN_SAVE_SCREENSHOT=0x7f090050;
        public static int BTN_SCAN=0x7f090051;
        public static int BTN_SEARCH_JUNAIO=0x7f090121;
        public static int BTN_SETTINGS=0x7f090052;
        public static int BTN_SHARE_FACEBOOK=0x7f090053;
        public static int BTN_SHARING=0x7f090054;
        public static int BTN_SHOW_PASSWORD=0x7f090055;
        public static int BTN_SIGNUP_LOGIN=0x7f090057;
        public static int BTN_SIGNUP_NEWSLETTER=0x7f090058;
        public static int BTN_SIGN_UP=0x7f090056;
        public static int BTN_SOCIAL=0x7f090059;
        public static int BTN_SUPPORT=0x7f09005a;
        public static int BTN_TAG_THE_WORLD=0x7f09005b;
        public static int BTN_TAG_VISIBILITY=0x7f09005c;
        public static int BTN_VIEW=0x7f09005d;
        public static int BTN_VIEW_IMAGE=0x7f09005e;
        public static int BTN_YES=0x7f09005f;
        public static int CATEGORY_BANKING=0x7f090060;
        public static int CATEGORY_CULTURE=0x7f090061;
        public static int CATEGORY_FAVORITES=0x7f090062;
        public static int CATEGORY_FEATURED=0x7f090063;
        public static int CATEGORY_FOOD=0x7f090064;
        public static int CATEGORY_FRIENDS_CHANNEL=0x7f090065;
        public static int CATEGORY_GAMES=0x7f090066;
        public static int CATEGORY_HISTORY=0x7f090067;
        public static int CATEGORY_MY_CHANNELS=0x7f090068;
        public static int CATEGORY_NEARBY=0x7f090069;
        public static int CATEGORY_NEWS=0x7f09006a;
        public static int CATEGORY_NIGHTLIFE=0x7f09006b;
        public static int CATEGORY_SEARCH=0x7f09006c;
        public static int CATEGORY_SHOPPING=0x7f09006d;
        public static int CATEGORY_TRAVEL=0x7f09006e;
        public static int HNT_CHANNELS_SEARCH=0x7f09006f;
        public static int HNT_EMAIL_ADDRESS=0x7f090070;
        public static int HNT_PASSWORD=0x7f090071;
        public static int HNT_SEARCH_JUNAIO=0x7f090072;
        public static int HNT_SEARCH_USERS=0x7f090073;
        public static int HNT_TWITTER_PASSWORD=0x7f090074;
        public static int HNT_TWITTER_USERNAME=0x7f090075;
        public static int HNT_USERNAME=0x7f090076;
        public static int LBL_ABOUT_JUNAIO=0x7f090077;
        public static int LBL_ADD_COMMENT=0x7f090078;
        public static int LBL_ADD_FRIENDS=0x7f090079;
        public static int LBL_ADD_MODEL=0x7f09007a;
        public static int LBL_APPLICATION_NAME=0x7f09007b;
        public static int LBL_AUTOMATICALLY_SHARE_EVENTS=0x7f09007c;
        public static int LBL_BY=0x7f09007d;
        public static int LBL_CHANNELS=0x7f090080;
        public static int LBL_CHANNEL_STATE_ACTIVE=0x7f09007e;
        public static int LBL_CHANNEL_STATE_INACTIVE=0x7f09007f;
        public static int LBL_CHARACTERS_LEFT_FOR_INPUT=0x7f090081;
        public static int LBL_CHECK_EXT_STORAGE=0x7f090082;
        public static int LBL_CHECK_INTERNET=0x7f090084;
        public static int LBL_CHECK_INT_STORAGE=0x7f090083;
        public static int LBL_COMMENTS=0x7f090085;
        public static int LBL_CURRENTLY_SCANNING_FOR=0x7f090086;
        public static int LBL_DAYS_AGO=0x7f090088;
        public static int LBL_DAY_AGO=0x7f090087;
        public static int LBL_DESCRIPTION=0x7f090089;
        public static int LBL_DONE=0x7f09008a;
        public static int LBL_EDIT_MODEL=0x7f09008b;
        public static int LBL_ERROR=0x7f09008c;
        public static int LBL_FEATURED_PICKS=0x7f09008d;
        public static int LBL_FRIENDS=0x7f09008e;
        public static int LBL_FRIENDSHIP_REQUESTS=0x7f09008f;
        public static int LBL_HELPTEXT_BTN_GO_SCANVIEW=0x7f09011e;
        public static int LBL_HELPTEXT_BTN_SEARCHJUNAIO_SCANVIEW=0x7f090120;
        public static int LBL_HELPTEXT_SCANWINDOW_SCANVIEW=0x7f09011f;
        public static int LBL_HELPTXT_FEATUREDPICKS_HOMESCREEN=0x7f09011d;
        public static int LBL_HELPTXT_NEARME_HOMESCREEN=0x7f09011b;
        public static int LBL_HELPTXT_SCAN_HOMESCREEN=0x7f09011c;
        public static int LBL_HELPTXT_SEARCHBAR_HOMESCREEN=0x7f09011a;
        public static int LBL_HOURS_AGO=0x7f090091;
        public static int LBL_HOUR_AGO=0x7f090090;
        public static int LBL_IMAGE=0x7f090092;
        public static int LBL_KM_AWAY=0x7f090093;
        public static int LBL_LOADING=0x7f090095;
        public static int LBL_LOAD_MORE=0x7f090094;
        public static int LBL_LOGIN_JUNAIO=0x7f090096;
        public static int LBL_MINUTES_AGO=0x7f090099;
        public static int LBL_MINUTE_AGO=0x7f090098;
        public static int LBL_MODEL=0x7f09009a;
        public static int LBL_MY_COMMENT=0x7f09009b;
        public static int LBL_M_AWAY=0x7f090097;
        public static int LBL_NAME=0x7f09009c;
        public static int LBL_NEARBY=0x7f09009d;
        public static int LBL_NOTE=0x7f09009f;
        public static int LBL_NOW_VIEWING=0x7f0900a0;
        public static int LBL_NO_COMMENTS=0x7f09009e;
        public static int LBL_POSTING=0x7f0900a3;
        public static int LBL_POST_IMAGE=0x7f0900a1;
        public static int LBL_POST_MESSAGE=0x7f0900a2;
        public static int LBL_PRIVATE=0x7f0900a4;
        public static int LBL_PROFILE=0x7f0900a5;
        public static int LBL_PUBLIC=0x7f0900a6;
        public static int LBL_QRCODES_AND_BARCODES=0x7f0900a7;
        public static int LBL_RATE=0x7f0900a8;
        public static int LBL_RIGHT_NOW=0x7f0900a9;
        public static int LBL_SEARCHING_CHANNELS=0x7f0900aa;
        public static int LBL_SEARCHING_PRODUCTS=0x7f0900ab;
        public static int LBL_SECONDS_AGO=0x7f0900ac;
        public static int LBL_TAG_IT=0x7f0900ad;
        public static int LBL_TWITTER=0x7f0900ae;
        public static int LBL_UNTITLED=0x7f0900af;
        public static int LBL_X_AWAY=0x7f0900b0;
        public static int MNU_CLEAR_CACHE=0x7f0900b1;
        public static int MNU_CLEAR_HISTORY=0x7f0900b2;
        public static int MNU_ZOOM_ALL=0x7f0900b3;
        public static int MNU_ZOOM_HERE=0x7f0900b4;
        public static int MSGE_ACCEPT_TERMS=0x7f0900c5;
        public static int MSGE_ADDING_PLACEDMODEL=0x7f0900c6;
        public static int MSGE_DELETE_POI=0x7f0900c7;
        public static int MSGE_ENTER_ATLEAST_CHARS=0x7f0900c8;
        public static int MSGE_FRIENDSHIP=0x7f0900ca;
        public static int MSGE_FRIENDSHIP_REQUEST=0x7f0900cb;
        public static int MSGE_FRIEND_REMOVED=0x7f0900c9;
        public static int MSGE_HISTORY_NOT_CLEARED=0x7f0900cc;
        public static int MSGE_INTERNAL_SERVER=0x7f0900cd;
        public static int MSGE_INVALID_EMAIL_ENTERED=0x7f0900ce;
        public static int MSGE_INVALID_EMAIL_OPENED=0x7f0900cf;
        public static int MSGE_INVALID_PASSWORD=0x7f0900d0;
        public static int MSGE_INVALID_PHONE_NUMBER=0x7f0900d1;
        public static int MSGE_INVALID_URL=0x7f0900d2;
        public static int MSGE_INVALID_USERNAME=0x7f0900d3;
        public static int MSGE_LLA_MARKER_DETECTED=0x7f0900d4;
        public static int MSGE_LOAD_TWITTER=0x7f0900d5;
        public static int MSGE_LOGIN=0x7f0900d6;
        public static int MSGE_NETWORK=0x7f0900d7;
        public static int MSGE_NOT_AVAILABLE=0x7f0900de;
        public static int MSGE_NO_EMAIL=0x7f0900d8;
        public static int MSGE_NO_EXTERNAL_MEMORY=0x7f0900d9;
        public static int MSGE_NO_GOOGLE_MAPS_NAV=0x7f0900da;
        public static int MSGE_NO_INTERNAL_MEMORY=0x7f0900db;
        public static int MSGE_NO_INTERNET=0x7f0900dc;
        public static int MSGE_NO_OPTICAL_TRACKING=0x7f0900dd;
        public static int MSGE_PLAYING_AUDIO=0x7f0900df;
        public static int MSGE_POST_IMAGE=0x7f0900e0;
        public static int MSGE_POST_MESSAGE=0x7f0900e1;
        public static int MSGE_PUBLISH_COMMENT=0x7f0900e2;
        public static int MSGE_SERVER=0x7f0900e3;
        public static int MSGE_SIGNUP=0x7f0900e4;
        public static int MSGE_SUBSCRIBE_CHANNEL=0x7f0900e5;
        public static int MSGE_TIMEOUT=0x7f0900e6;
        public static int MSGE_TRY_AGAIN=0x7f0900e7;
        public static int MSGE_TWITTER_LOGIN=0x7f0900e8;
        public static int MSGE_UNAUTHORIZED_ACCESS=0x7f0900e9;
        public static int MSGE_UNKNOWN_NETWORK=0x7f0900ea;
        public static int MSGE_UPDATE_CHANNEL=0x7f0900eb;
        public static int MSGE_VERIFY_PASSWORD=0x7f0900ec;
        public static int MSGE_VERIFY_USERNAME=0x7f0900ed;
        public static int MSGI_AVAILABLE=0x7f0900ee;
        public static int MSGI_CACHE_CLEARED=0x7f0900ef;
        public static int MSGI_CHANNELS_NOT_FOUND=0x7f0900f0;
        public static int MSGI_DOWNLOADING=0x7f0900f1;
        public static int MSGI_DOWNLOADING_EXTERNAL_MODEL=0x7f0900f2;
        public static int MSGI_FRIEND_REQUEST_SENT=0x7f0900f3;
        public static int MSGI_GPS_WAITING=0x7f0900f4;
        public static int MSGI_HISTORY_CLEARED=0x7f0900f5;
        public static int MSGI_HISTORY_EMPTY=0x7f0900f6;
        public static int MSGI_HW_NOT_SUPPORTED=0x7f0900fc;
        public static int MSGI_LIKEAPP_MSG=0x7f0900f7;
        public static int MSGI_LLA_MARKER_DETECTED=0x7f0900f8;
        public static int MSGI_LOADING_POIS=0x7f0900f9;
        public static int MSGI_LOADING_TWITTER_FEED_FOR=0x7f0900fa;
        public static int MSGI_NOT_LOGGED_IN=0x7f0900ff;
        public static int MSGI_NO_CURRENT_TWEETS=0x7f0900fb;
        public static int MSGI_NO_MATCHES=0x7f0900fd;
        public static int MSGI_NO_RESULTS=0x7f0900fe;
        public static int MSGI_POIS_NOT_FOUND=0x7f090100;
        public static int MSGI_SEND_FRIENDREQUEST_TO=0x7f090101;
        public static int MSGI_STARTING_JUNAIO=0x7f090102;
        public static int MSGI_SYNCING_MODELS=0x7f090103;
        public static int MSGI_THANK_YOU=0x7f090104;
        public static int MSGI_USERS_NOT_FOUND=0x7f090105;
        public static int MSGQ_FILL_IN=0x7f090106;
        public static int MSGQ_LOGOUT=0x7f090107;
        public static int MSGQ_REMOVE_FRIEND=0x7f090108;
        public static int MSGQ_WANT_TO_CONTINUE=0x7f090109;
        public static int MSGW_ACCELEROMETER_UNAVAILABLE=0x7f09010a;
        public static int MSGW_BARCODE_UNSUPPORTED=0x7f090118;
        public static int MSGW_BLACK_LIST=0x7f09010b;
        public static int MSGW_CAMERA_UNAVAILABLE=0x7f09010c;
        public static int MSGW_GPS_UNAVAILABLE=0x7f09010d;
        public static int MSGW_IOS4_REQUIRED=0x7f09010e;
        public static int MSGW_IPHONE_3GS_REQUIRED=0x7f09010f;
        public static int MSGW_LIVEVIEW_ONLY_3GS=0x7f090110;
        public static int MSGW_LOCATIONSERVICE_NEEDED=0x7f090112;
        public static int MSGW_LOCATION_UNAVAILABLE=0x7f090111;
        public static int MSGW_NOT_WHITE_LIST=0x7f090113;
        public static int MSGW_OPEN_EXTERNAL_APP=0x7f090114;
        public static int MSGW_ORIENTATION_UNAVAILABLE=0x7f090115;
        public static int MSGW_SERVER_UNREACHABLE=0x7f090116;
        public static int MSG_TITLE_BARCODE_UNSUPPORTED=0x7f090117;
        public static int MSG_TITLE_DIRECTIONS=0x7f0900b5;
        public static int MSG_TITLE_LIKE_APP=0x7f0900b6;
        public static int MSG_TITLE_LLA_MARKER_DETECTED=0x7f0900b7;
        public static int MSG_TITLE_LOGIN_FAILED=0x7f0900b8;
        public static int MSG_TITLE_NO_LLA_MARKERS_DETECTED=0x7f0900b9;
        public static int MSG_TITLE_NO_MEMORY=0x7f0900ba;
        public static int MSG_TITLE_PLACING_MODEL_FAILED=0x7f0900bb;
        public static int MSG_TITLE_SEARCHING_CHANNELS=0x7f0900bc;
        public static int MSG_TITLE_SERVER_UNREACHABLE=0x7f0900bd;
        public static int MSG_TITLE_SIGNUP_ERROR=0x7f0900be;
        public static int MSG_TITLE_SIGNUP_FAILED=0x7f0900bf;
        public static int MSG_TITLE_TERMS_CONDITIONS=0x7f0900c0;
        public static int MSG_TITLE_TERMS_SERVICE=0x7f0900c1;
        public static int MSG_TITLE_USERS_NOT_FOUND=0x7f0900c2;
        public static int MSG_TITLE_VALIDATION_ERROR=0x7f0900c3;
        public static int MSG_TITLE_WARNING=0x7f0900c4;
        public static int action_settings=0x7f090124;
        public static int app_name=0x7f090123;
        public static int com_facebook_choose_friends=0x7f09000f;
        public static int com_facebook_dialogloginactivity_ok_button=0x7f090000;
        public static int com_facebook_internet_permission_error_message=0x7f090013;
        public static int com_facebook_internet_permission_error_title=0x7f090012;
        public static int com_facebook_loading=0x7f090011;
        public static int com_facebook_loginview_cancel_action=0x7f090006;
        public static int com_facebook_loginview_log_in_button=0x7f090002;
        public static int com_facebook_loginview_log_out_action=0x7f090005;
        public static int com_facebook_loginview_log_out_button=0x7f090001;
        public static int com_facebook_loginview_logged_in_as=0x7f090003;
        public static int com_facebook_loginview_logged_in_using_facebook=0x7f090004;
        public static int com_facebook_logo_content_description=0x7f090007;
        public static int com_facebook_nearby=0x7f090010;
        public static int com_facebook_picker_done_button_text=0x7f09000e;
        public static int com_facebook_placepicker_subtitle_catetory_only_format=0x7f09000c;
        public static int com_facebook_placepicker_subtitle_format=0x7f09000b;
        public static int com_facebook_placepicker_subtitle_were_here_only_format=0x7f09000d;
        public static int com_facebook_requesterror_password_changed=0x7f090016;
        public static int com_facebook_requesterror_permissions=0x7f090018;
        public static int com_facebook_requesterror_reconnect=0x7f090017;
        public static int com_facebook_requesterror_relogin=0x7f090015;
        public static int com_facebook_requesterror_web_login=0x7f090014;
        public static int com_facebook_usersettingsfragment_log_in_button=0x7f090008;
        public static int com_facebook_usersettingsfragment_logged_in=0x7f090009;
        public static int com_facebook_usersettingsfragment_not_logged_in=0x7f09000a;
        public static int company_id=0x7f09012f;
        public static int connection_failed=0x7f090133;
        public static int dft_dbpass=0x7f09012b;
        public static int dft_host=0x7f09012c;
        public static int dft_resbaseurl=0x7f09012d;
        public static int dft_support_langs=0x7f09012e;
        public static int dft_user=0x7f09012a;
        public static int google_play_error=0x7f09013b;
        public static int hello_world=0x7f090125;
        public static int hint_check_network=0x7f090132;
        public static int hint_dbpass=0x7f090129;
        public static int hint_dbuser=0x7f090128;
        public static int hint_host=0x7f090126;
        public static int hint_resbaseurl=0x7f090127;
        public static int metaioSDKSignature=0x7f090019;
        public static int projectNo=0x7f090130;
        public static int share_email=0x7f090138;
        public static int share_failed=0x7f090139;
        public static int share_fb=0x7f090135;
        public static int share_fb_failed=0x7f090137;
        public static int share_fb_ok=0x7f090136;
        public static int show_in_browser=0x7f090134;
        public static int title_activity_take_photo=0x7f09013a;
        public static int weibo_redirect_uri=0x7f090131;
    }
    public static final class style {
        public static int Animations=0x7f0a0009;
        public static int Animations_PopDownMenu=0x7f0a000a;
        public static int Animations_PopDownMenu_Center=0x7f0a000b;
        public static int Animations_PopDownMenu_Left=0x7f0a000c;
        public static int Animations_PopDownMenu_Reflect=0x7f0a000e;
        public static int Animations_PopDownMenu_Right=0x7f0a000d;
        public static int Animations_PopUpMenu=0x7f0a000f;
        public static int Animations_PopUpMenu_Center=0x7f0a0010;
        public static int Animations_PopUpMenu_Left=0x7f0a0011;
        public static int Animations_PopUpMenu_Reflect=0x7f0a0013;
        public static int Animations_PopUpMenu_Right=0x7f0a0012;
        public static int AppBaseTheme=0x7f0a0007;
        public static int AppTheme=0x7f0a0008;
        public static int POIButton=0x7f0a0004;
        public static int POIButton_POIActionButton=0x7f0a0005;
        public static int POIButton_POICloseButton=0x7f0a0006;
        public static int Theme_FullScreen=0x7f0a0014;
        public static int Theme_Fullscreen=0x7f0a0002;
        public static int Theme_POIDialog=0x7f0a0003;
        public static int Theme_Translucent=0x7f0a0015;
        public static int com_facebook_loginview_default_style=0x7f0a0000;
        public static int com_facebook_loginview_silver_style=0x7f0a0001;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundedImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundedImageView_android_scaleType com.alsaro.alsaroAndroidEngine:android_scaleType}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_border_color com.alsaro.alsaroAndroidEngine:border_color}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_border_width com.alsaro.alsaroAndroidEngine:border_width}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_corner_radius com.alsaro.alsaroAndroidEngine:corner_radius}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_is_oval com.alsaro.alsaroAndroidEngine:is_oval}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_round_background com.alsaro.alsaroAndroidEngine:round_background}</code></td><td></td></tr>
           </table>
           @see #RoundedImageView_android_scaleType
           @see #RoundedImageView_border_color
           @see #RoundedImageView_border_width
           @see #RoundedImageView_corner_radius
           @see #RoundedImageView_is_oval
           @see #RoundedImageView_round_background
         */
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scaleType}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name android:scaleType
        */
        public static final int RoundedImageView_android_scaleType = 0;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#border_color}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.alsaro.alsaroAndroidEngine:border_color
        */
        public static final int RoundedImageView_border_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#border_width}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.alsaro.alsaroAndroidEngine:border_width
        */
        public static final int RoundedImageView_border_width = 2;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#corner_radius}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.alsaro.alsaroAndroidEngine:corner_radius
        */
        public static final int RoundedImageView_corner_radius = 1;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#is_oval}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.alsaro.alsaroAndroidEngine:is_oval
        */
        public static final int RoundedImageView_is_oval = 5;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#round_background}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.alsaro.alsaroAndroidEngine:round_background
        */
        public static final int RoundedImageView_round_background = 4;
        /** Attributes that can be used with a com_facebook_friend_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_friend_picker_fragment_multi_select com.alsaro.alsaroAndroidEngine:multi_select}</code></td><td></td></tr>
           </table>
           @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#multi_select}
          attribute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:multi_select
        */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /** Attributes that can be used with a com_facebook_login_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_login_view_confirm_logout com.alsaro.alsaroAndroidEngine:confirm_logout}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_fetch_user_info com.alsaro.alsaroAndroidEngine:fetch_user_info}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_login_text com.alsaro.alsaroAndroidEngine:login_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_logout_text com.alsaro.alsaroAndroidEngine:logout_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_login_view_confirm_logout
           @see #com_facebook_login_view_fetch_user_info
           @see #com_facebook_login_view_login_text
           @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view = {
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#confirm_logout}
          attribute's value can be found in the {@link #com_facebook_login_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:confirm_logout
        */
        public static final int com_facebook_login_view_confirm_logout = 0;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#fetch_user_info}
          attribute's value can be found in the {@link #com_facebook_login_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:fetch_user_info
        */
        public static final int com_facebook_login_view_fetch_user_info = 1;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#login_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:login_text
        */
        public static final int com_facebook_login_view_login_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#logout_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:logout_text
        */
        public static final int com_facebook_login_view_logout_text = 3;
        /** Attributes that can be used with a com_facebook_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_background com.alsaro.alsaroAndroidEngine:done_button_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_text com.alsaro.alsaroAndroidEngine:done_button_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_extra_fields com.alsaro.alsaroAndroidEngine:extra_fields}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_pictures com.alsaro.alsaroAndroidEngine:show_pictures}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_title_bar com.alsaro.alsaroAndroidEngine:show_title_bar}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_bar_background com.alsaro.alsaroAndroidEngine:title_bar_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_text com.alsaro.alsaroAndroidEngine:title_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_picker_fragment_done_button_background
           @see #com_facebook_picker_fragment_done_button_text
           @see #com_facebook_picker_fragment_extra_fields
           @see #com_facebook_picker_fragment_show_pictures
           @see #com_facebook_picker_fragment_show_title_bar
           @see #com_facebook_picker_fragment_title_bar_background
           @see #com_facebook_picker_fragment_title_text
         */
        public static final int[] com_facebook_picker_fragment = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#done_button_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:done_button_background
        */
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#done_button_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:done_button_text
        */
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#extra_fields}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:extra_fields
        */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#show_pictures}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:show_pictures
        */
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#show_title_bar}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:show_title_bar
        */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#title_bar_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:title_bar_background
        */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#title_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:title_text
        */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /** Attributes that can be used with a com_facebook_place_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com.alsaro.alsaroAndroidEngine:radius_in_meters}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_results_limit com.alsaro.alsaroAndroidEngine:results_limit}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_search_text com.alsaro.alsaroAndroidEngine:search_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_show_search_box com.alsaro.alsaroAndroidEngine:show_search_box}</code></td><td></td></tr>
           </table>
           @see #com_facebook_place_picker_fragment_radius_in_meters
           @see #com_facebook_place_picker_fragment_results_limit
           @see #com_facebook_place_picker_fragment_search_text
           @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#radius_in_meters}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:radius_in_meters
        */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#results_limit}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:results_limit
        */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#search_text}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:search_text
        */
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#show_search_box}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          @attr name com.alsaro.alsaroAndroidEngine:show_search_box
        */
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_is_cropped com.alsaro.alsaroAndroidEngine:is_cropped}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_preset_size com.alsaro.alsaroAndroidEngine:preset_size}</code></td><td></td></tr>
           </table>
           @see #com_facebook_profile_picture_view_is_cropped
           @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#is_cropped}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:is_cropped
        */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /**
          <p>This symbol is the offset where the {@link com.alsaro.alsaroAndroidEngine.R.attr#preset_size}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.

          @attr name com.alsaro.alsaroAndroidEngine:preset_size
        */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
}
