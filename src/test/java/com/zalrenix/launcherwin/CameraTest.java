/*
 * Robolectric tests of the TinyCamera window. Two cameras are registered before the launcher
 * starts: back at 90 degrees and front at 270. The preview surface is created by calling the
 * SurfaceHolder callbacks directly. The window's private _camera field is read by reflection to
 * inspect the current Camera's shadow. The first test follows the camera through a shot, surface
 * loss, minimise and show, screen off and on, and close. It checks that the camera is released
 * whenever its surface or window goes, and previewing again on each new surface. The second test
 * checks the static orientation helper against display rotation for both cameras.
 */
package com.zalrenix.launcherwin;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.tinycamera.TinyCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void setUp() {
        Host.storage();
        // Registered in setUp, so Camera.open in either test finds both cameras.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        Host.start();
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** The host creates the preview surface once the surface view is on screen. */
    private static SurfaceView createSurface(TinyCamera window) {
        SurfaceView view = Host.find(window, SurfaceView.class, null);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return view;
    }

    private static Camera camera(TinyCamera window) {
        // Each reopening puts a new Camera in this field, so the tests fetch it again after every
        // surface creation.
        return ReflectionHelpers.getField(window, "_camera");
    }

    @Test
    public void cameraPreviewsSavesShotsAndIsReleasedWhenHidden() {
        TinyCamera window = (TinyCamera) WinProgramInfo.executeApplication("TinyCamera", null);
        SurfaceView surface = createSurface(window);
        Camera camera = camera(window);
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(surface.getHolder(), shadowOf(camera).getPreviewDisplay());
        // Camera 0 is the back camera with orientation 90; at display rotation 0 the preview
        // orientation stays 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // Clicking the view with this id saves one shot to Pictures/Windroid, named as eight
        // digits, an underscore, six digits and .jpg. The button is enabled again afterwards and
        // the preview keeps running.
        window.findViewById(1112223).performClick();
        String[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Windroid").list();
        assertEquals(1, shots.length);
        assertTrue(shots[0].matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(window.findViewById(1112223).isEnabled());
        assertTrue(shadowOf(camera).isPreviewing());

        // The launcher left for the background takes the surface: the camera is let go, and
        // opened again on the new one.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceDestroyed(surface.getHolder());
        assertTrue(shadowOf(camera).isReleased());
        createSurface(window);
        // The camera is re-read because the new surface opened a different Camera object.
        camera = camera(window);
        assertTrue(shadowOf(camera).isPreviewing());

        // Minimising releases the camera and detaches the SurfaceView; show then needs a fresh
        // surface before the preview resumes.
        window.getButtonMinimize().performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(surface.getParent());
        window.show();
        createSurface(window);
        camera = camera(window);
        assertTrue(shadowOf(camera).isPreviewing());

        // The screen-off broadcast releases the camera. Screen-on alone does not preview: a new
        // surface is created first.
        DesktopActivity.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(10);
        assertTrue(shadowOf(camera).isReleased());
        DesktopActivity.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle(10);
        createSurface(window);
        camera = camera(window);
        assertTrue(shadowOf(camera).isPreviewing());

        // Closing releases the camera, clears the singleton and removes the window from the open
        // windows.
        window.close();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(TinyCamera.getSingletonInstance());
        assertFalse(Window.openedWindows.contains(window));
    }

    @Test
    public void displayOrientationFollowsRotationAndMirrorsTheFrontCamera() {
        Camera camera = Camera.open();
        ShadowDisplay display = shadowOf(DesktopActivity.activity.getWindowManager().getDefaultDisplay());
        // The expected values match this arithmetic. Back camera at 90 with rotation 270: (90 -
        // 270 + 360) mod 360 = 180. Front camera at 270 with rotation 0: 270, mirrored to (360 -
        // 270) mod 360 = 90. Front camera with rotation 90: (270 + 90) mod 360 = 0, mirrored to 0.
        display.setRotation(Surface.ROTATION_270);
        TinyCamera.setCameraDisplayOrientation(DesktopActivity.activity, 0, camera);
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        display.setRotation(Surface.ROTATION_0);
        TinyCamera.setCameraDisplayOrientation(DesktopActivity.activity, 1, camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        display.setRotation(Surface.ROTATION_90);
        TinyCamera.setCameraDisplayOrientation(DesktopActivity.activity, 1, camera);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        camera.release();
    }
}
