/*
 * Shows the start menu: a panel listing the launcher's own programs or the device's installed
 * launcher apps, with the logged-in user's name and picture. init inflates the layout, wires the
 * listeners and fills the list with the internal programs. A button swaps between the two lists,
 * and the installed apps get their labels and images later from background tasks. Clicking an
 * icon, starting to drag one, clicking the user area or clicking the taskbarstart_total view all
 * go through close(), which hides the menu and clears Taskbar._taskbarstart.
 */
package com.zalrenix.launcherwin.component.taskbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconAdapter;
import com.zalrenix.launcherwin.component.icon.IconEvents;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.icon.S_Icon_Data;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelUserAccount;

import java.util.ArrayList;
import java.util.List;

class TaskbarStart extends RelativeLayout
{
	RelativeLayout _all;
	RelativeLayout _total;
	private Button _btnallapps;
	private ListView _programs;
	private TextView _username;
	private ImageView _userpick;
	/**
	 * Shared by every icon in either list, so a click always closes the menu before the icon's
	 * execute() runs; starting a drag also closes it, and the other events are ignored.
	 */
	private IconEvents _iconEvents = new IconEvents()
	{
		@Override
		public void IconDown(Icon sender, MotionEvent ev)
		{}
		@Override
		public void IconUp(Icon sender, MotionEvent ev)
		{}
		@Override
		public void IconClick(Icon sender, MotionEvent ev)
		{
			close();
			sender.execute();
		}
		@Override
		public void IconLongClick(Icon sender, MotionEvent ev)
		{}
		@Override
		public void IconDoubleClick(Icon sender, MotionEvent ev)
		{}
		@Override
		public void IconStartDrag(Icon sender, MotionEvent ev)
		{close();}
		@Override
		public void IconRenamed(Icon sender, String oNombreAntiguo, String oNombreNuevo)
		{}
		@Override
		public void IconRemove(Icon sender)
		{}
	};
	
	 public RelativeLayout getTotal()
	 {return _total;}
	 public ListView getListViewPrograms()
	 {return _programs;}

	
	public TaskbarStart(Context context)
	{
		super(context);
		init();
	}

	public TaskbarStart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TaskbarStart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// The internal list is loaded last, so the menu always opens on the launcher's own
		// programs, which the all-apps toggle below relies on.
		inflate(getContext(), R.layout.taskbar_start, this);
		_total = (RelativeLayout) findViewById(R.id.taskbarstart_total);
		_total.setOnClickListener(new OnClickTaskbarStartTotalListener());
		
		_all = (RelativeLayout)findViewById(R.id.taskbar_all);
		_btnallapps = (Button) findViewById(R.id.taskbarstart_allapps);
		_btnallapps.setOnClickListener(new OnClickListener()
		{
			// Toggle state kept inside the listener; it starts true because init has just loaded
			// the internal list, and each click swaps the list and the button label.
			private boolean _showingInternal = true;
			@Override
			public void onClick(View arg0)
			{
				if (_showingInternal)
				{
					loadExternalApps(DesktopActivity.activity);
					_btnallapps.setText(R.string.back);
					_showingInternal = false;
				}
				else
				{
					loadInternalApps();
					_btnallapps.setText(R.string.taskbar_btnallapps);
					_showingInternal = true;
				}
			}
		});
		_btnallapps.setTextColor(ControlPanelPersonalization.colorFont);
		_programs = (ListView) findViewById(R.id.taskbarstart_programs);
		_username = (TextView) findViewById(R.id.taskbarstart_username);
		_userpick = (ImageView) findViewById(R.id.taskbarstart_userpic);
		
		findViewById(R.id.taskbar_all).setBackgroundColor(Taskbar.colorBackground);
		_username.setTextColor(ControlPanelPersonalization.colorFont);
		_username.setText(DesktopActivity.getUserLogged());
		_username.setOnClickListener(new OnClickUser());
		// With no saved picture, the default image is set as the background rather than as the
		// image bitmap.
		Bitmap pick = ControlPanelUserAccount.loadUserPick();
		if (pick != null)
            _userpick.setImageBitmap(pick);
        else
        	_userpick.setBackgroundResource(R.drawable.userdefault_image);
		_userpick.setOnClickListener(new OnClickUser());
		
