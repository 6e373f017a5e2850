/*
 * Robolectric tests that start CameraActivity through Start.launch with a chosen permission state
 * and list of reported colour effects. They then check the strip's rows, which row is selected,
 * the camera's colour effect and any saved pictures. Each helper idles the main looper before
 * reading the strip, so pending fragment commits and layouts have run. Rows are addressed by child
 * index, which matches adapter position only while the strip shows its rows from the first one.
 * Each test clears the strip's static instance first and tears the activity down afterwards.
 */
package net.ralnelio.kxcamera3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.ralnelio.kxcamera3.ui.PreviewFilterCategory2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import professionellcamera.camera.hd.filter.cameraeffect.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowColorEffectParameters.class, qualifiers = "w1200dp-h400dp")
public class CameraActivityTest {
    private ActivityController<?> controller;

    @Before
    public void freshProcess() {
        // A new start of the app: no strip left from an earlier test.
        ReflectionHelpers.setStaticField(PreviewFilterCategory2.class, "instance", null);
    }

    @After
    public void destroy() {
        if (controller != null) {
            // Runs the rest of the lifecycle, so onDestroy releases the camera before the next
            // test.
            controller.pause().stop().destroy();
        }
    }

    private CameraActivity start(boolean granted, String... effects) {
        // The given names become the supported effects the camera reports; with no names passed
        // this is an empty list, not null.
        controller = Start.launch(granted, Arrays.asList(effects));
        return (CameraActivity) controller.get();
    }

    private static RecyclerView strip(FragmentActivity activity) {
        // Without idling, the committed fragment transaction and pending layout may not have run,
        // leaving the RecyclerView missing or empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.filter_category);
    }

