/*
 * A single callback, loadWidgetBitmap, that takes no arguments, so implementers receive no data
 * through it.
 */
package de.renmevio.neueapps.model.listener;

public interface WidgetBitmapInfoLoadedListener {
    public void loadWidgetBitmap();
}
