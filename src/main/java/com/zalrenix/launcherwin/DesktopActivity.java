/*
 * Hosts the launcher desktop and shares its main objects through static fields. onCreate loads the
 * first stored user's settings from the database, builds that user's folder tree on external
 * storage, inflates the layout and creates the taskbar, then delays the rest of the setup.
 * addWindow and removeWindow place each window either in the in-activity window layout or in the
 * system window manager, depending on whether the taskbar sits inside a ViewGroup. onPause may
 * start the on-top service and onResume stops it; when the taskbar is outside a ViewGroup,
 * onResume takes it out of the window manager and puts it back in the layout. Incoming share and
 * view intents are sent, after a delay, to the matching built-in program.
 */
package com.zalrenix.launcherwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.icon.DragDropManager;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.screenlocker.ScreenLocker;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.taskbar.TaskbarCalendar;
import com.zalrenix.launcherwin.component.widget.WidgetManager;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.notepad.Notepad;
import com.zalrenix.launcherwin.program.winad.WinAd;
import com.zalrenix.launcherwin.service.componentontop.ServiceComponentsOnTop;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;
import com.nativemob.client.NativeAPI;

import java.io.File;

public class DesktopActivity extends Activity
{
	/**
	 * Static handles set in onCreate and read by other components; they stay null until onCreate
	 * has run.
	 */
	public static RelativeLayout totalLayout;
	public static AbsoluteLayout windowLayout, widgetLayout;
	public static Desktop desktop;
	public static WindowManager windowManager;
	public static Taskbar taskbar;
	/**
	 * Created lazily by showLocker on first use and reused after that.
	 */
	public static ScreenLocker _locker;
	public static Point ScreenSize;
	
	/**
	 * Set first thing in onCreate; getSizeScreen and setUserNewName depend on it.
	 */
	public static DesktopActivity activity;
	
