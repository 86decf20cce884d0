package com.bellavia.indramayukab;

public final class R {
  private R() {}

  public static final class anim {
    public static int slide_down = 0x7f010020;

    public static int slide_left = 0x7f010021;

    public static int slide_right = 0x7f010022;

    public static int slide_up = 0x7f010023;

    private anim() {}
  }

  public static final class color {
    public static int biru_400 = 0x7f050021;

    public static int black_transparent = 0x7f050022;

    public static int blue_500 = 0x7f050023;

    public static int bottomNavigation = 0x7f050024;

    public static int colorAccent = 0x7f050032;

    public static int colorPrimary = 0x7f050033;

    public static int colorPrimaryDark = 0x7f050034;

    public static int cyan_200 = 0x7f050040;

    public static int cyan_500 = 0x7f050041;

    public static int dark_cyan = 0x7f050042;

    public static int deep_purple_500 = 0x7f050043;

    public static int grey = 0x7f050074;

    public static int hijau_400 = 0x7f050077;

    public static int ic_launcher_background = 0x7f050078;

    public static int indigo_500 = 0x7f050079;

    public static int kuning_400 = 0x7f05007b;

    public static int light_blue = 0x7f05007c;

    public static int light_blue_500 = 0x7f05007d;

    public static int light_gray = 0x7f05007e;

    public static int merah_400 = 0x7f0500a6;

    public static int purple_500 = 0x7f0500e6;

    public static int white = 0x7f050113;

    public static int white_transparent = 0x7f050114;

    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f060052;

    public static int activity_vertical_margin = 0x7f060053;

    private dimen() {}
  }

  public static final class drawable {
    public static int background = 0x7f070057;

    public static int background_image_select = 0x7f070058;

    public static int background_white_shadow = 0x7f070059;

    public static int bg_gradient = 0x7f07005a;

    public static int bg_gradient_2 = 0x7f07005b;

    public static int bottom_round_white_bg = 0x7f07005c;

    public static int box = 0x7f07005d;

    public static int btn_focused = 0x7f070062;

    public static int btn_normal = 0x7f070063;

    public static int btn_selector = 0x7f070068;

    public static int button_check_in_disabled = 0x7f070069;

    public static int button_check_in_enabled = 0x7f07006a;

    public static int button_check_in_pressed = 0x7f07006b;

    public static int button_check_in_selector = 0x7f07006c;

    public static int button_check_out_disabled = 0x7f07006d;

    public static int button_check_out_enabled = 0x7f07006e;

    public static int button_check_out_pressed = 0x7f07006f;

    public static int button_check_out_selector = 0x7f070070;

    public static int employee_illustration = 0x7f07008a;

    public static int ic_action_lock = 0x7f07008d;

    public static int ic_action_person_black = 0x7f07008e;

    public static int ic_action_person_blue = 0x7f07008f;

    public static int ic_action_username = 0x7f070090;

    public static int ic_album_blue = 0x7f070091;

    public static int ic_arrow_back_white = 0x7f070092;

    public static int ic_arrow_drop_down = 0x7f070093;

    public static int ic_blue_marker = 0x7f070094;

    public static int ic_calendar_white = 0x7f070095;

    public static int ic_camera_black = 0x7f070096;

    public static int ic_camera_blue = 0x7f070097;

    public static int ic_chevron_right = 0x7f070099;

    public static int ic_company_black = 0x7f07009c;

    public static int ic_confirm_no = 0x7f07009d;

    public static int ic_confirm_yes = 0x7f07009e;

    public static int ic_dashboard_black_24dp = 0x7f07009f;

    public static int ic_edit_location_white_24dp = 0x7f0700a0;

    public static int ic_email = 0x7f0700a1;

    public static int ic_exit_app_black = 0x7f0700a3;

    public static int ic_exit_app_blue = 0x7f0700a4;

    public static int ic_face = 0x7f0700a5;

    public static int ic_fingerprint_green_24dp = 0x7f0700a6;

    public static int ic_fingerprint_red_24dp = 0x7f0700a7;

    public static int ic_history_black_24dp = 0x7f0700a8;

    public static int ic_home_black_24dp = 0x7f0700a9;

