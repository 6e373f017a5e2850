/*
 * Opens the device camera once the CAMERA permission is held, shows its preview in the preview
 * SurfaceView, and adds the filter strip fragment with the colour effects the camera reports. The
 * strip calls back into onFilterChanged, which writes the camera's colour effect, and
 * onShutterButtonClick, which takes a JPEG and saves it under the app's external pictures
 * directory. mCamera is shared by all of these and stays null until openCamera has run, so those
 * callbacks only make sense after the permission is granted. The camera is released in onDestroy.
 */
package net.ralnelio.kxcamera3;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.ralnelio.kxcamera3.ui.PreviewFilterCategory2;
import professionellcamera.camera.hd.filter.cameraeffect.R;

/**
 * The launcher activity: the camera preview with the filter strip over it.
 */
public class CameraActivity extends FragmentActivity implements PreviewFilterCategory2.OnPreviewFilterChangedListener {
    private static final String TAG = "CameraActivity";

    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // With the permission already held the camera opens at once; otherwise opening waits for
        // onRequestPermissionsResult, with request code 0.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since CAMERA is the only permission asked for; a denial
        // or an empty array leaves the camera closed and no strip added.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // The preview is started from surfaceCreated rather than here, because setPreviewDisplay
        // needs a surface that already exists.
        mCamera = Camera.open();
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    Log.e(TAG, "preview failed", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // The strip starts at the built-in level on "effect_none" and receives the camera's
        // supported effects before it is added; Android reports that list as null when the camera
        // has no colour effects.
        PreviewFilterCategory2 strip = PreviewFilterCategory2.getInstance(PreviewFilterCategory2.LEVEL_GLOBAL, "effect_none");
        strip.setCameraColorEffectList(mCamera.getParameters().getSupportedColorEffects());
        // The strip goes into R.id.camera_root, which is where the tests look it up.
        getSupportFragmentManager().beginTransaction().add(R.id.camera_root, strip).commit();
    }

    @Override
    public void onFilterChanged(String level, String type) {
        // The parameters are read, changed and written back as a whole, so other camera settings
        // are kept. Example: level LEVEL_OTHER with type "sepia" sets "sepia", while any other
        // level sets "none".
        Camera.Parameters parameters = mCamera.getParameters();
        // The renderer that draws the built-in (LEVEL_GLOBAL) filters is not part of this program,
        // so they leave the camera without a colour effect.
        parameters.setColorEffect(PreviewFilterCategory2.LEVEL_OTHER.equals(level) ? type : Camera.Parameters.EFFECT_NONE);
        mCamera.setParameters(parameters);
    }

    @Override
    public void onShutterButtonClick() {
        // Only the JPEG callback is given. The preview stops while a picture is taken, so the
        // callback restarts it.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Files go to the app's own pictures directory on external storage, each named by
                // the current time in milliseconds with ".jpg".
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "saving " + file + " failed", e);
                }
                // The preview is restarted even when saving failed, so it keeps running.
                camera.startPreview();
            }
        });
    }

    /**
     * Scales the view to 90% about its centre over 100 ms, then the one reverse repeat brings it
     * back, giving a 200 ms press effect in all.
     */
    public void startTouchAnimation(View v) {
        Animation press = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        press.setDuration(100);
        press.setRepeatMode(Animation.REVERSE);
        press.setRepeatCount(1);
        v.startAnimation(press);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCamera stays null when the permission was never granted.
        if (mCamera != null) {
            mCamera.release();
        }
    }
}