    /** The names of the rows shown, the selected one in brackets. */
    private static String[] rows(FragmentActivity activity) {
        RecyclerView strip = strip(activity);
        String[] names = new String[strip.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            View row = strip.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.filter_name)).getText().toString();
            // Example: a selected row named None comes back as "[None]".
            names[i] = row.isSelected() ? "[" + name + "]" : name;
        }
        return names;
    }

    private static View tap(FragmentActivity activity, int position) {
        View row = strip(activity).getChildAt(position);
        row.performClick();
        return row;
    }

    private static Camera camera(CameraActivity activity) {
        // The private field is read by name, so renaming mCamera breaks these helpers.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private static String colorEffect(CameraActivity activity) {
        return camera(activity).getParameters().getColorEffect();
    }

    private static PreviewFilterCategory2 filters(FragmentActivity activity) {
        return (PreviewFilterCategory2) activity.getSupportFragmentManager().findFragmentById(R.id.camera_root);
    }

    @Test
    public void startShowsBuiltInRowsWithNoneSelected() {
        // With no effects reported, only the built-in rows appear, and None is first and selected.
        CameraActivity activity = start(true);
        assertArrayEquals(new String[]{"[None]", "Pencil", "Pen", "Gray", "Relief", "Negative", "Mosaic", "Stroke"},
                rows(activity));
    }

    @Test
    public void cameraWaitsForThePermission() {
        CameraActivity activity = start(false, "aqua");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        // Before a grant the strip is never added, so its RecyclerView is absent.
        assertNull(activity.findViewById(R.id.filter_category));
        // A denial changes nothing; only the later grant opens the camera and adds the strip.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(strip(activity));
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[None]", rows(activity)[0]);
    }

    @Test
    public void cameraColorEffectsBecomeRowsInPlace() {
        // The strip orders the reported effects itself: Aqua and Sepia come before the built-ins
        // and the rest come after, in the order asserted. "none", "mono" and "negative" add no
        // extra rows.
        CameraActivity activity = start(true, "none", "mono", "negative", "emboss", "blackboard", "whiteboard",
                "posterize", "solarize", "sepia", "aqua");
        assertArrayEquals(new String[]{"[None]", "Aqua", "Sepia", "Pencil", "Pen", "Gray", "Relief", "Negative",
                "Mosaic", "Stroke", "Solarize", "Posterize", "Whiteboard", "Blackboard", "Emboss"}, rows(activity));
    }

    @Test
    public void tapAppliesCameraEffectOrClearsItForBuiltInFilter() {
        CameraActivity activity = start(true, "sepia");
        // Row 1 is Sepia, a camera effect, so the tap sets "sepia" on the camera; the tap also
        // starts the press ScaleAnimation on the row.
        View row = tap(activity, 1);
        assertTrue(row.getAnimation() instanceof ScaleAnimation);
        assertEquals("sepia", colorEffect(activity));
        assertEquals("[Sepia]", rows(activity)[1]);
        // Row 2 is Pencil, a built-in filter, so the colour effect goes back to "none".
        tap(activity, 2);
        assertEquals("none", colorEffect(activity));
        assertEquals("[Pencil]", rows(activity)[2]);
        // After a configuration change the strip the system recreated acts on its own rows.
        controller.recreate();
        activity = (CameraActivity) controller.get();
        // The assertion checks that the tap selects the row that the recreated strip shows at that
        // position.
        tap(activity, 1);
        assertEquals("[Pencil]", rows(activity)[1]);
    }

    @Test
    public void secondTapOnSelectedRowSavesPicture() {
        CameraActivity activity = start(true, "aqua");
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The first tap on Aqua only selects it, so nothing is saved yet.
        tap(activity, 1);
        assertEquals(0, pictures.list().length);
        // A second tap on the row already selected takes a picture. The test expects exactly one
        // .jpg in the app's directory, the effect kept, and the preview running again.
        tap(activity, 1);
        assertEquals("aqua", colorEffect(activity));
        assertEquals(1, pictures.listFiles((dir, name) -> name.endsWith(".jpg")).length);
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void changeStepsWithinTheListAndTellsTheHost() {
        CameraActivity activity = start(true, "emboss");
        PreviewFilterCategory2 filters = filters(activity);
        // The list is None, the seven built-ins and then Emboss, so Emboss sits at index 8. Nine
        // steps from index 0 would pass it, and the assertions show that stepping stops at the
        // last row and the host is told its effect.
        for (int i = 0; i < 9; i++) {
            filters.Change(PreviewFilterCategory2.ADDPOS);
        }
        assertEquals("[Emboss]", rows(activity)[8]);
        assertEquals("emboss", colorEffect(activity));
        // Nine backward steps from index 8 stop at None, index 0, which clears the effect to
        // "none".
        for (int i = 0; i < 9; i++) {
            filters.Change(PreviewFilterCategory2.DESCPOS);
        }
        assertEquals("[None]", rows(activity)[0]);
        assertEquals("none", colorEffect(activity));
        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setColorEffect("emboss");
        camera.setParameters(parameters);
        // Change(0) reports the current row, None, again, so the "emboss" written straight to the
        // camera is overwritten with "none".
        filters.Change(0);
        assertEquals("none", colorEffect(activity));
    }

    @Test
    public void otherEffectListMapsEachKeptName() {
        // Of these names, "mono" gives no entry, the duplicate "aqua" gives a single one, and
        // "vivid", which has no icon or text here, maps to a row holding only its effect_key.
        CameraActivity activity = start(true, "mono", "aqua", "emboss", "aqua", "vivid");
        Map<Map<String, Object>, String> expected = new HashMap<>();
        expected.put(row(R.drawable.icon_aqua, R.string.filter_auqa, "aqua"), "aqua");
        expected.put(row(R.drawable.icon_emboss, R.string.filter_emboss, "emboss"), "emboss");
        Map<String, Object> vivid = new HashMap<>();
        vivid.put("effect_key", "vivid");
        expected.put(vivid, "vivid");
        // Copying into a HashMap makes the comparison depend only on the entries, not on the
        // returned map's type.
        assertEquals(expected, new HashMap<>(filters(activity).getOtherEffectList()));
    }

    /**
     * Builds a row map with the same three keys the strip and adapter use, for equality checks.
     */
    private static Map<String, Object> row(int image, int text, String key) {
        Map<String, Object> row = new HashMap<>();
        row.put("image_res", image);
        row.put("text_res", text);
        row.put("effect_key", key);
        return row;
    }

    @Test
    public void hostWithoutListenerIsRefused() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        try {
            // commitNow attaches the fragment at once, so the exception is thrown inside this try.
            host.getSupportFragmentManager().beginTransaction()
                    .add(PreviewFilterCategory2.getInstance(PreviewFilterCategory2.LEVEL_GLOBAL, "effect_none"), null)
                    .commitNow();
            // Reached only if attaching the fragment succeeded.
            throw new AssertionError("attached");
        } catch (ClassCastException e) {
            // The message must match exactly, including the host's toString.
            assertEquals(host + " must implement OnPreviewFilterChangedListener", e.getMessage());
        }
    }
}
