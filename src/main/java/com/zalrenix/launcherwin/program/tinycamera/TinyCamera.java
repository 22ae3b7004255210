/*
 * Shows a live preview from the device camera in a SurfaceView that fills the window's app area,
 * with a shot button at the bottom centre that saves each still as a JPEG in the public Pictures
 * folder. The camera is opened in turnOn, which surfaceCreated calls, and it is let go in turnOff
 * or surfaceDestroyed. Minimizing and screen-off detach the preview view so its surface goes away.
 * Restoring and screen-on attach it again, and the new surface opens the camera once more. A
 * receiver registered in init and unregistered in close follows screen and configuration changes,
 * and the last window built is kept in a static field until close.
 */
package com.zalrenix.launcherwin.program.tinycamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TinyCamera extends Window implements Camera.PictureCallback, SurfaceHolder.Callback {
    /**
     * Registered with the desktop activity in init, so close must unregister it from that same
     * activity.
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a window that is shown is turned off here, because minimize has already turned
            // off a minimized one.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (!isMinimized())
                    turnOff();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Attaching the view is enough to restart: the new surface fires surfaceCreated,
                // which calls turnOn. The parent check keeps the view from being added twice.
                if (!isMinimized() && _holder.getParent() == null)
                    _layoutapp.addView(_holder, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())){
                // The rotation may have changed, so the preview orientation is worked out again;
                // with no open camera the method returns at once.
                setCameraDisplayOrientation(DesktopActivity.activity, 0, _camera);
            }
        }
    };

    /**
     * Each init overwrites it with the newest window, and close clears it, so it is null while no
     * window is open.
     */
    private static TinyCamera singletonInstance = null;
    @Nullable
    public static TinyCamera getSingletonInstance(){
        return singletonInstance;
    }

    public TinyCamera(Context context) {
        super(context);
        init(context, null);
    }

    public TinyCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public TinyCamera(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    /**
     * The parameters are passed to init, which does not read them.
     */
    public TinyCamera(Context context, String[] parameters){
        super(context);
        init(context, parameters);
    }


    /**
     * Adding this view to _layoutapp and removing it drives the surface callbacks, and those open
     * and release the camera.
     */
    private SurfaceView _holder;
    private Button _shot;

    /**
     * Set when a surface appears while the window is minimized and has no ViewGroup parent, so no
     * camera was opened; cleared whenever surfaceCreated turns the camera on.
     */
    private boolean _avoiddoubleadd;

    private void init(Context context, String[] parameters){
        singletonInstance = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        DesktopActivity.activity.registerReceiver(_receiver, filter);
        setTitle(R.string.tinycamera);
        setIcon(R.drawable.tinycamera);
        Taskbar.taskbar.addWindowIcon(this);
        _holder = new SurfaceView(context);
        _holder.getHolder().addCallback(this);
        _holder.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        _layoutapp.addView(_holder, p);
        _avoiddoubleadd = false;

        // Converts 35 dp to pixels, rounded to the nearest: at density 2.0, 35*2+0.5 = 70.5 gives
        // 70; at 1.5, 53.0 gives 53.
        int size = (int) (35 * context.getResources().getDisplayMetrics().density + 0.5f);

        _shot = new Button(context);
        _shot.setId(1112223);
        _shot.setBackgroundResource(R.drawable.tinycamera_shot_selector);

        _shot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Disabling first allows one capture at a time until onPictureTaken enables the button
        // again; with no camera open the button stays disabled until turnOn.
        _shot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _shot.setEnabled(false);
                if (_camera != null)
                    _camera.takePicture(null, null, TinyCamera.this);
            }
        });

        // The button is size by size pixels and is added after the preview, so it draws on top of
        // it.
        p = new RelativeLayout.LayoutParams(size, size);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _layoutapp.addView(_shot, p);

    }

    @Override
    public void minimize(boolean animation) {
        // Releases the camera and detaches the preview before the window is hidden.
        turnOff();
        super.minimize(animation);
    }

    @Override
    public void minimizeRestore(boolean animation){
        // A view attached again gets a new surface, and its surfaceCreated callback opens the
        // camera.
        super.minimizeRestore(animation);
        if (_holder.getParent() == null)
            _layoutapp.addView(_holder, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void close() {
        // A minimized window was already turned off in minimize.
        if (!isMinimized())
            turnOff();
        if (_camera != null) {
            try {
                if (_camera != null)
                    _camera.release();
            } catch (Exception ex) {
                Log.e("TinyCamera", "close: " + ex.getMessage());
            }
        }
        try {
            // Exceptions are swallowed, for example when the receiver is no longer registered.
            DesktopActivity.activity.unregisterReceiver(_receiver);
        } catch (Exception ignored) {
        }
        super.close();
        singletonInstance = null;
    }

    // Region: ISurfaceHolder
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera opens when the window is shown or its view sits in a ViewGroup; otherwise the
        // flag records that it was skipped.
        if (!isMinimized() || getParent() instanceof ViewGroup) {
            turnOn();
            _avoiddoubleadd = false;
        }else
            _avoiddoubleadd = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview can't outlive its surface: the camera is let go here, and surfaceCreated
        // opens it again on the next surface.
        if (_camera != null) {
            try {
                _camera.stopPreview();
                _camera.release();
            } catch (Exception ex) {
                Log.e("TinyCamera", "surfaceDestroyed: " + ex.getMessage());
            }
            // Clearing the field tells turnOn and the shot handler that no camera is held.
            _camera = null;
        }
    }
    // Endregion

    // Region: Camera
    private Camera _camera;

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Null when the folder cannot be created; the shot is then dropped, but the preview still
        // restarts below.
        File pictureFile = getOutputMediaFile();
        if (pictureFile != null) {
            // try-with-resources closes the stream; write failures are only logged and the bytes
            // are not kept.
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                fos.write(bytes);
            } catch (FileNotFoundException ex) {
                Log.e("TinyCamera", "onPictureTaken(1): " + ex.getMessage());
            } catch (IOException ex) {
                Log.e("TinyCamera", "onPictureTaken(2): " + ex.getMessage());
            }
        }
        // Taking a picture stops the preview, so restart it and re-enable the shot button
        try {
            // The camera may have been released by turnOff or surfaceDestroyed while the capture
            // was running.
            if (_camera != null) {
                _camera.startPreview();
            }
        } catch (Exception ex) {
            Log.e("TinyCamera", "onPictureTaken(3): " + ex.getMessage());
        } finally {
            // Done in finally, so the button comes back even when startPreview throws.
            _shot.setEnabled(true);
        }
    }
    // Endregion

    // Region: Ini & Stop camera
    private void turnOff() {
        // The preview is stopped and the camera released before the view is removed. Any step that
        // throws skips the steps after it, and the error is only logged.
        try {
            _shot.setEnabled(false);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
            if (_holder.getParent() != null)
                _layoutapp.removeView(_holder);
        } catch (Exception ex) {
            Log.e("TinyCamera", "turnOff: " + ex.getMessage());
        }
    }

    private void turnOn() {
        try {
            if (_holder.getParent() == null)
                _layoutapp.addView(_holder, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            _camera = Camera.open();
            if (_camera != null){
                setCameraDisplayOrientation(DesktopActivity.activity, 0, _camera);
                _camera.setPreviewDisplay(_holder.getHolder());
                _camera.startPreview();
            }
            // The button is enabled even when no camera opened; a click then only disables it
            // again.
            _shot.setEnabled(true);
        } catch (Exception ex) {
            Log.e("TinyCamera", "turnOn: " + ex.getMessage());
        }
    }
    // Endregion

    // Region: Camera methods
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // A null camera is ignored, and errors from reading camera info or the display are logged.
        if (camera != null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    // An unknown rotation leaves degrees at 0.
                    default:
                        break;
                }

                int result;
                // A front camera with sensor orientation 270 on a display at 90 gives (270+90)%360
                // = 0, then (360-0)%360 = 0; the second step undoes the front camera's mirroring.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;
                } else {
                    // A back camera at 90 with the display at 270 gives (90-270+360)%360 = 180;
                    // the +360 keeps the value non-negative before the modulo.
                    result = (info.orientation - degrees + 360) % 360;
                }
                camera.setDisplayOrientation(result);
            } catch (Exception ex) {
                Log.e("TinyCamera", "setCameraDisplayOrientation: " + ex.getMessage());
            }
        }
    }

    @Nullable
    private static File getOutputMediaFile() {
        // A "Windroid" subfolder of the public Pictures directory; mkdirs also creates missing
        // parents.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Windroid");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Names follow yyyyMMdd_HHmmss in the default time zone, so they sort by time and are
        // precise only to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        return mediaFile;
    }
    // Endregion
}
