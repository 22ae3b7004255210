/*
 * Pairs an icon image with its label so one background load can return both.
 */
package com.zalrenix.launcherwin.component.icon;

import android.graphics.drawable.Drawable;

public class S_Icon_Data {
    public Drawable drawable;
    public String label;
}
