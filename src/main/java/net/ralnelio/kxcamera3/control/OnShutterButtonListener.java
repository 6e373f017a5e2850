/*
 * A single callback with no arguments, for a press of the shutter button.
 */
package net.ralnelio.kxcamera3.control;

public interface OnShutterButtonListener {
    void onShutterButtonClick();
}
