package de.renmevio.neueapps;

/**
 * Menu resources use type 0x0f; the item IDs inside them are in R$id.
 */
public final class R$menu {
    public static final int activity_main = 0x7f0f0000;
    public static final int app_review = 0x7f0f0001;
}
