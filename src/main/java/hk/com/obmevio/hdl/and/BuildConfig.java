package hk.com.obmevio.hdl.and;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.com.obmevio.hdl.and";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ungm_shenhe_obb";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.7";
  public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
}
