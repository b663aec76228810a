package xyz.cyviza.jagobd;

/** Application resource IDs. */
public final class R {
  private R() {}

  /** Array resources. */
  public static final class array {
    public static int pref_auto_connect = 0x7f030001;
    public static int pref_auto_connect_values = 0x7f030002;
    public static int pref_pressure_units = 0x7f030003;
    public static int pref_pressure_units_values = 0x7f030004;
    public static int pref_units = 0x7f030005;
    public static int pref_units_values = 0x7f030006;

    private array() {}
  }

  /** Color resources. */
  public static final class color {
    public static int bottom_nav_icon_color = 0x7f060021;
    public static int bottom_nav_text_color = 0x7f060022;
    public static int dark_color = 0x7f060035;
    public static int text_color = 0x7f06030b;

    private color() {}
  }

  /** Dimension resources. */
  public static final class dimen {
    public static int fab_margin = 0x7f070091;

    private dimen() {}
  }

  /** Drawable resources. */
  public static final class drawable {
    public static int dpf = 0x7f080087;
    public static int ic_launcher_background = 0x7f080093;
    public static int ic_launcher_foreground = 0x7f080094;
    public static int jagobdlogo = 0x7f08009e;
    public static int myobclogo = 0x7f0800d9;
    public static int sharp_arrow_back_24 = 0x7f0800e9;
    public static int sharp_dataset_24 = 0x7f0800ea;
    public static int sharp_directions_car_24 = 0x7f0800eb;
    public static int sharp_exit_to_app_24 = 0x7f0800ec;
    public static int sharp_manage_search_24 = 0x7f0800ed;
    public static int sharp_settings_24 = 0x7f0800ee;
    public static int tpms = 0x7f0800f2;

    private drawable() {}
  }

  /** Id resources. */
  public static final class id {
    public static int about = 0x7f09000e;
    public static int active_regen_display = 0x7f090046;
    public static int bottomNav = 0x7f090064;
    public static int bt_connect = 0x7f090069;
    public static int bt_discovered = 0x7f09006a;
    public static int bt_discovered2 = 0x7f09006b;
    public static int bt_list_d = 0x7f09006c;
    public static int bt_list_p = 0x7f09006d;
    public static int bt_start = 0x7f09006e;
    public static int bt_stop = 0x7f09006f;
    public static int clearDTCs = 0x7f090081;
    public static int connection_indicator = 0x7f09008b;
    public static int custom_text_view = 0x7f09009a;
    public static int data1 = 0x7f09009c;
    public static int data2 = 0x7f09009d;
    public static int data3 = 0x7f09009e;
    public static int data4 = 0x7f09009f;
    public static int debug = 0x7f0900a1;
    public static int debug_text = 0x7f0900a2;
    public static int dist_last_regen_display = 0x7f0900b6;
    public static int dpf_soot_display = 0x7f0900b7;
    public static int dtc = 0x7f0900c1;
    public static int dtc_list_frame = 0x7f0900c2;
    public static int dtc_list_label_stored = 0x7f0900c3;
    public static int dtc_list_stored = 0x7f0900c4;
    public static int egt1_temp_display = 0x7f0900cc;
    public static int egt3_temp_display = 0x7f0900cd;
    public static int egt4_temp_display = 0x7f0900ce;
    public static int frameLayout1 = 0x7f0900e8;
    public static int frameLayout2 = 0x7f0900e9;
    public static int frameLayout3 = 0x7f0900ea;
    public static int frameLayout4 = 0x7f0900eb;
    public static int frameLayoutActiveRegen = 0x7f0900ec;
    public static int frameLayoutDpfSoot = 0x7f0900ed;
    public static int frameLayoutEgt1 = 0x7f0900ee;
    public static int frameLayoutEgt3 = 0x7f0900ef;
    public static int frameLayoutEgt4 = 0x7f0900f0;
    public static int frameLayoutLastRegen = 0x7f0900f1;
    public static int frameLayoutTpms1 = 0x7f0900f2;
    public static int frameLayoutTpms2 = 0x7f0900f3;
    public static int frameLayoutTpms3 = 0x7f0900f4;
    public static int frameLayoutTpms4 = 0x7f0900f5;
    public static int home = 0x7f090104;
    public static int idFrameLayout = 0x7f09010c;
    public static int label1 = 0x7f09011d;
    public static int label2 = 0x7f09011e;
    public static int label3 = 0x7f09011f;
    public static int label4 = 0x7f090120;
    public static int labelActiveRegen = 0x7f090121;
    public static int labelDpfSoot = 0x7f090122;
    public static int labelEgt1 = 0x7f090123;
    public static int labelEgt3 = 0x7f090124;
    public static int labelEgt4 = 0x7f090125;
    public static int labelLastRegen = 0x7f090126;
    public static int labelTpms1 = 0x7f090127;
    public static int labelTpms2 = 0x7f090128;
    public static int labelTpms3 = 0x7f090129;
    public static int labelTpms4 = 0x7f09012a;
    public static int layout = 0x7f09012c;
    public static int main = 0x7f090138;
    public static int materialToolbar = 0x7f09013d;
    public static int message_text = 0x7f090154;
    public static int mycar = 0x7f090176;
    public static int readDTCs = 0x7f0901b6;
    public static int rec = 0x7f0901b7;
    public static int save = 0x7f0901c3;
    public static int scroll = 0x7f0901c9;
    public static int settings = 0x7f0901dd;
    public static int spinner = 0x7f0901f1;
    public static int start_text = 0x7f090200;
    public static int stop = 0x7f090203;
    public static int toolbar = 0x7f09022c;
    public static int tpms = 0x7f090230;
    public static int tpms1_display = 0x7f090231;
    public static int tpms2_display = 0x7f090232;
    public static int tpms3_display = 0x7f090233;
    public static int tpms4_display = 0x7f090234;

