/*
 * Keeps an in-memory list of audio items and turns each one into a single-line black text row that
 * shows the item's title. Items are added through addPlayerItem or through the list that
 * getPlayerItems returns, and getCount follows the list size.
 */
package com.zalrenix.launcherwin.program.multimediaplayer;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerItemAdapter extends BaseAdapter {

    private ArrayList<PlayerItemAudio> songs;

    public ArrayList<PlayerItemAudio> getPlayerItems(){ return songs;}

    public void addPlayerItem(PlayerItemAudio po) {
        songs.add(po);
    }

    public PlayerItemAdapter() {
        super();
        songs = new ArrayList<PlayerItemAudio>();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call because convertView is never reused, so each call
        // creates a fresh layout and text view.
        RelativeLayout v = new RelativeLayout(parent.getContext());
        TextView tv = new TextView(parent.getContext());
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(Color.BLACK);
        v.addView(tv, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tv.setText(songs.get(position).getTitle());
        // The tag stores the row index, so code holding only the view can read back its position
        // in songs.
        v.setTag(position);
        return v;
    }
}