    public static int ic_launcher_background = 0x7f0700ac;

    public static int ic_location_disabled_white_24dp = 0x7f0700ad;

    public static int ic_location_searching_white_24dp = 0x7f0700ae;

    public static int ic_lock_open_black = 0x7f0700af;

    public static int ic_lock_open_blue = 0x7f0700b0;

    public static int ic_map_black_24dp = 0x7f0700b1;

    public static int ic_marker = 0x7f0700b2;

    public static int ic_my_location_white_24dp = 0x7f0700b7;

    public static int ic_notifications_black_24dp = 0x7f0700b8;

    public static int ic_search = 0x7f0700b9;

    public static int ic_setting_black = 0x7f0700ba;

    public static int ic_sign_in = 0x7f0700bb;

    public static int ic_sign_out = 0x7f0700bc;

    public static int ic_swipe_up = 0x7f0700bd;

    public static int ic_zoom_in_black = 0x7f0700be;

    public static int icon_avatar = 0x7f0700bf;

    public static int icon_date_picker_green = 0x7f0700c0;

    public static int icon_kegiatan_blue = 0x7f0700c1;

    public static int logo_daerah = 0x7f0700c2;

    public static int note_illustration = 0x7f0700ea;

    public static int round_blue_bg = 0x7f0700f7;

    public static int round_blue_gradient_bg = 0x7f0700f8;

    public static int round_button = 0x7f0700f9;

    public static int round_camera = 0x7f0700fa;

    public static int round_info_bg = 0x7f0700fb;

    public static int round_label_bg = 0x7f0700fc;

    public static int round_white_bg = 0x7f0700fd;

    private drawable() {}
  }

  public static final class id {
    public static int absenDebug = 0x7f08001d;

    public static int absenFinder = 0x7f08001e;

    public static int absenInfo = 0x7f08001f;

    public static int absen_overlay = 0x7f080020;

    public static int absen_txt_status = 0x7f080021;

    public static int agenda_blnthn = 0x7f08005b;

    public static int agenda_hari = 0x7f08005c;

    public static int agenda_lokasi = 0x7f08005d;

    public static int agenda_nama = 0x7f08005e;

    public static int agenda_tanggal = 0x7f08005f;

    public static int bottom_listview = 0x7f080075;

    public static int bottom_title = 0x7f080076;

    public static int btn_check_in = 0x7f080078;

    public static int btn_check_out = 0x7f080079;

    public static int btn_daftar = 0x7f08007a;

    public static int btn_kirim = 0x7f08007b;

    public static int btn_lanjut = 0x7f08007c;

    public static int btn_tidak = 0x7f08007d;

    public static int btn_ubahprofil = 0x7f08007e;

    public static int btn_ubahpwd = 0x7f08007f;

    public static int btn_ya = 0x7f080080;

    public static int button_layout = 0x7f080082;

    public static int camera_capture_button = 0x7f080084;

    public static int card_border = 0x7f080087;

    public static int card_view = 0x7f080088;

    public static int cb_no_pns = 0x7f080089;

    public static int container = 0x7f08009f;

    public static int content = 0x7f0800a0;

    public static int content_login = 0x7f0800a2;

    public static int dash_detailLayout = 0x7f0800ad;

    public static int dash_profil_golongan = 0x7f0800ae;

    public static int dash_profil_jabatan = 0x7f0800af;

    public static int dash_profil_nama = 0x7f0800b0;

    public static int dash_profil_nip = 0x7f0800b1;

    public static int dash_profil_opd = 0x7f0800b2;

    public static int dash_profile_image = 0x7f0800b3;

    public static int dash_text_check_description = 0x7f0800b4;

    public static int dash_text_check_location = 0x7f0800b5;

    public static int dash_text_status = 0x7f0800b6;

    public static int dash_text_tanggal = 0x7f0800b7;

    public static int debug = 0x7f0800b9;

    public static int delete_rekam_wajah = 0x7f0800be;

    public static int dialog_confirm_gambar = 0x7f0800c7;

    public static int dialog_confirm_message = 0x7f0800c8;

    public static int dialog_confirm_text = 0x7f0800c9;

    public static int dialog_confirm_title = 0x7f0800ca;

