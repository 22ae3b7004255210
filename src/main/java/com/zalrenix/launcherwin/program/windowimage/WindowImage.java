/*
 * Shows an image in a launcher window. The first parameter is parsed as a URI, and its last path
 * segment becomes the title. The window adds its icon to the shared taskbar, then fills its
 * application layout with an ImageView that scales the image from that URI to fit.
 */
package com.zalrenix.launcherwin.program.windowimage;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;

/**
 * Image viewer window. parameters[0] is the image's path or URI.
 */
public class WindowImage extends Window {

    public WindowImage(Context context, String[] parameters) {
        super(context);

        // parameters needs at least one element; a bare path such as /storage/photo.png parses to
        // a URI whose last path segment is photo.png.
        Uri uri = Uri.parse(parameters[0]);
        setTitle(uri.getLastPathSegment());
        setIcon(R.drawable.winexplorer_icon_file_image);
        Taskbar.taskbar.addWindowIcon(this);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageURI(uri);
        _layoutapp.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
