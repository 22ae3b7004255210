/*
 * Tests the multimedia player against a fake media store of two music rows and one non-music row,
 * with Robolectric's media player reporting a 75 s duration for each music URI. The first test
 * lists the device music and plays a track by double tap, then checks pause, volume, mute,
 * seeking, next and stop. The second starts with given file paths and checks the ends of the list,
 * a second launch reusing the running window, and the time format. Each media player the code
 * creates is recorded, and the latest one is the one inspected.
 */
package com.zalrenix.launcherwin;

import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.multimediaplayer.MultimediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Filled by the create listener in creation order; current() reads the last entry and throws
     * when none was created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Uri beta, alpha;
    private MultimediaPlayer player;

    @Before
    public void setUp() {
        Host.storage();
        MediaRows.register();
        beta = MediaRows.add(1, "Beta", "Band", "/music/beta.mp3", true);
        alpha = MediaRows.add(2, "Alpha", null, "/music/alpha.mp3", true);
        MediaRows.add(3, "Ring", null, "/ringtones/ring.ogg", false);
        // 75000 ms duration and no preparation delay, so playback can start at once.
        for (Uri uri : new Uri[]{alpha, beta})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(75000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        Host.start();
    }

    /** The player keeps one window; closing it lets the next test start afresh. */
    @After
    public void tearDown() {
        if (MultimediaPlayer.getSingletonInstance() != null)
            MultimediaPlayer.getSingletonInstance().close();
    }

    private ShadowMediaPlayer current() {
        return players.get(players.size() - 1);
    }

    private void press(int id) {
        player.findViewById(id).performClick();
        Host.idle(10);
    }

    private String time() {
        return ((TextView) player.findViewById(R.id.multimediaplayer_time)).getText().toString();
    }

    private ListView list() {
        return (ListView) player.findViewById(R.id.multimediaplayer_list);
    }

    @Test
    public void playerListsDeviceMusicAndPlaysIt() {
        player = (MultimediaPlayer) WinProgramInfo.executeApplication("MultimediaPlayer", null);
        Host.idle(100);
        // The ringtone row has is_music 0 and is left out, leaving two.
        assertEquals(2, list().getCount());
        // Alpha comes first although its row was added after Beta.
        assertEquals("Alpha", ((TextView) Host.find(list().getChildAt(0), TextView.class, null)).getText().toString());

        // Double tap on a track plays it.
        list().performItemClick(list().getChildAt(0), 0, 0);
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alpha), current().getDataSource());
        // Two seconds of idling advance the shown time to 00:02.
        Host.idle(2000);
        assertEquals("00:02", time());

        press(R.id.multimediaplayer_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, current().getState());
        press(R.id.multimediaplayer_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());

        ((SeekBar) player.findViewById(R.id.multimediaplayer_volumen)).setProgress(40);
        assertEquals(0.4f, current().getLeftVolume(), 0.001);
        press(R.id.multimediaplayer_mute);
        assertEquals(0f, current().getLeftVolume(), 0.001);
        press(R.id.multimediaplayer_mute);
        assertEquals(0.4f, current().getLeftVolume(), 0.001);

        SeekBar progress = (SeekBar) player.findViewById(R.id.multimediaplayer_progress);
        // A tap at mid-width seeks to half of 75000 ms, which is 37500, allowed within 2000 ms.
        Host.touch(progress, MotionEvent.ACTION_DOWN, progress.getWidth() / 2f, 5);
        Host.touch(progress, MotionEvent.ACTION_UP, progress.getWidth() / 2f, 5);
        Host.idle(10);
        assertTrue(Math.abs(current().getCurrentPositionRaw() - 37500) < 2000);

        press(R.id.multimediaplayer_next);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), beta), current().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());
        press(R.id.multimediaplayer_stop);
        // Stop ends the media player and blanks the time text.
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        assertEquals("", time());
    }

    @Test
    public void givenFilesPlayAtOnceAndNextOrBackPastTheEndsStop() {
        player = (MultimediaPlayer) WinProgramInfo.executeApplication("MultimediaPlayer", new String[]{"/music/beta.mp3", "/music/unknown.mp3"});
        // The unknown path has no media-store row, so only Beta is listed.
        assertEquals(1, list().getCount());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), beta), current().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());

        // With one track, next and back both run past an end and stop playback; play then starts
        // it again.
        press(R.id.multimediaplayer_next);
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        press(R.id.multimediaplayer_back);
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        press(R.id.multimediaplayer_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());

        // A second launch hands its file to the running player.
        assertEquals(player, WinProgramInfo.executeApplication("MultimediaPlayer", new String[]{"/music/alpha.mp3"}));
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alpha), current().getDataSource());

        // Start > Multimedia Player hands no file: the minimized player comes back with its list.
        player.minimize(false);
        assertEquals(player, WinProgramInfo.executeApplication("MultimediaPlayer", new String[]{null}));
        assertFalse(player.isMinimized());
        // The list keeps its one track rather than being refilled from the device's two.
        assertEquals(1, list().getCount());

        // 75000 ms is 75 s, shown as 01:15; 3725000 ms is 3725 s, or 1 h 2 min 5 s, so an hours
        // field is added: 01:02:05.
        assertEquals("01:15", MultimediaPlayer.milisecondsToTimeFormat(75000));
        assertEquals("01:02:05", MultimediaPlayer.milisecondsToTimeFormat(3725000));
    }
}