    public static int dialog_info_gambar = 0x7f0800cb;

    public static int dialog_info_message = 0x7f0800cc;

    public static int dialog_info_title = 0x7f0800cd;

    public static int drawer_layout = 0x7f0800db;

    public static int empty_agenda = 0x7f0800e2;

    public static int empty_label = 0x7f0800e3;

    public static int fab_absenLocation = 0x7f0800ed;

    public static int fab_mylocation = 0x7f0800ee;

    public static int fab_profil = 0x7f0800ef;

    public static int filter_log = 0x7f0800f8;

    public static int fragment_history_menu_bottom = 0x7f080102;

    public static int graphic_overlay = 0x7f080109;

    public static int item_log_date = 0x7f080127;

    public static int item_log_image = 0x7f080128;

    public static int item_log_keterangan = 0x7f080129;

    public static int labelInfo = 0x7f08012e;

    public static int label_bulan = 0x7f08012f;

    public static int label_kegiatan = 0x7f080130;

    public static int layer = 0x7f080133;

    public static int layout_agenda_date = 0x7f080135;

    public static int layout_bottom_sheet_pick = 0x7f080137;

    public static int layout_check = 0x7f080138;

    public static int layout_email = 0x7f080139;

    public static int layout_form = 0x7f08013a;

    public static int layout_nama = 0x7f08013b;

    public static int layout_new_pwd = 0x7f08013c;

    public static int layout_nip = 0x7f08013d;

    public static int layout_nohp = 0x7f08013e;

    public static int layout_old_pwd = 0x7f08013f;

    public static int layout_opd = 0x7f080140;

    public static int layout_password = 0x7f080141;

    public static int layout_profile = 0x7f080142;

    public static int layout_rekam = 0x7f080143;

    public static int layout_renew_pwd = 0x7f080144;

    public static int layout_statistik = 0x7f080147;

    public static int layout_tes = 0x7f080148;

    public static int layout_tglend = 0x7f080149;

    public static int layout_tglmulai = 0x7f08014a;

    public static int layout_username = 0x7f08014b;

    public static int line = 0x7f08014f;

    public static int line1 = 0x7f080150;

    public static int line_1 = 0x7f080152;

    public static int linearCamera = 0x7f080154;

    public static int linearGallery = 0x7f080155;

    public static int listView_opd = 0x7f080157;

    public static int login_button = 0x7f080159;

    public static int login_logo = 0x7f08015a;

    public static int login_root_element = 0x7f08015b;

    public static int login_title = 0x7f08015c;

    public static int mainToolbar = 0x7f08015e;

    public static int mapView = 0x7f08015f;

    public static int more_log = 0x7f080180;

    public static int nama_lokasi = 0x7f08019a;

    public static int navigation = 0x7f08019b;

    public static int navigation_dashboard = 0x7f08019c;

    public static int navigation_log = 0x7f08019e;

    public static int navigation_map = 0x7f08019f;

    public static int navigation_profile = 0x7f0801a0;

    public static int pgb_waiting = 0x7f0801b9;

    public static int prof_list_icn = 0x7f0801bd;

    public static int prof_list_text = 0x7f0801be;

    public static int profilVersion = 0x7f0801bf;

    public static int profil_jabatan = 0x7f0801c0;

    public static int profil_logout = 0x7f0801c1;

    public static int profil_nama = 0x7f0801c2;

    public static int profil_pengaturan = 0x7f0801c3;

    public static int profil_statistik_hadir = 0x7f0801c4;

    public static int profil_statistik_kegiatan = 0x7f0801c5;

    public static int profil_statistik_tidak_hadir = 0x7f0801c6;

    public static int profil_ubah_data = 0x7f0801c7;

    public static int profil_ubah_pass = 0x7f0801c8;

    public static int profile_image = 0x7f0801c9;

    public static int progressBar = 0x7f0801ca;

    public static int progress_horizontal = 0x7f0801cc;

    public static int recycler_agenda = 0x7f0801d0;

    public static int recycler_log = 0x7f0801d1;

    public static int register_back = 0x7f0801d2;

    public static int root_layout = 0x7f0801da;

