package torbelor.scangrid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "torbelor.scangrid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "2.5.0";
  public static final String BUILD_VARIANT = "prod";
  public static final String AUTH_URL = "https://login.example/as/authorization.oauth2";
  public static final String SERVER = "https://api.example/";
  public static final String clientId = "YOUR_CLIENT_ID";
  public static final String redirectUri = "https://localhost:3000/callback";
  public static final String responseType = "code";
}
