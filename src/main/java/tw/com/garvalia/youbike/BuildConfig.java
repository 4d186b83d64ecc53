package tw.com.garvalia.youbike;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
