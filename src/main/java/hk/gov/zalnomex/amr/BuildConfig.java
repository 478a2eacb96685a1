package hk.gov.zalnomex.amr;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
