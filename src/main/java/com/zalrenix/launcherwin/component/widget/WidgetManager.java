package com.zalrenix.launcherwin.component.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;

import java.util.ArrayList;

/**
 * Widget host for the desktop. onCreateView returns WidgetHost, which makes the cast in
 * createWidget hold.
 */
public class WidgetManager extends AppWidgetHost
{
	/**
	 * Host id under which the system keeps this launcher's widget ids. Changing it separates the
	 * host from ids allocated before.
	 */
	public static final int WIDGET_HOSTID = 130392;
	/**
	 * Request codes for startActivityForResult. The activity's result handling must use the same
	 * values.
	 */
	public static final int WIDGET_REQUEST_PICK = 0;
	public static final int WIDGET_REQUEST_CREATE = 5;
	public static WidgetManager widgetHost;
	public static final ArrayList<WidgetHost> widgetsOpenned = new ArrayList<WidgetHost>();
    
	/**
	 * Open intent that select a given widget. 
	 */
    public static void openWidgetSelector()
	{
    	// The id is allocated before picking. The picker binds the chosen provider to it.
    	int appWidgetId = widgetHost.allocateAppWidgetId();
		
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Add the widget providers that we want to include
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        // Empty lists, so only installed providers are offered.
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        // Add the custom data we want to include
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
        DesktopActivity.activity.startActivityForResult(pickIntent, WIDGET_REQUEST_PICK);
	}
    
    /*** Check if select a widget need configure. Open configure or open the widget.
	 */
	public static void configureWidget(Intent data)
	{
		// Expects the picker's result to carry a bound widget id. The default is -1 when the extra
		// is absent.
		int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(DesktopActivity.activity).getAppWidgetInfo(appWidgetId);
		// A provider with a configuration activity is placed only after that activity returns with
		// WIDGET_REQUEST_CREATE. Others go straight to 50,50.
		if (appWidgetInfo.configure != null)
		{
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(appWidgetInfo.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			DesktopActivity.activity.startActivityForResult(intent, WIDGET_REQUEST_CREATE);
		}
		else
			createWidget(data, 50, 50);
	}
	
	/**
	 * Open the specified widget
	 * @param data Widget information
	 * @param left Horizontal position where put the widget
	 * @param top Vertical position where put the widget
	 */
	public static void createWidget(Intent data, int left, int top)
	{
		int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(DesktopActivity.activity).getAppWidgetInfo(appWidgetId);
		
		float scale = DesktopActivity.activity.getResources().getDisplayMetrics().density;
		// Height is at least 75dp. With minHeight 40 and density 2, max(40, 150) gives 150. Width
		// stays at the provider's minWidth.
		int height = Math.max(appWidgetInfo.minHeight, (int)(75 * scale));
		createWidget(appWidgetId, left, top, appWidgetInfo.minWidth, height);
		// The view is created first, then the database row is stored with the same size and
		// position.
		new DbDesktop(DesktopActivity.activity).addWidget(appWidgetId, left, top, appWidgetInfo.minWidth, height);
	}
	
	/**
	 * Create the specified widget and place it on the desktop. 
	 * @param widgetID Identifier of the component that is being used. 
	 * @param left Horizontal position where put the widget
	 * @param top Vertical position where put the widget
	 * @param width Width of the widget
	 * @param height Height of the widget
	 */
	public static void createWidget(int widgetID, int left, int top, int width, int height)
	{
		AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(DesktopActivity.activity).getAppWidgetInfo(widgetID);
		WidgetHost hostView = (WidgetHost) widgetHost.createView(DesktopActivity.activity, widgetID, appWidgetInfo);
		hostView.setAppWidget(widgetID, appWidgetInfo);
		// widgetLayout is an AbsoluteLayout, so position and size both travel in the layout
		// params.
		DesktopActivity.widgetLayout.addView(hostView, new AbsoluteLayout.LayoutParams(width, height, left, top));
		widgetsOpenned.add(hostView);
	}
	
	/**
	 * Removes a given widget from the desktop. 
	 * @param w Widget reference to remove.
	 */
	public static void removeWidget(WidgetHost w)
	{
		// Removed from the database, the open list and the layout before the id is released from
		// the host.
		new DbDesktop(DesktopActivity.activity).deleteWidget(w.getAppWidgetId());
		widgetsOpenned.remove(w);
		DesktopActivity.widgetLayout.removeView(w);
       widgetHost.deleteAppWidgetId(w.getAppWidgetId());
	}
	
	public WidgetManager(Context context, int hostId)
	{
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) 
	{return new WidgetHost(context);}
}
