/*
 * Plays audio items one at a time in a desktop window, showing elapsed time, a percentage progress
 * bar, volume and mute controls, and an image and text preview of the current item. init wires the
 * controls, then loads either the paths passed as parameters or the device's music library. play
 * builds a MediaStore content URI from the current item's ID and plays it. Shared state ties the
 * methods together: _lstitems and _poscurrent choose the track, _player is null after stop() and
 * is created again by recreatePlayer before any play, and mUpdateTimeTask updates the display
 * every 500 ms while a track plays. When a track ends, playback moves to the next one.
 */
package com.zalrenix.launcherwin.program.multimediaplayer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class MultimediaPlayer extends Window implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Set in init and cleared in close, so callers get null when no player window is open; a
     * second window replaces the reference.
     */
    private static MultimediaPlayer singletonInstance;
    public static @Nullable MultimediaPlayer getSingletonInstance() {
        return singletonInstance;
    }

    private Button _back;
    private Button _next;
    private Button _play;
    private Button _stop;
    private ListView _items;
    private SeekBar _volumen;
    private SeekBar _progress;
    /**
     * Null before the first play and after stop(); every path that can reach play() creates it
     * through recreatePlayer first.
     */
    private MediaPlayer _player;
    private ArrayList<PlayerItemAudio> _lstitems;
    /**
     * Index into _lstitems of the track to play; next and back may push it out of range for a
     * moment before it is checked.
     */
    private int _poscurrent;
    private boolean _ispaused;
    private TextView _time;
    private SurfaceView _view;
    private Handler mHandler;
    private boolean _ismuted;
    private Button _mute;
    private ImageView _musicPreview;
    private TextView _musicData;

    public MultimediaPlayer(Context context) {
        super(context);
        init(context, null);
    }

    public MultimediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public MultimediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public MultimediaPlayer(Context context, String[] parameters) {
        super(context);
        init(context, parameters);
    }

    private void init(Context context, String[] parameters) {

        singletonInstance = this;
        setIcon(R.drawable.multimediaplayer);

        Taskbar.taskbar.addWindowIcon(this);

        inflate(DesktopActivity.activity, R.layout.multimediaplayer, _layoutapp);



        _time = (TextView) findViewById(R.id.multimediaplayer_time);
        _back = (Button) findViewById(R.id.multimediaplayer_back);
        _next = (Button) findViewById(R.id.multimediaplayer_next);
        _play = (Button) findViewById(R.id.multimediaplayer_play);
        _mute = (Button) findViewById(R.id.multimediaplayer_mute);
        _stop = (Button) findViewById(R.id.multimediaplayer_stop);
        _items = (ListView) findViewById(R.id.multimediaplayer_list);
        _volumen = (SeekBar) findViewById(R.id.multimediaplayer_volumen);
        _progress = (SeekBar) findViewById(R.id.multimediaplayer_progress);

        _items.setScrollingCacheEnabled(false);
        _items.setDivider(null);
        _items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Long.MAX_VALUE makes the first subtraction negative, but _lastview starts as null,
            // so the first click always just records itself.
            private long _lastclick = Long.MAX_VALUE;
            private View _lastview = null;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Two clicks on the same row count as a double click if the gap is no longer than
                // twice the system double-tap timeout (600 ms if that timeout is 300 ms); only a
                // double click starts a track.
                if(_lastview != view || System.currentTimeMillis() - _lastclick > ViewConfiguration.getDoubleTapTimeout()*2) {

                    _lastview = view;
                    _lastclick = System.currentTimeMillis();

                }else{

                    // Clearing the last row means a third quick click counts as a new first click
                    // and does not start the track again.
                    _lastview = null;

                    _poscurrent = position;

                    if(_player == null)
                        recreatePlayer();

                    play();

                }
            }
        });

        _poscurrent = 0;
        _ispaused = false;

        mHandler = new Handler();

        _play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Paused tracks resume; a player that is playing pauses; a player that exists but
                // is not playing makes the click do nothing; with no player, the current list
                // entry is played.
                if (_ispaused) {

                    resume();

                } else if (_player != null) {

                    try {
                        if (_player.isPlaying()) {
                            pause();
                        }
                    } catch (Exception ex) {
                    }

                } else if (_lstitems != null) {

                    if (_lstitems.size() > 0) {

                        if (_player == null) {
                            recreatePlayer();
                        }

                        // The index wraps to the first entry if it is beyond the list, for example
                        // after a shorter list replaced the old one.
                        if (_poscurrent >= _lstitems.size()) {
                            _poscurrent = 0;
                        }

                        play();
                    }
                }
            }
        });


        _stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });

        _next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        _back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        _progress.setEnabled(false);

        _progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only changes made by the user move playback: the bar runs from 0 to 100, so at
                // 25 a 200000 ms track seeks to 50000 ms.
                if (b) {
                    _player.seekTo(_player.getDuration() * i / 100);
                    _time.setText(milisecondsToTimeFormat(_player.getCurrentPosition()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        _volumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // While muted, the slider only stores its value; a slider value of 50 becomes
                // volume 0.5 for both channels.
                if (!_ismuted) {
                    if (_player != null) {
                        float volume = (float) i / 100;

                        _player.setVolume(volume, volume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        _mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unmuting restores the slider's share of its maximum; the icon and flag change
                // even when there is no player, and recreatePlayer applies the flag later.
                if (_ismuted) {
                    if (_player != null) {

                        float volumen = (float) _volumen.getProgress() / _volumen.getMax();

                        _player.setVolume(volumen, volumen);
                    }

                    _mute.setBackgroundResource(R.drawable.multimediaplayer_mute_selector);
                } else {
                    if (_player != null) {
                        _player.setVolume(0, 0);
                    }

                    _mute.setBackgroundResource(R.drawable.multimediaplayer_muted_selector);
                }

                _ismuted = !_ismuted;
            }
        });

        // A non-null first parameter makes every parameter be treated as a file path; otherwise
        // the device library is loaded.
        if (parameters != null) {
            if (parameters.length > 0) {
                if (parameters[0] != null) {
                    addFiles(parameters);
                } else {
                    loadMusicFromDevice();
                }
            } else {
                loadMusicFromDevice();
            }
        } else {
            loadMusicFromDevice();
        }
    }

    @Override
    public void close() {

        // The update task is removed first, so it cannot run against the player after it is
        // released.
        mHandler.removeCallbacks(mUpdateTimeTask);

        singletonInstance = null;

        // If stop() already set the player to null, the exception raised here is logged and
        // closing continues.
        try {
            _player.stop();
            _player.release();
        } catch (Exception ex) {
            Log.e("MultimediaPlayer", "close: " + ex.getMessage() );
        }
        super.close();
    }

    /**
     * Replaces the whole list with the paths that resolve to items, skips those that do not, and
     * starts the first one.
     */
    public void addFiles(@Nullable String[] paths) {
        PlayerItemAdapter items = new PlayerItemAdapter();

        for (int cont = 0; cont < paths.length; cont++) {
            PlayerItemAudio itm = PlayerItemAudio.audiopathToPlayerItem(paths[cont]);
            if (itm != null) {
                items.addPlayerItem(itm);
            }
        }

        _lstitems = items.getPlayerItems();
        _items.setAdapter(items);

        if (_player == null) {
            recreatePlayer();
        }

        // The index is reset for the new list, and playback starts only if at least one path
        // resolved.
        _poscurrent = 0;

        if (items.getCount() > 0) {
            play();
        }
    }

    private void loadMusicFromDevice() {

        // Only rows flagged as music are read, with the ID and title columns in that order,
        // matching getLong(0) and getString(1) below; rows are sorted by title.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE
        };

        Cursor cursor = null;

        try {

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = DesktopActivity.activity.getContentResolver().query(uri, projection, selection, null, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");

            // For an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run and the list stays empty; nothing is played automatically.
            if (cursor != null) {
                cursor.moveToFirst();
                PlayerItemAdapter itemsAdapter = new PlayerItemAdapter();
                _items.setAdapter(itemsAdapter);
                _lstitems = itemsAdapter.getPlayerItems();

                while (!cursor.isAfterLast())
                {
                    PlayerItemAudio item = new PlayerItemAudio(cursor.getLong(0),
                                                            cursor.getString(1));

                    itemsAdapter.addPlayerItem(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.e("MultimediaPlayer", "loadMusicFromDevice: " + ex.toString());
        } finally {
            // The cursor is closed in every case, including after a query or read failure, which
            // is only logged.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadMusicPreview(PlayerItemAudio item) {

        // The preview views are built on first use and removed again in stop(), so they are
        // rebuilt after each stop.
        if (_musicPreview == null) {
            // The image and the text share these rules: they fill the area above the bottom bar
            // and left of the right bar, with 10 px margins, so the white bold text sits over the
            // image's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.multimediaplayer_bottombar);
            params.addRule(RelativeLayout.LEFT_OF, R.id.multimediaplayer_rightbar);
            params.setMargins(10, 10, 10, 10);

            RelativeLayout total = (RelativeLayout) findViewById(R.id.multimediaplayer);

            _musicPreview = new ImageView(DesktopActivity.activity);
            _musicPreview.setAdjustViewBounds(true);
            _musicPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

            total.addView(_musicPreview, params);

            _musicData = new TextView(DesktopActivity.activity);
            _musicData.setGravity(Gravity.TOP | Gravity.LEFT);
            _musicData.setTextColor(0xFFFFFFFF);
            _musicData.setTypeface(null, Typeface.BOLD);

            total.addView(_musicData, params);
        }

        //Show the item's image, or a default one if it has none
        Bitmap b = item.getImage();
        if (b != null) {
            _musicPreview.setImageBitmap(b);
        } else {
            _musicPreview.setImageResource(R.drawable.multimediaplayer_unknownsong);
        }

        _musicData.setText(item.getInformation());
    }

    /**
     * Each new player keeps the CPU awake through a partial wake lock, sends events back to this
     * window and starts at the current volume: muted gives 0, and slider 40 of 100 gives 0.4.
     */
    private void recreatePlayer() {

        _player = new MediaPlayer();
        _player.setWakeMode(DesktopActivity.activity.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        _player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        _player.setOnPreparedListener(this);
        _player.setOnCompletionListener(this);
        _player.setOnErrorListener(this);

        if (_ismuted) {
            _player.setVolume(0, 0);
        } else {

            float volume = (float) _volumen.getProgress() / _volumen.getMax();

            _player.setVolume(volume, volume);
        }
    }

    /**
     * Requires a player and a valid _poscurrent; the track is located by appending the item's ID
     * to the external audio content URI.
     */
    private void play() {

        PlayerItemAudio playSong = _lstitems.get(_poscurrent);
        long currSong = playSong.getID();

        Uri trackUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                currSong);
        try {

            //Reset in every state (also after a completed song) before setting a new source
            _player.reset();

            _player.setDataSource(DesktopActivity.activity.getApplicationContext(), trackUri);
            // prepare() is synchronous, so start() can follow directly, and onPrepared has nothing
            // to do.
            _player.prepare();
            _player.start();

            _play.setBackgroundResource(R.drawable.multimediaplayer_pause_selector);

            _progress.setEnabled(true);
            _ispaused = false;

            // The display updates only if the track started; on failure the play icon, progress
            // bar and preview are left unchanged and the error is logged.
            mHandler.post(mUpdateTimeTask);

            loadMusicPreview(playSong);

        } catch (Exception ex) {

            Log.e("MultimediaPlayer", "play: "+ ex.getMessage() );

        }
    }

    private void stop() {
        // The update task is removed in every case, even when there is no player.
        mHandler.removeCallbacks(mUpdateTimeTask);

        if (_player != null) {
            // A player in the error state, or idle after a failed play(), can't be stopped; it
            // is released all the same.
            try {
                _player.stop();
            } catch (IllegalStateException ex) {
                Log.e("MultimediaPlayer", "stop: " + ex.getMessage());
            }
            // Releasing and clearing the player means the next play must go through
            // recreatePlayer, which every caller does.
            _player.release();
            _player = null;

            _time.setText("");

            _play.setBackgroundResource(R.drawable.multimediaplayer_play_selector);

            _progress.setProgress(0);
            _progress.setEnabled(false);

            // The preview views are removed from their parent and cleared, so loadMusicPreview
            // builds them again.
            if (_musicPreview != null) {
                ViewGroup total = ((ViewGroup) _musicPreview.getParent());

                total.removeView(_musicPreview);
                total.removeView(_musicData);

                _musicPreview = null;
                _musicData = null;
            }

            _ispaused = false;
        }
    }

    /**
     * Requires a player that is playing; the play button calls this only after isPlaying() returns
     * true.
     */
    private void pause() {
        _player.pause();
        _ispaused = true;
        _play.setBackgroundResource(R.drawable.multimediaplayer_play_selector);

        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Restarts the player and the update task; called only when _ispaused is set, which pause()
     * sets and stop() clears.
     */
    private void resume() {
        _player.start();
        _ispaused = false;
        _play.setBackgroundResource(R.drawable.multimediaplayer_pause_selector);

        mHandler.post(mUpdateTimeTask);
    }

    /**
     * Moves forward one track and stops past the end: with 3 items, next from index 2 gives 3, so
     * the index returns to 0 and playback stops.
     */
    private void next() {
        if (_lstitems != null) {
            if (_lstitems.size() > 0) {
                _poscurrent++;

                if (_player == null) {
                    recreatePlayer();
                }

                // A player is created before this check, even when the out-of-range branch then
                // stops and releases it.
                if (_poscurrent > -1 && _poscurrent < _lstitems.size()) {
                    play();
                } else {
                    _poscurrent = 0;
                    stop();
                }
            }
        }
    }

    /**
     * Moves back one track; back from index 0 gives -1, which resets the index to 0 and stops
     * instead of wrapping to the last track.
     */
    private void back() {
        if (_lstitems != null) {
            if (_lstitems.size() > 0) {
                _poscurrent--;

                if (_player == null) {
                    recreatePlayer();
                }

                if (_poscurrent > -1 && _poscurrent < _lstitems.size()) {
                    play();
                } else {
                    _poscurrent = 0;
                    stop();
                }
            }
        }
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // A zero duration sets the display to zero and ends the updates; otherwise the task
            // posts itself again every 500 ms.
            if (_player.getDuration() == 0) {
                _progress.setProgress(0);
                _time.setText("0:00");
                mHandler.removeCallbacks(this);
            } else {

                // Progress is a percentage: 30000 ms into a 120000 ms track gives 25.
                _progress.setProgress((_player.getCurrentPosition() * 100) / _player.getDuration());

                _time.setText(milisecondsToTimeFormat(_player.getCurrentPosition()));

                mHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Under an hour gives minutes and seconds, so 125000 ms becomes "02:05"; at an hour or more
     * the hours come first, so 3725000 ms becomes "01:02:05".
     */
    public static String milisecondsToTimeFormat(long miliseconds) {

        int hours = (int) TimeUnit.MILLISECONDS.toHours(miliseconds);

        if (hours == 0) {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(miliseconds) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(miliseconds) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(miliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(miliseconds) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(miliseconds) % TimeUnit.MINUTES.toSeconds(1));
        }
    }


    /**
     * When a track ends, playback moves to the next one, so the list plays in order and stops
     * after its last entry.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        next();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // The player is released on any error; returning false reports the error as not handled.
        stop();
        return false;
    }

    /**
     * Left empty because play() prepares synchronously rather than waiting for this callback.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }
}
