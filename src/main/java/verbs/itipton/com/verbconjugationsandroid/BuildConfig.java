package verbs.itipton.com.verbconjugationsandroid;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.sampledev.portugueseverbs.pro";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String FLAVOR = "portuguese_pro";
    public static final int VERSION_CODE = 86;
    public static final String VERSION_NAME = "3.3.6";
}
