package kr.briladex.recorder;

public final class BuildConfig {
  /**
   * API 베이스 URL
   */
  public static final String API_BASE_URL = "https://api.callrec.example/api/v1";

  public static final String APPLICATION_ID = "kr.briladex.recorder";

  /**
   * 빌드 일자 (yyyy.MM.dd)
   */
  public static final String BUILD_DATE = "2026.06.11";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  /**
   * S3 업로드 prefix
   */
  public static final String S3_PREFIX = "CallRecorder";

  public static final int VERSION_CODE = 19;

  public static final String VERSION_NAME = "2.4";
}
