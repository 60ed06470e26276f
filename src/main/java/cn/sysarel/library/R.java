package cn.sysarel.library;

public final class R {
    public static final class attr {
        /**  Horizontal distance between items in 
         dp units.
         */
        public static final int dividerWidth = 0x7f010000;
        /**  selectionDivider property for Wheel view.
         */
        public static final int selectionDivider = 0x7f010010;
        public static final int abstractWheelViewStyle = 0x7f010015;
        public static final int itemOffsetPercent = 0x7f01000c;
        public static final int itemsDimmedAlpha = 0x7f010011;
        public static final int itemsPadding = 0x7f01000d;
        public static final int isCyclic = 0x7f010012;
        public static final int visibleItems = 0x7f01000a;
        public static final int selectionDividerDimmedAlpha = 0x7f01000e;
        public static final int selectionDividerActiveAlpha = 0x7f01000f;
        public static final int isAllVisible = 0x7f01000b;
        public static final int testType = 0x7f010001;
        public static final int testErrorString = 0x7f010002;
        public static final int emptyErrorString = 0x7f010003;
        public static final int customRegexp = 0x7f010004;
        public static final int customFormat = 0x7f010005;
        public static final int emptyAllowed = 0x7f010006;
        public static final int classType = 0x7f010007;
        public static final int minNumber = 0x7f010008;
        public static final int maxNumber = 0x7f010009;
        public static final int selectionDividerWidth = 0x7f010014;
        public static final int selectionDividerHeight = 0x7f010013;
    }
    public static final class string {
        public static final int error_creditcard_number_not_valid=0x7f080006;
        public static final int error_domain_not_valid=0x7f080008;
        public static final int error_email_address_not_valid=0x7f080005;
        public static final int error_field_must_not_be_empty = 0x7f080004;
        public static final int error_ip_not_valid=0x7f080009;
        public static final int error_only_numeric_digits_allowed=0x7f080000;
        public static final int error_only_numeric_digits_range_allowed=0x7f080001;
        public static final int error_only_standard_letters_are_allowed=0x7f080003;
        public static final int error_phone_not_valid=0x7f080007;
        public static final int error_this_field_cannot_contain_special_character=0x7f080002;
        public static final int error_url_not_valid=0x7f08000a;
        public static final int error_notvalid_personname=0x7f08000b;
        public static final int error_notvalid_personfullname=0x7f08000c;
        public static final int error_date_not_valid=0x7f08000d;
    	public static final int hello=0x7f08000f;
    	/**name of APP*/
        public static final int app_name = 0x7f08000e;
        /**下拉刷新"下拉刷新"*/
        public static final int xlistview_header_hint_normal = 0x7f080010;
        /**下拉刷新"释放刷新"*/
        public static final int xlistview_header_hint_ready = 0x7f080011;
        /**下拉刷新"正在刷新"*/
        public static final int xlistview_header_hint_loading = 0x7f080012;
        /**下拉刷新"上一次刷新时间"*/
        public static final int xlistview_header_last_time = 0x7f080013;
        /**下拉刷新"点击加载更多"*/
        public static final int xlistview_footer_hint_normal = 0x7f080014;
        /**下拉刷新"释放加载"*/
        public static final int xlistview_footer_hint_ready = 0x7f080015;
        public static final int hello_world = 0x7f080016;
        public static final int menu_settings = 0x7f080017;
        /**录制wav格式音频*/
        public static final int view_record_wav = 0x7f080018;
        /**录制amr格式音频*/
        public static final int view_record_amr = 0x7f080019;
        /**停止*/
        public static final int view_stop = 0x7f08001a;
        /**音频状态*/
        public static final int error_state_record=0x7f08001c;
        /**未知错误*/
        public static final int error_unknown=0x7f08001d;
        /**没有sd卡*/
        public static final int error_no_sdcard = 0x7f08001b;
    }
    public static final class drawable{
    	public static final int dm_progress_sync=0x7f02002e;
    	/**应用图标*/
        public static final int ic_launcher=0x7f020050;
        /**下拉刷新icon*/
        public static final int ic_ptr_arrow_down=0x7f02006a;
        public static final int ic_ptr_loading=0x7f02006c;
        /*背景*/
        public static final int layout_bg=0x7f02008c;
        /*主界面背景*/
        public static final int main_bg=0x7f020091;
        public static final int noun_project_621=0x7f0200b7;
        public static final int pin=0x7f0200b9;
        public static final int wheel_bg=0x7f0200c6;
        public static final int wheel_bg_hor=0x7f0200c7;
        public static final int wheel_bg_ver=0x7f0200c8;
        public static final int wheel_val=0x7f0200c9;
        public static final int wheel_val_new=0x7f0200ca;
        /**下拉刷新箭头*/
        public static final int xlistview_arrow=0x7f0200cc;
        public static final int arrow_320=0x7f020001;
        /**清除文本框内容的图标*/
        public static final int ic_clear=0x7f020044;
    }
    public static final class id {
        /**字母和数字*/
    	public static final int alphaNumeric=0x7f070003;
    	/**字母*/
    	public static final int alpha=0x7f070002;
    	/**信用卡*/
    	public static final int creditCard=0x7f070005;
    	/**自定义*/
    	public static final int custom=0x7f07000b;
    	/**日期*/
    	public static final int date=0x7f07000e;
    	/**域名*/
    	public static final int domainName=0x7f070007;
    	/**email地址*/
    	public static final int email=0x7f070004;
    	public static final int ipAddress=0x7f070008;
		public static final int numericRange=0x7f07000f;
		/**自定义*/
		public static final int regexp=0x7f070000;
    	/**电话*/
		public static final int phone=0x7f070006;
		public static final int tvShow=0x7f0700c6;
        public static final int visualizerView=0x7f07008c;
        public static final int webUrl=0x7f070009;
        /**下拉刷新*/
        public static final int xListView=0x7f0700e5;
        /**下拉刷新*/
        public static final int xlistview_header_text=0x7f070147;
        public static final int xlistview_footer_content=0x7f070143;
        public static final int xlistview_footer_progressbar=0x7f070144;
        public static final int xlistview_footer_hint_textview=0x7f070145;
        public static final int xlistview_header_content=0x7f070146;
        public static final int xlistview_header_hint_textview=0x7f070148;
        public static final int xlistview_header_time=0x7f070149;
        public static final int xlistview_header_arrow=0x7f07014a;
        public static final int xlistview_header_progressbar=0x7f07014b;
        /**list*/
        public static final int list_item_textview=0x7f0700e4;
        /*不检查*/
        public static final int nocheck=0x7f07000a;
        public static final int numeric=0x7f070001;
        public static final int personFullName=0x7f07000d;
        /**姓名*/
        public static final int personName=0x7f07000c;
        
    }
    public static final class layout {
    	
