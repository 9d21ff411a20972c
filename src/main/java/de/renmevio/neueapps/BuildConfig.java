package de.renmevio.neueapps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
