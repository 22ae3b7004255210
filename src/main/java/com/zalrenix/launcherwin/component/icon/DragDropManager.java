/*
 * Drags an icon across the launcher. A semi-transparent copy of the icon follows the finger in a
 * popup, while the drop zone under it is tracked and told about enter, leave and drop.
 * startDragging draws the copy, shows it over the icon, and swaps the activity window's callback
 * for the internal one, keeping the old one. Each touch event then reaches that callback, which
 * moves the popup and calls checkDropZones; on release it dismisses the popup and restores the
 * saved callback. Zones are the taskbar, the desktop and any number of windows, each mapped to its
 * listener in one shared map.
 */
package com.zalrenix.launcherwin.component.icon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragDropManager {
	public interface DropZoneListener{
		public void OnDropped(View zoneDropped, Icon item, int posx, int posy);
		public void OnDragZoneEntered(View zoneDropped, Icon item, int posx, int posy);
		public void OnDragZoneLeft(View zoneDropped, Icon item, int posx, int posy);
		
	}
	/**
	 * Holds the single shared manager. It is null until newInstance is first called, and each
	 * later call replaces it.
	 */
	private static DragDropManager instance;
	private Icon item;
	private Activity mActivity;
	private Map<View, DropZoneListener> dropzonelisteners;
	private MotionEvent firstEvent;
	private PopupWindow popoup;
	public static void newInstance(Activity OwnerActivity){
		instance = new DragDropManager(OwnerActivity);
	}
	public static DragDropManager getInstance(){
		return instance;
	}
	
	private DragDropManager(Activity OwnerActivity){
		mActivity = OwnerActivity;
		dropzonelisteners = new HashMap<View, DropZoneListener>();
		_windowZones = new ArrayList<View>();
		rect = new Rect();
	}
	/*
	 * Drop zones utilities
	 */
	private Window.Callback callback = new Window.Callback(){

		// While this callback is installed, key, trackball, generic motion and menu calls stop
		// here and are not passed to the saved activity callback.
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			return false;
		}

		@Override
		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			return false;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			
			// Centres the popup on the finger: with rawX 300 and a popup 96 wide, posX is 252.
			// This top-left corner, not the raw touch point, is what checkDropZones tests against
			// zone bounds.
			int posX = (int) event.getRawX() - popoup.getWidth()/2;
			int posY = (int) event.getRawY() - popoup.getHeight()/2;
			checkDropZones(event, posX, posY);
			
			// Only move events reposition the popup, and -1 for width and height keeps its current
			// size.
			if(event.getAction()==MotionEvent.ACTION_MOVE){
				if(firstEvent==null){
					firstEvent = MotionEvent.obtain(event);
				}
				popoup.update(posX, posY ,-1,-1);
			}
			// This runs after checkDropZones has already delivered OnDropped for the release, then
			// hands input back to the callback saved by startDragging.
			if(event.getAction()==MotionEvent.ACTION_UP){
				popoup.dismiss();
				mActivity.getWindow().setCallback(callbackDefault);
			}
			
			return false;
		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent event) {
			return false;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onActionModeFinished(ActionMode mode) {
			
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onActionModeStarted(ActionMode mode) {
		}

		@Override
		public void onAttachedToWindow() {
		}

		@Override
		public void onContentChanged() {
		}

		@Override
		public boolean onCreatePanelMenu(int featureId, Menu menu) {
			return false;
		}

		@Override
		public View onCreatePanelView(int featureId) {
			return null;
		}

		@Override
		public void onDetachedFromWindow() {
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			return false;
		}

		@Override
		public boolean onMenuOpened(int featureId, Menu menu) {
			return false;
		}

		@Override
		public void onPanelClosed(int featureId, Menu menu) {
		}

		@Override
		public boolean onPreparePanel(int featureId, View v, Menu menu) {
			return false;
		}

		@Override
		public boolean onSearchRequested() {
			return false;
		}

		@Override
		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public ActionMode onWindowStartingActionMode(
				ActionMode.Callback callback) {
			return null;
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
			return null;
		}

		@Override
		public boolean onSearchRequested(SearchEvent searchEvent) {
			return false;
		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(
				AccessibilityEvent event) {
			return false;
		}
		
	};
	private Window.Callback callbackDefault;
	private List<View> _windowZones;
	private View _zoneToDrop;
	/**
	 * These take the desktop and taskbar views from DesktopActivity when the manager is built;
	 * defineDesktopDropZone and defineTaskbarDropZone replace them.
	 */
	private View _desktopZone = DesktopActivity.desktop;
	private View _taskbarZone = DesktopActivity.taskbar;
	private Rect rect;
	/**
	 * Views registered here must be component.window.Window instances, because checkDropZones
	 * casts each one to test whether it is minimized.
	 */
	public void addWindowDropZone(View winZone, DropZoneListener zonelistener){
		dropzonelisteners.put(winZone, zonelistener);
		_windowZones.add(winZone);
	}
	public void removeWindowDropZone(View winZone){
		_windowZones.remove(winZone);
		dropzonelisteners.remove(winZone);
	}
	/**
	 * Any view that can become the current zone needs a listener in the map, since checkDropZones
	 * calls the new zone's listener without a null check.
	 */
	public void defineTaskbarDropZone(View taskbarZone, DropZoneListener zonelistener){
		dropzonelisteners.put(taskbarZone, zonelistener);
		_taskbarZone = taskbarZone;
	}
	public void defineDesktopDropZone(View desktopZone, DropZoneListener zonelistener){
		dropzonelisteners.put(desktopZone, zonelistener);
		_desktopZone = desktopZone;
	}
	
	/**
	 * Picks the zone under the point in priority order: the taskbar first, then the topmost window
	 * that is not minimized, then the desktop. Listeners hear only changes of zone, plus a drop on
	 * release.
	 */
	private void checkDropZones(MotionEvent event, int posX, int posY){
		int[] location = new int[2];
		View newDrop = null;
		// The drawing rect is local to the view, so it is shifted by the view's window position
		// before the point test.
		_taskbarZone.getLocationInWindow(location);
		_taskbarZone.getDrawingRect(rect);
		rect.offset(location[0], location[1]);
		if(rect.contains(posX, posY)){
			newDrop = _taskbarZone;
		}
		else{
			//Busco en las ventanas cual es la que se encuentra mas arriba
			int lastZ = 0, to = _windowZones.size(), newZ;
			View win;
			for(int i=0;i<to;i++){
				win = _windowZones.get(i);
				if(((com.zalrenix.launcherwin.component.window.Window)win).isMinimized()){
					continue;
				}
				win.getLocationInWindow(location);
				win.getDrawingRect(rect);
				rect.offset(location[0], location[1]);
				if(rect.contains(posX, posY)){
					if(newDrop==null){
						newDrop = win;
						// A window's index in windowLayout is its stacking order, and a later
						// child is drawn on top. If windows at indices 1 and 3 both contain the
						// point, the one at index 3 wins.
						lastZ = DesktopActivity.windowLayout.indexOfChild(win);
					}
					else{
						newZ = DesktopActivity.windowLayout.indexOfChild(win);
						if(newZ > lastZ){
							newDrop = win;
							lastZ = newZ;
						}
					}
				}
				
			}
		}
		//Si no encontre ninguna ventana encima envio al desktop
		if(newDrop==null){
			newDrop = _desktopZone;
		}
		// On a change of zone, the old zone is told it was left (skipped if it has no listener)
		// before the new one is told it was entered.
		if(_zoneToDrop != newDrop){
			if (_zoneToDrop != null) {
				DropZoneListener anterior = dropzonelisteners.get(_zoneToDrop);
				if(anterior!=null){
					anterior.OnDragZoneLeft(_zoneToDrop, this.item, posX, posY);
				}
			}
			DropZoneListener nuevo = dropzonelisteners.get(newDrop);
			nuevo.OnDragZoneEntered(newDrop, this.item, posX, posY);
			_zoneToDrop = newDrop;
		}
		
		
		// The drop goes to the current zone, which the code above has just set, so it is never
		// null here.
		if(event.getAction()==MotionEvent.ACTION_UP){
			DropZoneListener zone = dropzonelisteners.get(_zoneToDrop);
			zone.OnDropped(_zoneToDrop, this.item, posX, posY);
			// The next drag starts with no zone, so its first zone gets an entered event.
			_zoneToDrop = null;
		}				
	}
	/**
	 * Must not be called again before a release ends the drag, because the second call would save
	 * the drag callback itself as the one to restore.
	 */
	public void startDragging(Icon item){
		this.item = item;
	    Rect rDest = item.getImagenRect();
	    Drawable image = item.getImage();
	    ImageView view = new ImageView(mActivity);
		view.measure(rDest.width(), rDest.height());
	    
	    Bitmap returnedBitmap;
	    // Without an image, the canvas falls back to 80x80 and the launcher icon is drawn
	    // stretched over it. With an image, the drawable is drawn at its own current bounds.
	    if(image!=null){
		    returnedBitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);	    	
	    }
	    else{
	    	returnedBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
	    }
	    Canvas canvas = new Canvas(returnedBitmap);
	    try{
	    	Drawable drw = item.getImage();
	    	if(drw == null){
	    		drw = mActivity.getResources().getDrawable(R.mipmap.ic_launcher);
	    		drw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    	}
	    	drw.draw(canvas);
	    }
	    catch(Exception ex){
	    	Log.e("DragDropManager", "startDragging: " + ex.getMessage());
	    }
	    if(item.hasShortcutImage()){
	    	Bitmap shortcut = BitmapFactory.decodeResource(item.getResources(), R.drawable.other_shortcut);
	    	Rect s = item.getShortcutRect();
	    	// The shortcut badge sits in the bottom-left corner of the canvas. With a canvas 96 tall
	    	// and a badge 24x24, d is (0,72,24,96).
	    	Rect d = new Rect(0, canvas.getHeight()-s.height(), s.width(), canvas.getHeight());
	    	canvas.drawBitmap(shortcut, s, d, new Paint());
	    }
	    // The composed bitmap is scaled with filtering to the icon's image rect, and alpha 150 of
	    // 255 leaves the copy about 59% opaque.
	    BitmapDrawable conTransparencia = new BitmapDrawable(item.getResources(), Bitmap.createScaledBitmap(returnedBitmap, rDest.width(), rDest.height(), true));
	    conTransparencia.setAlpha(150);
		view.setBackgroundDrawable(conTransparencia);
		
		popoup = new PopupWindow(view, rDest.width(), rDest.height());
		popoup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int[] location = new int[2];
		// The popup opens at the icon's position in the window, so the copy starts exactly over
		// the icon until the first move recentres it.
		item.getLocationInWindow(location);
		popoup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1]);
		
		// The current callback is saved before the swap. In the other order, the saved value would
		// be the drag callback, and the release could not restore the activity.
		callbackDefault = mActivity.getWindow().getCallback();
		mActivity.getWindow().setCallback(callback);
	}
}
