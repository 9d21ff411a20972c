package de.renmevio.neueapps;

/**
 * Names sort as text, so appreviews10 is 0x7f060001, right after appreviews1. Read these with
 * openRawResource(id), not by number.
 */
public final class R$raw {
    public static final int appreviews1 = 0x7f060000;
    public static final int appreviews10 = 0x7f060001;
    public static final int appreviews11 = 0x7f060002;
    public static final int appreviews12 = 0x7f060003;
    public static final int appreviews2 = 0x7f060004;
    public static final int appreviews3 = 0x7f060005;
    public static final int appreviews4 = 0x7f060006;
    public static final int appreviews5 = 0x7f060007;
    public static final int appreviews6 = 0x7f060008;
    public static final int appreviews7 = 0x7f060009;
    public static final int appreviews8 = 0x7f06000a;
    public static final int appreviews9 = 0x7f06000b;
    public static final int gtm_analytics = 0x7f06000c;
    public static final int toplists = 0x7f06000d;
}
