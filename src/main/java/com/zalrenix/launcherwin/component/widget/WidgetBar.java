/*
 * Provides the edit overlay that a WidgetHost adds over itself while in edit mode, with a close
 * button and a resize button. Close deletes the widget through WidgetManager. Dragging on the bar
 * moves the widget within the desktop bounds, or resizes it once resize has been pressed. Each
 * drag stops the host's automatic edit-mode exit, then restarts it and saves the new size or
 * position.
 */
package com.zalrenix.launcherwin.component.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;

class WidgetBar extends RelativeLayout
{
	private WidgetHost _widget;
	private Button btnClose;
	private Button btnSize;
	private boolean _resize;
	
	public WidgetBar(Context context,WidgetHost widget)
	{
		super(context);
		init(context,widget);
	}
	
	private void init(Context context,WidgetHost widget)
	{
		inflate(context, R.layout.widget_bar, this);
		_widget = widget;
		btnClose = (Button) findViewById(R.id.widget_bar_close);
		btnClose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WidgetManager.removeWidget(_widget);
			}
		});
		
		btnSize = (Button) findViewById(R.id.widget_bar_size);
		btnSize.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resize stays on for the life of this bar; nothing switches it back to moving.
				_resize = true;
				setBackgroundResource(R.drawable.component_shape_selected_transparency);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean evalResult = true;
		// The cast needs AbsoluteLayout params, which WidgetManager.createWidget gives every
		// widget it places.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) _widget.getLayoutParams();
    	
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Stops the pending exit so edit mode cannot end mid-drag, and records the touch start
			// used for move deltas.
			_widget.handler.removeCallbacks(_widget.mEditModeOff);
	        _widget._x= (int)ev.getX();
	        _widget._y = (int)ev.getY();
	        break;
		case MotionEvent.ACTION_MOVE:
			if (_resize)
			{
				boolean reposition = false;
				int x = (int) ev.getX();
				// 75 dp in pixels: a density of 2.75 gives 206.
				int min = (int) (DesktopActivity.activity.getResources().getDisplayMetrics().density * 75);
				if (x > min)
				{
					// Width follows the finger's x within the bar, so dragging to 300 px from its
					// left edge makes the widget 300 px wide.
					params.width = x;
					reposition = true;
				}
				
				int y = (int)ev.getY();
				if (y > min)
				{
					params.height = y;
					reposition = true;
				}
				if (reposition)
					_widget.setLayoutParams(params);
			}
			else
			{
				// New position is the old one plus the finger's offset from the touch start:
				// params.x 100, down at 30, now at 50, gives 120.
				int x = (params.x + (int)ev.getX()) - _widget._x,
					y = (params.y + (int)ev.getY()) - _widget._y;
				
				// An axis whose new value is out of range keeps its old value, so the widget stops
				// at the edge instead of jumping.
				if (x>-10 && x <= DesktopActivity.widgetLayout.getMeasuredWidth() - params.width)
					params.x = x;
				if (y>=0 && y <= DesktopActivity.widgetLayout.getMeasuredHeight() - Taskbar.taskbar.getTaskbarHeight() - btnClose.getLayoutParams().height)
					params.y = y;
				_widget.setLayoutParams(params);
			}
			break;
		case MotionEvent.ACTION_UP:
			_widget.handler.postDelayed(_widget.mEditModeOff, 10 * 1000); // 10 seconds
			if (_resize)
				new DbDesktop(DesktopActivity.activity).updateWidgetSize(_widget.getAppWidgetId(), params.width, params.height);
			else
				// Stores the position the widget shows, which the moves kept inside the limits.
		        new DbDesktop(DesktopActivity.activity).updateWidgetPosition(_widget.getAppWidgetId(), params.x, params.y);
			break;
		}
		// Always true, so the bar keeps receiving the move and up events of each gesture.
		return evalResult;
	}
}
