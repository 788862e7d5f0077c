package jp.obreto.mini4wd.condele;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID ="jp.obreto.mini4wd.condele";
  public static final String BUILD_TYPE ="release";
  public static final String VERSION_NAME ="2.1.1";
  public static final int VERSION_CODE =30;

  public static final boolean DEVELOP = false;
  public static final String CDL_WEB_URL = "https://site.example/";
  public static final String CDL_API_URL = "https://api.site.example/";
  public static final String CDL_TITLE = "concours d'Elegance";

}
