/*
 * Runs CameraActivity under Robolectric, both as a JUnit test and as a command-line program
 * through main, and provides launch, which CameraActivityTest also uses. launch sets the reported
 * effects, grants CAMERA when asked, builds the activity from the package's launcher intent and
 * idles the main looper so the strip fragment is attached. The start test then prints each row of
 * the strip's first-level list and draws the window into a PNG with native graphics.
 */
package net.ralnelio.kxcamera3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.ralnelio.kxcamera3.ui.PreviewFilterCategory2;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import professionellcamera.camera.hd.filter.cameraeffect.R;

/**
 * The start under Robolectric (see README): CameraActivity as the launcher starts it, on a stand-in
 * camera that reports the colour effects given as -Deffects=a,b,c. Prints the strip's rows, the
 * selected one marked with *, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowColorEffectParameters.class, qualifiers = "w1200dp-h400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Ends the JVM when done, which Robolectric's main thread would otherwise keep alive.
        JUnitCore.main(Start.class.getName());
    }

    /** Starts CameraActivity from the launcher's intent, the camera reporting the given effects. */
    static ActivityController<CameraActivity> launch(boolean cameraGranted, List<String> effects) {
        // This must be set before setup, because onCreate reads the supported effects while
        // opening the camera.
        ShadowColorEffectParameters.effects = effects;
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // Starting from the manifest's launcher intent makes the activity start with the same
        // intent the launcher uses.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, launcher).setup();
        // Runs the fragment commit and the strip's first layout before anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws IOException {
        String effects = System.getProperty("effects", "");
        // An empty or missing property gives null, which acts as a camera without colour effects.
        // Otherwise the value is split on commas, so -Deffects=sepia,aqua gives [sepia, aqua].
        CameraActivity activity = launch(true, effects.isEmpty() ? null : Arrays.asList(effects.split(","))).get();
        PreviewFilterCategory2 strip = (PreviewFilterCategory2) activity.getSupportFragmentManager().findFragmentById(R.id.camera_root);
        RecyclerView rows = activity.findViewById(R.id.filter_category);
        List<Map<String, Object>> list = strip.getFirstLevelEffectList();
        for (int i = 0; i < list.size(); i++) {
            // findViewByPosition returns null for rows that are not laid out, and those are
            // printed as unselected.
            View row = rows.getLayoutManager().findViewByPosition(i);
            System.out.println((row != null && row.isSelected() ? "* " : "  ") + list.get(i).get("effect_key")
                    + "  " + activity.getString((Integer) list.get(i).get("text_res")));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w1200dp-h400dp
        // qualifier.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The rows' fade-in leaves them transparent on a direct draw: draw them once more without it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).clearAnimation();
        }
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
