/*
 * Robolectric tests of how files and content handed in by other apps open in launcher programs.
 * setUp copies one of the app's own PNGs into host storage, along with a text file. The tests then
 * open the image viewer by name, or give the activity ACTION_SEND and ACTION_VIEW intents, first
 * at launch and then as new intents. They check which window opened and what it shows. Pictures
 * are compared by intrinsic width, which reads 48 for the copied PNG.
 */
package com.zalrenix.launcherwin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.iexplorer.IExplorer;
import com.zalrenix.launcherwin.program.multimediaplayer.MultimediaPlayer;
import com.zalrenix.launcherwin.program.notepad.Notepad;
import com.zalrenix.launcherwin.program.windowimage.WindowImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Real image decoding: the host's default graphics mode cannot decode images from a URI. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        Host.storage();
        photo = new File(Host.STORAGE, "photo.png");
        // A real PNG from the app's resources, so decoding from a file URI has actual image data.
        Files.copy(new File("src/main/res/drawable/iexplorer.png").toPath(), photo.toPath());
        Host.write(new File(Host.STORAGE, "a.txt"), "from a file");
    }

    private static String text(Notepad notepad) {
        return Host.find(notepad.getApplicationLayout(), EditText.class, null).getText().toString();
    }

    private static Drawable image(WindowImage window) {
        return Host.find(window, ImageView.class, null).getDrawable();
    }

    private static void deliver(Intent intent) {
        // Delivers the intent to the running activity as a new intent, then idles so the resulting
        // window is open before the asserts.
        Host.controller.newIntent(intent);
        Host.idle(600);
    }

    @Test
    public void imageViewerShowsTheImageFileInAWindow() {
        Host.start();
        WindowImage window = (WindowImage) WinProgramInfo.executeApplication("WindowImage", new String[]{photo.getAbsolutePath()});
        assertEquals("photo.png", window.getTitle());
        // Opening the viewer adds exactly one taskbar icon.
        assertEquals(1, Taskbar.taskbar.countWindowIcons());
        assertEquals(48, image(window).getIntrinsicWidth());
    }

    @Test
    public void contentHandedByOtherAppsOpensInTheRightProgram() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "shared words");
        // Shared plain text at launch opens Notepad with EXTRA_TEXT as its content.
        Host.start(share);
        assertEquals("shared words", text(Host.window(Notepad.class)));

        deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(Host.STORAGE, "a.txt")), "text/plain"));
        assertEquals("from a file", text(Host.window(Notepad.class)));

        deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/png"));
        assertNotNull(image(Host.window(WindowImage.class)));
        // The viewer is closed first so that the image found next belongs to the window the
        // ACTION_SEND opens.
        Host.window(WindowImage.class).close();
        deliver(new Intent(Intent.ACTION_SEND).setDataAndType(Uri.fromFile(photo), "image/png"));
        assertEquals(48, image(Host.window(WindowImage.class)).getIntrinsicWidth());

        MediaRows.register();
        Uri song = MediaRows.add(7, "Song", null, "/music/song.mp3", true);
        // Media info is registered only for the row's content URI, while the VIEW intent names the
        // file path. The player must therefore match the path to the row with id 7, and its list
        // then holds one entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///music/song.mp3"), "audio/mpeg"));
        assertNotNull(MultimediaPlayer.getSingletonInstance());
        assertEquals(1, ((android.widget.ListView) MultimediaPlayer.getSingletonInstance().findViewById(R.id.multimediaplayer_list)).getCount());
        MultimediaPlayer.getSingletonInstance().close();

        deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://example.com/page"), "text/html"));
        WebView web = (WebView) Host.window(IExplorer.class).findViewById(R.id.iexplorer_web);
        assertEquals("http://example.com/page", shadowOf(web).getLastLoadedUrl());
    }
}