	/**
	 * onCreate replaces this default with the first username from the database; the name also
	 * picks the user's folder.
	 */
	private static String userLogged="user"; 
	public static String getUserLogged()
	{
		return userLogged;
	}
	/**
	 * Renames the user in the database and, only if that update succeeds, renames the user folder.
	 * Each of the characters | ? * < " : > + [ ] / ' in the new name becomes an underscore, so
	 * "a/b" gives folder "a_b". The database is closed on both outcomes.
	 */
	public static void setUserNewName(String name)
	{
		DbDesktop db = new DbDesktop(activity);
		if(db.updateUserName(userLogged, name))
		{
			File oldFolder = new File(FilesUtilities.PATH_USERFOLDER);
			String filename = name.replaceAll("[|?*<\":>+\\[\\]/']", "_");
			oldFolder.renameTo(new File(Environment.getExternalStorageDirectory(), "Windroid/Users/"+filename));
			userLogged = name;
			// Must come after userLogged is updated, because initialConfigurationsPath builds the
			// folder from it and resets PATH_USERFOLDER before the desktop re-points its icons.
			activity.initialConfigurationsPath();
			desktop.redefineIconWithDesktopPathChange();
		}
		db.close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes Arrays and Collections sorting use the legacy merge sort, which does not throw on
		// comparators that break the comparison contract the way TimSort can.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		DesktopActivity.activity = this;
		WidgetManager.widgetHost = new WidgetManager(getApplicationContext(), WidgetManager.WIDGET_HOSTID);
		WidgetManager.widgetHost.startListening();
		
		DbDesktop db = new DbDesktop(this);
		// The first stored username becomes the logged-in user; the taskbar values are loaded for
		// that user.
		DesktopActivity.userLogged = db.getUsernames().get(0);
		db.loadTaskbarValues(userLogged);
		db.defaultColorsValue();
		Window.primaryColor=db.getWindowsColor();
		Taskbar.colorBackground=db.getWindowsColor();
		ControlPanelPersonalization.colorFont=db.getFontColor();
		ScreenLocker.isEnabled=db.getLockerEnable();
		db.close();
		// Sets PATH_USERFOLDER for the user chosen above, so it has to run after userLogged is
		// assigned.
		initialConfigurationsPath();
		
		setContentView(R.layout.activity_desktop);
		NativeAPI.showAdaptiveInterstitial(this);
		
		DesktopActivity.windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DesktopActivity.totalLayout = (RelativeLayout)findViewById(R.id.desktop_total);
		DesktopActivity.windowLayout = (AbsoluteLayout)findViewById(R.id.desktop_windows);
		DesktopActivity.widgetLayout = (AbsoluteLayout)findViewById(R.id.desktop_widgets);
		DesktopActivity.desktop = (Desktop)findViewById(R.id.desktop_icons);
		
		// Works only because activity was assigned at the start of onCreate.
		DesktopActivity.ScreenSize = getSizeScreen();
		Icon.MEDIUM_HEIGHT=(int)this.getResources().getDimension(R.dimen.icon_medium_heigth);
		Icon.MEDIUM_WIDTH=(int)this.getResources().getDimension(R.dimen.icon_medium_width);
		
		// The taskbar must exist before the drag-drop manager registers it as a drop zone.
		this.createTaskbar();
		
		DragDropManager.newInstance(this);
		DragDropManager.getInstance().defineTaskbarDropZone(DesktopActivity.taskbar, DesktopActivity.taskbar.dropEvents);
		
		// Desktop init, taskbar autohide, the locker and intent handling wait 100 ms after
		// onCreate.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
	        public void run()
	        {
				DesktopActivity.this.delayOnCreate();
			}
		}, 100);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Widget updates are paused only while some widget is open; onResume mirrors this check.
		if(WidgetManager.widgetsOpenned.size()>0)
			WidgetManager.widgetHost.stopListening();
		ContextMenu.closeAllMenues();
		
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// With the screen on, a taskbar that is in a ViewGroup and marked on top gets its start
		// menu and calendar closed, and the on-top service is started. With the screen off, the
		// locker is shown instead if it is enabled.
		if(pm.isScreenOn())
		{
			if(taskbar.getParent() instanceof ViewGroup && Taskbar.onTop)
			{
				if(Taskbar.isTaskbarStartVisible())
					taskbar.closeTaskbarStart();
				if(TaskbarCalendar.singleton!=null)
					TaskbarCalendar.singleton.close();
				startService(new Intent(this, ServiceComponentsOnTop.class));
			}
		}
		else 
		{
			if(ScreenLocker.isEnabled==true)
				this.showLocker();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Window.rotateAllWindows();
		Taskbar.rotateTaskbar();
		Desktop.rotateIcons();
		// Refreshed only after windows, taskbar and icons have been rotated.
		DesktopActivity.ScreenSize = getSizeScreen();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(WidgetManager.widgetsOpenned.size()>0)
			WidgetManager.widgetHost.startListening();
		// After a 1 ms post, a taskbar outside any ViewGroup is treated as held by the window
		// manager. Every open window that is not minimised is minimised, the taskbar is removed
		// from the window manager, and delayOnResume re-attaches things one post later.
		new Handler().postDelayed(new Runnable()
		{
			@Override public void run()
			{
				DesktopActivity.windowManager = (WindowManager)DesktopActivity.this.getSystemService(Context.WINDOW_SERVICE);
				ContextMenu.closeAllMenues();
				if(!(taskbar.getParent() instanceof ViewGroup))
				{
					for(int i=0;i<Window.openedWindows.size();i++)
					{
						Window win = Window.openedWindows.get(i);
						if(win.isMinimized()==false)
							win.minimize(true);
					}
					try { windowManager.removeView(DesktopActivity.taskbar); } catch(Exception ex) { Log.e("DesktopActivity", "onResume/run: "+ex.getMessage()); }
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							delayOnResume();
						}
					}, 1);
				}
				WinAd.showAd();
			}
		},1);
		// Runs at once, while the re-attach above runs later on the handler.
		stopService(new Intent(this, ServiceComponentsOnTop.class));
	}
	
	/**
	 * Adds the taskbar back to totalLayout first, so addWindow then finds it in a ViewGroup and
	 * places windows in windowLayout. Each non-minimised window keeps the x, y, width and height
	 * from whichever layout params type it currently holds.
	 */
	private void delayOnResume()
	{
		runOnUiThread(new Runnable() 
		{
			@Override public void run() 
			{
				try { totalLayout.addView(taskbar, taskbar.getNewRelativeLayoutParams()); } catch(Exception ex) { Log.e("delayOnResume", ex.getMessage()); }
				for(int i=0; i<Window.openedWindows.size(); i++)
				{
					try
					{
						Window win = Window.openedWindows.get(i);
						if(win.isMinimized()==false)
						{
							if(win.getLayoutParams() instanceof AbsoluteLayout.LayoutParams)
							{
								AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)win.getLayoutParams();
								DesktopActivity.addWindow(win, params.x, params.y, params.width, params.height);
							}
							else
							{
								WindowManager.LayoutParams params = (WindowManager.LayoutParams)win.getLayoutParams();
								DesktopActivity.addWindow(win, params.x, params.y, params.width, params.height);
							}
						}
					}
					catch(Exception ex) { Log.e("DesktopActivity", "delayOnResume: "+ex.getMessage()); }
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() 
	{
		WidgetManager.widgetHost.stopListening();
		stopService(new Intent(this, ServiceComponentsOnTop.class));
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false keeps Back from the default Activity handling, which would finish the
		// desktop.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		if (resultCode == RESULT_OK)
		{
			// A picked widget is configured first; a configured one is created at 50, 50.
			if (requestCode == WidgetManager.WIDGET_REQUEST_PICK)
				WidgetManager.configureWidget(data);
			else if (requestCode == WidgetManager.WIDGET_REQUEST_CREATE)
				WidgetManager.createWidget(data, 50, 50);
		}
		else if (resultCode == RESULT_CANCELED && data != null)
		{
			// A cancelled result that carries a widget id frees that id from the host; -1 stands
			// for a missing extra.
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1)
				WidgetManager.widgetHost.deleteAppWidgetId(appWidgetId);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		analizeIntent(intent);
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier yields 0 when the
	 * resource is absent, so the result is then 0.
	 */
	public int getStatusBarHeight()
	{ 
	      int result = 0;
	      int resourceId = getResources().
	    		  getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0)
	          result = getResources().getDimensionPixelSize(resourceId);
	      return result;
	}
	
	/**
	 * Creates any missing folders among Users/<user>/Desktop and Users/<user>/AppData/Local under
	 * an app folder on external storage. The user name is sanitised the same way as in
	 * setUserNewName, and the user folder path is stored in PATH_USERFOLDER.
	 */
	private void initialConfigurationsPath()
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "Windroid");
		if(!folder.exists())
			folder.mkdirs();
		
		File subfile = new File(folder, "Users");
		if(!subfile.exists())
			subfile.mkdirs();

		subfile=new File(subfile,DesktopActivity.userLogged.replaceAll("[|?*<\":>+\\[\\]/']", "_"));
		if(!subfile.exists())
			subfile.mkdirs();
		FilesUtilities.PATH_USERFOLDER=subfile.getAbsolutePath();
		
		subfile=new File(subfile, "Desktop");
		if(!subfile.exists())
			subfile.mkdirs();
		
		// Starts again from the user folder rather than from Desktop, so AppData sits beside
		// Desktop.
		subfile=new File(FilesUtilities.PATH_USERFOLDER, "AppData");
		if(!subfile.exists())
			subfile.mkdirs();
		subfile=new File(subfile, "Local");
		if(!subfile.exists())
			subfile.mkdirs();
	}
	
	private void createTaskbar()
	{
		DesktopActivity.taskbar = new Taskbar(this);
		DesktopActivity.totalLayout.addView(DesktopActivity.taskbar, DesktopActivity.taskbar.getNewRelativeLayoutParams());
	}

	/**
	 * Desktop init, autohide and the locker run on the UI thread; intent analysis posts its own
	 * delayed handler.
	 */
	private void delayOnCreate()
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				DesktopActivity.desktop.init();
				if(Taskbar.autoHide) Taskbar.taskbar.startAutohide();
				if(ScreenLocker.isEnabled)
					DesktopActivity.this.showLocker();
			}
		});
		this.analizeIntent(this.getIntent());
		WinAd.showAd();
	}
	
	/**
	 * Uses Display.getSize on API 13 and newer, and the older getWidth and getHeight before that;
	 * both give the display size in pixels.
	 */
	@SuppressLint("NewApi")
	public static Point getSizeScreen()
	{
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			activity.getWindowManager().getDefaultDisplay().getSize(size);
		else
		{
			Display d = activity.getWindowManager().getDefaultDisplay();
		    size.x = d.getWidth();
		    size.y = d.getHeight();
		}
		return size;
	}
	
	/**
	 * Handles the intent 500 ms later, and only if it has a MIME type. SEND or SEND_MULTIPLE with
	 * text/plain opens Notepad with EXTRA_TEXT, and a shared image opens WindowImage with the data
	 * string. VIEW or EDIT with text/plain loads the data path into Notepad.
	 */
	private void analizeIntent(final Intent intent)
	{
		new Handler().postDelayed(new Runnable()
        {
			@Override public void run()
			{
				String action = intent.getAction();
			    String type = intent.getType();
			    if (type != null)
			    {
			        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action))
			        {
			            if ("text/plain".equals(type))
			            {
			                String txt = intent.getStringExtra(Intent.EXTRA_TEXT);
			                Notepad notepad = (Notepad)WinProgramInfo.executeApplication("Notepad", null);
			                notepad.setText(txt);
			                return;
			            }
			            else if (type.startsWith("image/"))
			            {
			                String path = intent.getDataString();
			                // Opens the image only when the intent carries data.
			                if(intent.getData()!=null)
			                    WinProgramInfo.executeApplication("WindowImage", new String[] {path});
			            }
			        }
                    else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action))
                    {
                        if("text/plain".equals(type))
                        {
                            String path =intent.getData().getPath();
                            Notepad notepad = (Notepad)WinProgramInfo.executeApplication("Notepad", null);
                            notepad.loadFile(path);
                            return;
                        }
                    }
                    // Reached by VIEW intents that are not text/plain and by SEND intents, which
                    // this check then skips. Images and audio-like types open by path; any other
                    // type opens its data string in IExplorer.
                    if (Intent.ACTION_VIEW.equals(action))
                    {
                        if (type.startsWith("image/"))
                        {
                            String path = intent.getData().getPath();
                            if(path!=null && path.length()>0)
                                WinProgramInfo.executeApplication("WindowImage", new String[] {path});
                        }
                        else if(type.startsWith("audio/") || type.startsWith("application/ogg") || type.startsWith("application/x-ogg") || type.startsWith("application/itunes"))
                        {
                            WinProgramInfo.executeApplication("MultimediaPlayer", new String[] {intent.getData().getPath()});
                        }
                        else
                        {
                            String url = intent.getDataString();
                            if(url!=null)
                                WinProgramInfo.executeApplication("IExplorer", new String[] {url});
                        }
                    }
			    }
			}
        }, 500);
	}
	
	/**
	 * Detaches the window from whichever host holds it, then attaches it with the given bounds. It
	 * goes to windowLayout while the taskbar is in a ViewGroup; otherwise it goes to the window
	 * manager with the window's own params, with x, y, width and height overwritten. Failures are
	 * only logged.
	 */
	public static void addWindow(Window window, int x, int y, int width, int height)
	{
		try
		{
			ViewParent parent = window.getParent();
			if(parent!=null)
			{
				if(parent instanceof AbsoluteLayout)
					((AbsoluteLayout)parent).removeView(window);
				else
					windowManager.removeView(window);
			}
			if(DesktopActivity.taskbar.getParent() instanceof ViewGroup)
				windowLayout.addView(window, new AbsoluteLayout.LayoutParams(width, height, x, y));
			else
			{
				WindowManager.LayoutParams params = window.getNewLayoutParamsWindowManager();
				params.x=x;
				params.y=y;
				params.width=width;
				params.height=height;
				windowManager.addView(window, params);
			}
		}
		catch(Exception ex) { Log.e("DesktopActivity", "addWindow: "+ex.getMessage()); }
	}
	
	/**
	 * Removes the window from its parent ViewGroup if it has one, otherwise from the window
	 * manager; each failure is logged rather than thrown.
	 */
	public static void removeWindow(Window window)
	{
		try
		{
			if(window.getParent() instanceof ViewGroup)
			{
				try { ((ViewGroup)window.getParent()).removeView(window); } catch(Exception e) { Log.e("removeWindow(1)",e.getMessage()); }
			}
			else
				try { windowManager.removeView(window); } catch(Exception e) { Log.e("removeWindow(2)",e.getMessage()); }
		}
        catch(Exception ex)
		{
		   Log.e("DesktopActivity", "removeWindow: "+ex.getMessage());
		}
	}

	/**
	 * The first call creates the locker and adds it to totalLayout above the existing children;
	 * later calls reuse it through show.
	 */
	public void showLocker()
	{
		if(DesktopActivity._locker==null)
		{
			DesktopActivity._locker = new ScreenLocker(this);
			DesktopActivity.totalLayout.addView(DesktopActivity._locker);
		}
		else
			DesktopActivity._locker.show();
	}
	
}
