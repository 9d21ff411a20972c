package de.renmevio.neueapps;

/**
 * Indices ignore name order: google_play_services_version is entry 0x0000.
 */
public final class R$integer {
    public static final int abs__max_action_buttons = 0x7f0a0001;
    public static final int google_play_services_version = 0x7f0a0000;
}
