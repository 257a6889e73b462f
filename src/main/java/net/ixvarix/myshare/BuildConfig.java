package net.ixvarix.myshare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