    	/**录音界面*/
    	public static final int audio_play=0x7f030013;
        public static final int list_item=0x7f030032;
        /**主界面*/
        public static final int main=0x7f030033;
        /**提示界面,自定义*/
        public static final int toatshow=0x7f03003c;
        /**下拉刷新footer*/
        public static final int xlistview_footer=0x7f030053;
        /**下拉刷新header*/
        public static final int xlistview_header=0x7f030054;
    }
    public static final class style {
    	/** Custom Progress Dialog */
    	public static final int CustomProgressBarStyle=0x7f060000;
    }
    public static final class styleable {
        public static final int[] HorizontalListView = {0x010100e0,0x01010129,0x010103a5,0x7f010000};
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        
        public static final int[] AbstractWheelView = {0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010,0x7f010011,0x7f010012};
        public static final int AbstractWheelView_itemOffsetPercent=2;
        public static final int AbstractWheelView_itemsPadding=3;
        public static final int AbstractWheelView_isCyclic=8;
        public static final int AbstractWheelView_visibleItems=0;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha=4;
        public static final int AbstractWheelView_selectionDividerActiveAlpha=5;
        public static final int AbstractWheelView_isAllVisible=1;
        public static final int AbstractWheelView_selectionDivider=6;
        public static final int AbstractWheelView_itemsDimmedAlpha=7;
       
        public static final int[] WheelHorizontalView = {0x7f010014,};
        public static final int WheelHorizontalView_selectionDividerWidth=0;
        
        public static final int[] WheelVerticalView = {0x7f010013,};
        public static final int WheelVerticalView_selectionDividerHeight=0;
        
        public static final int[] FormEditText={0x7f010001,0x7f010002,0x7f010003,0x7f010004,0x7f010005,0x7f010006,0x7f010007,0x7f010008,0x7f010009};
        public static final int FormEditText_testType=0;
        public static final int FormEditText_testErrorString=1;
        public static final int FormEditText_emptyErrorString=2;
        public static final int FormEditText_customRegexp=3;
        public static final int FormEditText_customFormat=4;
        public static final int FormEditText_emptyAllowed=5;
        public static final int FormEditText_classType=6;
        public static final int FormEditText_minNumber=7;
        public static final int FormEditText_maxNumber=8;
    }
}
