package jp.gartania.pokerizu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
