package com.zalrenix.launcherwin.component.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;

/**
 * AppWidgetHostView that enters edit mode after a long press and shows a WidgetBar over itself.
 */
public class WidgetHost extends AppWidgetHostView implements IFocusable
{
	private WidgetBar _bar;
	
	/**
	 * Current horizontal position of touch event. Used for edit and move widget on Desktop.
	 */
	protected int _x;
	
	/**
	 * Current vertical position of touch event. Used for edit and move widget on Desktop.
	 */
	protected int _y;
	
	/**
	 * Handler used in edit mode ON/OFF.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * Call editModeOn.
	 */
	protected Runnable mEditModeOn = new Runnable()
    {
       public void run()
       {editModeOn();}
    };
	    
    /**
     * Call editModeOff
     */
    protected Runnable mEditModeOff = new Runnable()
    {
       public void run()
       {editModeOff();}
    };   
    
    /**
     * True while the widget is on edit mode.
     */
    protected boolean _editmode = false;
    
	public WidgetHost(Context context)
	{
		super(context);
	}
	
    @Override   
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
		// The end of a gesture cancels a pending edit mode here, because once no child takes the
		// touch, onInterceptTouchEvent no longer sees it.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
			handler.removeCallbacks(mEditModeOn);
		// In edit mode every touch goes to the bar, never to the widget's own views.
		return _editmode ? _bar.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	 } 

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!_editmode)
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				_x = (int) ev.getX();
				_y = (int) ev.getY();
				FocusManager.requestFocus(this);
				// Edit mode starts if the finger stays down past the long-press timeout. ACTION_UP
				// before that cancels it (in dispatchTouchEvent). Returning false lets the widget's
				// content still receive the touch.
				handler.postDelayed(mEditModeOn, ViewConfiguration.getLongPressTimeout());
			}
		}

		return false;
	}
	
	@Override
	public void focusGained()
	{
		FocusManager.requestFocus(this);
	}
	
	/*
     * Hide edit mode when the widget loses focus.
     */
	@Override
	public void focusLost()
	{
		// A null bar means edit mode is off, so there is nothing to remove.
		if (_bar != null)
			editModeOff();
	}
	
	private void editModeOn()
    {
		_editmode = true;
		// Leaves edit mode automatically after 10 seconds unless WidgetBar cancels this while
		// being touched.
		handler.postDelayed(mEditModeOff, 10 * 1000); // 10 seconds
		_bar = new WidgetBar(DesktopActivity.activity,this);
		addView(_bar);
    }
    
    private void editModeOff()
    {
    	// Drops a pending automatic exit, so it can't end a later edit session early.
    	handler.removeCallbacks(mEditModeOff);
    	_editmode = false;
    	removeView(_bar);
    	_bar = null;
    }
}
