package kr.briladex.recorder;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f070090;

    public static int ic_launcher_foreground = 0x7f070091;

    public static int ic_visibility = 0x7f07009a;

    public static int ic_visibility_off = 0x7f07009b;

    private drawable() {
    }
  }

  public static final class font {
    public static int pretendard_bold = 0x7f080000;

    public static int pretendard_medium = 0x7f080001;

    public static int pretendard_regular = 0x7f080002;

    public static int pretendard_semibold = 0x7f080003;

    private font() {
    }
  }

  public static final class id {
    public static int btnAgree = 0x7f090059;

    public static int btnCall = 0x7f09005a;

    public static int btnDecline = 0x7f09005b;

    public static int btnLogin = 0x7f09005c;

    public static int etAdminId = 0x7f0900a4;

    public static int etPassword = 0x7f0900a5;

    public static int etSearch = 0x7f0900a6;

    public static int menuBattery = 0x7f0900fb;

    public static int menuLogout = 0x7f0900fc;

    public static int menuStoragePerm = 0x7f0900fd;

    public static int menuUploadStatus = 0x7f0900fe;

    public static int rvContacts = 0x7f09015e;

    public static int tvError = 0x7f0901c4;

    public static int tvName = 0x7f0901c5;

    public static int tvNumber = 0x7f0901c6;

    public static int tvQueueCount = 0x7f0901c7;

    public static int tvQueueList = 0x7f0901c8;

    public static int tvStatus = 0x7f0901c9;

    public static int tvUploadLogs = 0x7f0901ca;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_consent = 0x7f0c001c;

    public static int activity_login = 0x7f0c001d;

    public static int activity_main = 0x7f0c001e;

    public static int activity_upload_status = 0x7f0c001f;

    public static int item_contact = 0x7f0c0032;

    private layout() {
    }
  }

  public static final class menu {
    public static int main_menu = 0x7f0e0000;

    private menu() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f11001c;

    public static int consent_agree_button = 0x7f110031;

    public static int consent_benefit_1_d = 0x7f110032;

    public static int consent_benefit_1_t = 0x7f110033;

    public static int consent_benefit_2_d = 0x7f110034;

    public static int consent_benefit_2_t = 0x7f110035;

    public static int consent_benefit_3_d = 0x7f110036;

    public static int consent_benefit_3_t = 0x7f110037;

    public static int consent_benefit_note = 0x7f110038;

    public static int consent_benefit_title = 0x7f110039;

    public static int consent_checkbox = 0x7f11003a;

    public static int consent_point_consultonly = 0x7f11003b;

    public static int consent_point_passive = 0x7f11003c;

    public static int consent_point_purpose = 0x7f11003d;

    public static int consent_point_upload = 0x7f11003e;

    public static int consent_title = 0x7f11003f;

    public static int consent_withdraw_note = 0x7f110040;

    public static int login_button = 0x7f11004e;

    public static int login_error = 0x7f11004f;

    public static int login_error_network = 0x7f110050;

    public static int login_id_label = 0x7f110051;

    public static int login_pw_hide = 0x7f110052;

    public static int login_pw_label = 0x7f110053;

    public static int login_pw_show = 0x7f110054;

    public static int login_title = 0x7f110055;

    public static int main_menu_logout = 0x7f11009e;

    public static int main_menu_permissions = 0x7f11009f;

    public static int main_search_empty = 0x7f1100a0;

    public static int main_search_empty_hint = 0x7f1100a1;

    public static int main_search_hint = 0x7f1100a2;

    public static int main_settings = 0x7f1100a3;

    public static int main_status_normal_detail = 0x7f1100a4;

    public static int main_status_normal_title = 0x7f1100a5;

    public static int main_status_problem_detail = 0x7f1100a6;

    public static int main_status_problem_resolve = 0x7f1100a7;

    public static int main_status_problem_title = 0x7f1100a8;

    public static int main_today_failed = 0x7f1100a9;

    public static int main_today_pending = 0x7f1100aa;

    public static int main_today_uploaded = 0x7f1100ab;

    public static int main_view_uploads = 0x7f1100ac;

    public static int perm_allow = 0x7f11010a;

    public static int perm_battery_desc = 0x7f11010b;

    public static int perm_battery_hint = 0x7f11010c;

    public static int perm_battery_title = 0x7f11010d;

    public static int perm_callrec_confirmed = 0x7f11010e;

    public static int perm_callrec_desc = 0x7f11010f;

    public static int perm_callrec_hint = 0x7f110110;

    public static int perm_callrec_title = 0x7f110111;

    public static int perm_complete = 0x7f110112;

    public static int perm_fsi_desc = 0x7f110113;

    public static int perm_fsi_hint = 0x7f110114;

    public static int perm_fsi_title = 0x7f110115;

    public static int perm_granted = 0x7f110116;

    public static int perm_needed = 0x7f110117;

    public static int perm_noti_desc = 0x7f110118;

    public static int perm_noti_title = 0x7f110119;

    public static int perm_open_settings = 0x7f11011a;

    public static int perm_overlay_desc = 0x7f11011b;

    public static int perm_overlay_title = 0x7f11011c;

    public static int perm_phone_desc = 0x7f11011d;

    public static int perm_phone_title = 0x7f11011e;

    public static int perm_remaining = 0x7f11011f;

    public static int perm_samsung_sleep_confirmed = 0x7f110120;

    public static int perm_samsung_sleep_desc = 0x7f110121;

    public static int perm_samsung_sleep_hint = 0x7f110122;

    public static int perm_samsung_sleep_title = 0x7f110123;

    public static int perm_screening_desc = 0x7f110124;

    public static int perm_screening_hint = 0x7f110125;

    public static int perm_screening_title = 0x7f110126;

    public static int perm_storage_desc = 0x7f110127;

    public static int perm_storage_hint = 0x7f110128;

    public static int perm_storage_title = 0x7f110129;

    public static int perm_subtitle = 0x7f11012a;

    public static int perm_title = 0x7f11012b;

    public static int upload_audio = 0x7f11013b;

    public static int upload_audio_loading = 0x7f11013c;

    public static int upload_audio_pause = 0x7f11013d;

    public static int upload_audio_play = 0x7f11013e;

    public static int upload_audio_player_title = 0x7f11013f;

    public static int upload_back = 0x7f110140;

    public static int upload_detail_duration = 0x7f110141;

    public static int upload_detail_end = 0x7f110142;

    public static int upload_detail_original = 0x7f110143;

    public static int upload_detail_recseq = 0x7f110144;

    public static int upload_detail_renamed = 0x7f110145;

    public static int upload_detail_retry_count = 0x7f110146;

    public static int upload_detail_status = 0x7f110147;

    public static int upload_detail_time = 0x7f110148;

    public static int upload_detail_title = 0x7f110149;

    public static int upload_empty = 0x7f11014a;

    public static int upload_refresh = 0x7f11014b;

    public static int upload_retry = 0x7f11014c;

    public static int upload_search_empty = 0x7f11014d;

    public static int upload_status_completed = 0x7f11014e;

    public static int upload_status_failed = 0x7f11014f;

    public static int upload_status_uploading = 0x7f110150;

    public static int upload_sum_completed = 0x7f110151;

    public static int upload_sum_failed = 0x7f110152;

    public static int upload_sum_pending = 0x7f110153;

    public static int upload_title = 0x7f110154;

    public static int wordmark_main = 0x7f110155;

    public static int wordmark_prefix = 0x7f110156;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Briladex_IncomingTransparent = 0x7f120224;

    private style() {
    }
  }
}