    public static int setting_rekam_wajah = 0x7f0801f6;

    public static int spin_kit = 0x7f080206;

    public static int swiftlayout = 0x7f08021e;

    public static int tes_rekam_wajah = 0x7f08022d;

    public static int textKembali = 0x7f080235;

    public static int text_loading = 0x7f08023d;

    public static int text_lupa_pass = 0x7f08023e;

    public static int text_policy = 0x7f08023f;

    public static int text_syncron_user = 0x7f080240;

    public static int tf_cari = 0x7f08024a;

    public static int tgl_end = 0x7f08024b;

    public static int tgl_mulai = 0x7f08024c;

    public static int title = 0x7f08024e;

    public static int title_app = 0x7f080250;

    public static int title_syncron = 0x7f080251;

    public static int total_kegiatan = 0x7f08025b;

    public static int total_kehadiran = 0x7f08025c;

    public static int total_ketidakhadiran = 0x7f08025d;

    public static int txtCopyright = 0x7f080267;

    public static int txt_email = 0x7f080268;

    public static int txt_hari = 0x7f080269;

    public static int txt_judul = 0x7f08026a;

    public static int txt_lokasi = 0x7f08026b;

    public static int txt_nama = 0x7f08026c;

    public static int txt_new_pwd = 0x7f08026d;

    public static int txt_nip = 0x7f08026e;

    public static int txt_nohp = 0x7f08026f;

    public static int txt_old_pwd = 0x7f080270;

    public static int txt_opd = 0x7f080271;

    public static int txt_password = 0x7f080272;

    public static int txt_pwd = 0x7f080273;

    public static int txt_renew_pwd = 0x7f080274;

    public static int txt_tanggal = 0x7f080275;

    public static int txt_user = 0x7f080276;

    public static int txt_username = 0x7f080277;

    public static int txt_waktu = 0x7f080278;

    public static int version = 0x7f080281;

    public static int viewFinder = 0x7f080282;

    private id() {}
  }

  public static final class layout {
    public static int activity_absen = 0x7f0b001c;

    public static int activity_camera_absen = 0x7f0b001d;

    public static int activity_camera_scan = 0x7f0b001e;

    public static int activity_edit_profil = 0x7f0b001f;

    public static int activity_forgot_pass = 0x7f0b0020;

    public static int activity_login = 0x7f0b0021;

    public static int activity_main = 0x7f0b0022;

    public static int activity_pengaturan = 0x7f0b0023;

    public static int activity_register = 0x7f0b0024;

    public static int activity_ubahpwd = 0x7f0b0025;

    public static int dialog_bottom_sheet = 0x7f0b0036;

    public static int dialog_cari_opd = 0x7f0b0037;

    public static int dialog_confirm = 0x7f0b0038;

    public static int dialog_filter_log = 0x7f0b0039;

    public static int dialog_info = 0x7f0b003a;

    public static int dialog_progress = 0x7f0b003b;

    public static int fragment_dashboard = 0x7f0b003c;

    public static int fragment_dashboard_2 = 0x7f0b003d;

    public static int fragment_log = 0x7f0b003e;

    public static int fragment_map = 0x7f0b003f;

    public static int fragment_profil_2 = 0x7f0b0040;

    public static int item_row_agenda = 0x7f0b0041;

    public static int item_row_profil = 0x7f0b0042;

    public static int item_row_riwayat = 0x7f0b0043;

    public static int list_bottom_dialog_peta = 0x7f0b0044;

    public static int row_item_lokasi = 0x7f0b0081;

    public static int splash_screen = 0x7f0b0085;

    private layout() {}
  }

  public static final class menu {
    public static int navigation = 0x7f0c0000;

    public static int toolbar = 0x7f0c0001;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

    public static int logo_daerah = 0x7f0d0003;

    private mipmap() {}
  }

  public static final class raw {
    public static int calendar = 0x7f0f0000;

    public static int haarcascade_frontalface_default = 0x7f0f0001;

    private raw() {}
  }

  public static final class string {
    public static int absen = 0x7f10001b;

    public static int app_name = 0x7f10001e;

    public static int camera = 0x7f100022;

    public static int corp = 0x7f10003a;

    public static int dash_jam_datang = 0x7f10003b;