    private id() {}
  }

  /** Layout resources. */
  public static final class layout {
    public static int about_dialog = 0x7f0c001c;
    public static int activity_bluetooth = 0x7f0c001d;
    public static int activity_debug = 0x7f0c001e;
    public static int activity_main = 0x7f0c001f;
    public static int activity_settings = 0x7f0c0020;
    public static int custom_list_item = 0x7f0c0022;

    private layout() {}
  }

  /** Menu resources. */
  public static final class menu {
    public static int menu = 0x7f0e0000;
    public static int nav_menu = 0x7f0e0001;

    private menu() {}
  }

  /** Mipmap resources. */
  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_foreground = 0x7f0f0001;
    public static int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  /** Raw resources. */
  public static final class raw {
    public static int dtc = 0x7f110000;
    public static int pids = 0x7f110001;

    private raw() {}
  }

  /** String resources. */
  public static final class string {
    public static int app_name = 0x7f12001c;
    public static int auto_connect = 0x7f12001e;
    public static int bt_discovered_devices = 0x7f120029;
    public static int bt_paired_devices = 0x7f12002a;
    public static int bt_start_search = 0x7f12002b;
    public static int bt_stop_search = 0x7f12002c;
    public static int button_clearDTCs = 0x7f12002d;
    public static int button_disconnect = 0x7f12002e;
    public static int button_readDTCs = 0x7f12002f;
    public static int connected = 0x7f12003f;
    public static int connecting = 0x7f120040;
    public static int connecting_address = 0x7f120041;
    public static int connection_error = 0x7f120042;
    public static int default_display = 0x7f120063;
    public static int double_tap_to_seek = 0x7f120068;
    public static int enable_stats = 0x7f12006a;
    public static int key_upload_quality = 0x7f120077;
    public static int label_active_regen = 0x7f120078;
    public static int label_auto_connect = 0x7f120079;
    public static int label_default_device = 0x7f12007a;
    public static int label_dpf_differential_pressure_bar = 0x7f12007b;
    public static int label_dpf_differential_pressure_kpa = 0x7f12007c;
    public static int label_dpf_soot = 0x7f12007d;
    public static int label_dpf_soot_precent = 0x7f12007e;
    public static int label_dtc_text = 0x7f12007f;
    public static int label_egt1 = 0x7f120080;
    public static int label_egt3 = 0x7f120081;
    public static int label_egt4 = 0x7f120082;
    public static int label_km = 0x7f120083;
    public static int label_last_regen = 0x7f120084;
    public static int label_last_regen_unit_km = 0x7f120085;
    public static int label_last_regen_unit_miles = 0x7f120086;
    public static int label_last_service_km = 0x7f120087;
    public static int label_last_service_miles = 0x7f120088;
    public static int label_miles = 0x7f120089;
    public static int label_next_service_km = 0x7f12008a;
    public static int label_next_service_miles = 0x7f12008b;
    public static int label_odo_km = 0x7f12008c;
    public static int label_odo_miles = 0x7f12008d;
    public static int label_pending_dtc_text = 0x7f12008e;
    public static int label_startup = 0x7f12008f;
    public static int label_tpms1_bar = 0x7f120090;
    public static int label_tpms1_kpa = 0x7f120091;
    public static int label_tpms2_bar = 0x7f120092;
    public static int label_tpms2_kpa = 0x7f120093;
    public static int label_tpms3_bar = 0x7f120094;
    public static int label_tpms3_kpa = 0x7f120095;
    public static int label_tpms4_bar = 0x7f120096;
    public static int label_tpms4_kpa = 0x7f120097;
    public static int label_units = 0x7f120098;
    public static int label_vin = 0x7f120099;
    public static int limit_data_usage = 0x7f12009a;
    public static int limit_mobile_usage = 0x7f12009b;
    public static int no = 0x7f120104;
    public static int not_connected = 0x7f120105;
    public static int pref_seek_val = 0x7f12010f;
    public static int pref_uploads = 0x7f120110;
    public static int prefs_enable_stats = 0x7f120112;
    public static int prefs_restricted_mode = 0x7f120113;
    public static int pressure_units = 0x7f120114;
    public static int remind_for_bed_time = 0x7f120117;
    public static int remind_me = 0x7f120118;
    public static int remind_me_for_bed_time = 0x7f120119;
    public static int remind_to_take_a_break = 0x7f12011a;
    public static int restricted_mode = 0x7f12011b;
    public static int restricted_mode_description = 0x7f12011c;
    public static int save_to_file = 0x7f12011d;
    public static int seconds = 0x7f120123;
    public static int specify_network_prefs = 0x7f120128;
    public static int start_text = 0x7f120129;
    public static int stream_video = 0x7f12012b;
    public static int title_activity_debug = 0x7f12013d;
    public static int units = 0x7f120140;
    public static int uploads = 0x7f120141;
    public static int yes = 0x7f120144;

    private string() {}
  }

  /** Style resources. */
  public static final class style {
    public static int AppTheme = 0x7f13000b;
    public static int BottomNavigationStyle = 0x7f130121;
    public static int MyMenuItemTextStyle = 0x7f13013c;
    public static int OverflowMenuButtonStyle = 0x7f13013d;

    private style() {}
  }

  /** Xml resources. */
  public static final class xml {
    public static int backup_rules = 0x7f150000;
    public static int car_desc = 0x7f150001;
    public static int data_extraction_rules = 0x7f150002;
    public static int file_paths = 0x7f150003;
    public static int preferences = 0x7f150004;

    private xml() {}
  }
}