		loadInternalApps();
	}
	
	 /**
     * Close the START MENU.
     */
	public void close()
	{
		// Autohide is restarted and an open calendar popup is closed before the menu detaches
		// itself.
		Taskbar.taskbar.startAutohide();
		if (TaskbarCalendar.singleton != null)
			TaskbarCalendar.singleton.close();
		removeAllViews();
		// The menu can be shown either as a child of a ViewGroup or as its own window added
		// through the window manager, whose parent is not a ViewGroup; a failed window removal is
		// only logged, so close() still clears the reference.
		if (this.getParent() instanceof ViewGroup)
			((ViewGroup)this.getParent()).removeView(this);
		else if (this.getParent() != null)
		{
			try
			{
				DesktopActivity.windowManager.removeView(this);
			}
			catch (Exception ex)
			{
				Log.e("TaskbarStart","close: " + ex.getMessage());
			}
		}
		
		// Done in every case, including when the view had no parent.
		Taskbar._taskbarstart = null;
	}
	
	/***
	 * Get new WindowManager params for run the START MENU.
	 */
	public WindowManager.LayoutParams getNewWindowManagerLayoutParams()
	{
		WindowManager.LayoutParams myParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT makes an overlay window, and FLAG_NOT_TOUCH_MODAL lets touches outside
        // its bounds reach the windows behind.
        myParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        myParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        myParams.format = PixelFormat.TRANSLUCENT;
        myParams.gravity = Gravity.TOP | Gravity.LEFT;

		return (myParams);
	}

	public LayoutParams getNewRelativeLayoutParams()
	{
		// Wraps its content and sits on the bottom edge of a parent RelativeLayout.
		LayoutParams rLParams = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return (rLParams);
	}
	
	private final class OnClickTaskbarStartTotalListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			close();
		}
	}
	
	 /**
     * Executes when click on USER NAME or USER PICTURE. A window is open to control USER ACCOUNT settings.
     */
	private final class OnClickUser implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			close();
			// Opens the users page of the control panel in WinExplorer after the menu has closed.
			WinProgramInfo.executeApplication("WinExplorer", new String[] {"sp|controlpanel/users"});
		}
	}
	
	/**
	 * Every app from the MAIN/LAUNCHER query gets an Icon right away, and the adapter is set
	 * before any label or image exists; one LoaderIconData task per app fills them in later, so a
	 * list of 40 apps starts 40 tasks.
	 */
	private void loadExternalApps(Context context)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> lstApps = pm.queryIntentActivities(mainIntent, 0);
        ArrayList<Icon> icons = new ArrayList<Icon>();
    	
        for (int i=0;i<lstApps.size();i++)
        {
        	Icon icon = new Icon(context,IconTypeView.ICON_LIST);
        	icon.setIconEvents(_iconEvents);
        	icon.setLabelColor(ControlPanelPersonalization.colorFont);
        	new LoaderIconData(lstApps.get(i), icon, pm).execute();
        	
        	icons.add(icon);
        }
        
    	IconAdapter adapter = new IconAdapter(context, R.layout.icon_list, icons);
		_programs.setAdapter(adapter);
    }
	
	private void loadInternalApps()
	{
        // Events and font colour are set on the returned icons again on every load.
        ArrayList<Icon> icons = WinProgramInfo.getAllProgramsIcon(IconTypeView.ICON_LIST);
        for (Icon icon : icons)
        {
        	icon.setIconEvents(_iconEvents);
        	icon.setLabelColor(ControlPanelPersonalization.colorFont);
        }
        IconAdapter adapter = new IconAdapter(DesktopActivity.activity, R.layout.icon_list, icons);
		_programs.setAdapter(adapter);
	}
	
    private class LoaderIconData extends AsyncTask<Void, Void, S_Icon_Data>
    {
    	private final ResolveInfo _app;
    	private final Icon _icon;
    	private final PackageManager _pm;
    	
    	public LoaderIconData(ResolveInfo app, Icon icon,PackageManager pm)
    	{
    		_app = app;
    		_icon = icon;
    		_pm = pm;
    	}
		@Override
		protected S_Icon_Data doInBackground(Void... params)
		{
	    	// Only the loading runs on the background thread; the label and image are applied to
	    	// the Icon in onPostExecute, on the UI thread.
	    	Icon.loadIconIntention(_icon, "", _app);
	    	S_Icon_Data s = new S_Icon_Data();
	    	s.drawable = _app.loadIcon(_pm);
	    	s.label = _app.loadLabel(_pm).toString();
	        return s;
		}
		
		@Override
		protected void onPostExecute(S_Icon_Data result)
		{
			_icon.setLabel(result.label);
			_icon.setImage(result.drawable);
		}
    }
}