    public static int dash_jam_pulang = 0x7f10003c;

    public static int email = 0x7f10003d;

    public static int gallery = 0x7f100042;

    public static int hapus_rekam_wajah = 0x7f100043;

    public static int hint_tgl_end = 0x7f100045;

    public static int hint_tgl_mulai = 0x7f100046;

    public static int item_log_keterangan = 0x7f100048;

    public static int lakukan_rekam_wajah = 0x7f10004a;

    public static int login_title = 0x7f10004b;

    public static int logout = 0x7f10004c;

    public static int lokasi_saya = 0x7f10004d;

    public static int mapbox_public_key = 0x7f10005a;

    public static int pref_entries_face_detector_contour_mode_all_contours = 0x7f10009d;

    public static int pref_entries_face_detector_contour_mode_no_contours = 0x7f10009e;

    public static int pref_entries_face_detector_landmark_mode_all_landmarks = 0x7f10009f;

    public static int pref_entries_face_detector_landmark_mode_no_landmarks = 0x7f1000a0;

    public static int pref_key_camera_live_viewport = 0x7f1000a1;

    public static int pref_key_camerax_front_camera_target_resolution = 0x7f1000a2;

    public static int pref_key_camerax_rear_camera_target_resolution = 0x7f1000a3;

    public static int pref_key_front_camera_picture_size = 0x7f1000a4;

    public static int pref_key_front_camera_preview_size = 0x7f1000a5;

    public static int pref_key_info_hide = 0x7f1000a6;

    public static int pref_key_live_preview_face_detection_classification_mode = 0x7f1000a7;

    public static int pref_key_live_preview_face_detection_contour_mode = 0x7f1000a8;

    public static int pref_key_live_preview_face_detection_face_tracking = 0x7f1000a9;

    public static int pref_key_live_preview_face_detection_landmark_mode = 0x7f1000aa;

    public static int pref_key_live_preview_face_detection_min_face_size = 0x7f1000ab;

    public static int pref_key_live_preview_face_detection_performance_mode = 0x7f1000ac;

    public static int pref_key_rear_camera_picture_size = 0x7f1000ad;

    public static int pref_title_face_detector_contour_mode = 0x7f1000ae;

    public static int pref_title_face_detector_landmark_mode = 0x7f1000af;

    public static int pref_title_info_hide = 0x7f1000b0;

    public static int rekam_wajah = 0x7f1000b1;

    public static int sp_email = 0x7f1000b3;

    public static int sp_facemap = 0x7f1000b4;

    public static int sp_id = 0x7f1000b5;

    public static int sp_islogin = 0x7f1000b6;

    public static int sp_kegiatan = 0x7f1000b7;

    public static int sp_kehadiran = 0x7f1000b8;

    public static int sp_ketidakhadiran = 0x7f1000b9;

    public static int sp_nama = 0x7f1000ba;

    public static int sp_nip = 0x7f1000bb;

    public static int sp_nohp = 0x7f1000bc;

    public static int sp_stshideupdateconfirm = 0x7f1000bd;

    public static int sp_token = 0x7f1000be;

    public static int tes_rekam_wajah = 0x7f1000c0;

    public static int titel_filter_log = 0x7f1000c1;

    public static int title_activity_ubahpwd = 0x7f1000c2;

    public static int title_dashboard = 0x7f1000c3;

    public static int title_log = 0x7f1000c4;

    public static int title_lokasi = 0x7f1000c5;

    public static int title_maps = 0x7f1000c6;

    public static int title_profile = 0x7f1000c7;

    public static int ubah_data_profil = 0x7f1000c9;

    public static int ubah_password = 0x7f1000ca;

    public static int username = 0x7f1000d3;

    public static int version = 0x7f1000d4;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f110008;

    public static int DialogAnimationFade = 0x7f1100e6;

    public static int DialogAnimationHorizontal = 0x7f1100e7;

    public static int DialogAnimationVertical = 0x7f1100e8;

    public static int SplashTheme = 0x7f110158;

    public static int TextviewLogin = 0x7f1101bd;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f130000;

    public static int network_security_config = 0x7f130001;

    private xml() {}
  }
}
