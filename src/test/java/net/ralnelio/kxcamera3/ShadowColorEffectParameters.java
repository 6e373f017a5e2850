/*
 * Replaces Camera.Parameters.getSupportedColorEffects, so every Parameters object returns the
 * static effects list. Tests must set the list before the camera opens, and the static value
 * carries into later tests until it is set again.
 */
package net.ralnelio.kxcamera3;

import android.hardware.Camera;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in: a Robolectric shadow of Camera.Parameters whose camera reports the colour effects
 * in {@link #effects} (null, as a camera without colour effects, unless set).
 */
@Implements(Camera.Parameters.class)
public class ShadowColorEffectParameters {
    public static List<String> effects;

    @Implementation
    protected List<String> getSupportedColorEffects() {
        return effects;
    }
}
