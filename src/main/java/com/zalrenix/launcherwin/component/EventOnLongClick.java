/*
 * Abstract callback that receives the MotionEvent of a long click.
 */
package com.zalrenix.launcherwin.component;

import android.view.MotionEvent;

public abstract class EventOnLongClick {

	public abstract void onLongClick(MotionEvent event);

}
