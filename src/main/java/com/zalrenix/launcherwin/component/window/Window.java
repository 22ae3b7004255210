/*
 * Draggable, resizable desktop window frame with a title bar, icon, close, maximize and minimize
 * buttons and a content area. It can sit inside an AbsoluteLayout or be added directly to the
 * WindowManager as a system overlay. Most geometry methods branch on which host holds the window:
 * they read AbsoluteLayout or WindowManager params and apply changes with setLayoutParams or
 * updateViewLayout. Each instance joins the static openedWindows list when built and is removed
 * from it by close. The static primaryColor paints the focused window, and the focus callbacks
 * turn unfocused ones light gray. Two windows can be paired modally: the one with a modal father
 * sends its touches and focus to that father, and closing either end undoes the pairing.
 */
package com.zalrenix.launcherwin.component.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.icon.DragDropManager;
import com.zalrenix.launcherwin.component.menustrip.MenuStrip;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;

import java.util.ArrayList;
import java.util.List;

public class Window extends RelativeLayout implements IFocusable {

    /**
     * Background colour of the focused window; init and focusGained apply it, and
     * changeColorOfAllWindows replaces it.
     */
    public static int primaryColor = Color.BLUE;
    /**
     * Every constructed window, added in init and removed in close; the rotate and font-colour
     * helpers walk this list.
     */
    public static List<Window> openedWindows = new ArrayList<>();

    /**
     * Read by the AbsoluteLayout touch listener to allow edge resizing; init sets it true.
     */
    private boolean _issizeable;
    private TextView _txttitle;
    private ImageView _imvicon;
    private Button _btnmaximize;
    private Button _btnclose;
    private Button _btnminimize;
    /**
     * Content area; the touch listener measures its top, right and bottom edges to tell title-bar
     * drags from edge resizes.
     */
    protected RelativeLayout _layoutapp;
    /**
     * Root of the inflated layout, where addMenuStrip inserts menus.
     */
    private RelativeLayout _total;
    /**
     * Lower bounds for touch resizing, loaded from dimension resources in init.
     */
    private int _minwidth;
    private int _minheight;
    /**
     * Bounds saved by maximize and put back by maximizeRestore; rotateAllWindows swaps them along
     * with the live params.
     */
    private int _lastX;
    private int _lastY;
    private int _width;
    private int _height;
    private DialogResult _dialogresult;
    /**
     * A window with a modal father is blocked and sends its touches and focus to that father; the
     * father keeps the link back in its modal child.
     */
    private Window _modalFather;
    private Window _modalChild;
    private OnWindowClose _onClose;
    /**
     * Set while a drop zone is registered, so close only unregisters one that exists.
     */
    private boolean _haveDropEvent;

    /**
     * Swaps x with y and width with height for every open window, as after a screen rotation. For
     * example, a window at (100, 40) sized 300x200 ends up at (40, 100) sized 200x300. The layout
     * kind is chosen from the first window's params alone and then applied to all of them.
     */
    public static void rotateAllWindows() {
        if(openedWindows.size() > 0) {
            if(openedWindows.get(0).getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
                for (Window win : openedWindows) {
                    // The saved restore bounds are swapped too. A failure on one window is
                    // swallowed so the others are still rotated.
                    try {
                        int aux = win._lastX;
                        win._lastX = win._lastY;
                        win._lastY = aux;
                        aux = win._width;
                        win._width = win._height;
                        win._height = aux;

                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) win.getLayoutParams();
                        aux = params.x;
                        params.x = params.y;
                        params.y = aux;
                        aux = params.width;
                        params.width = params.height;
                        params.height = aux;

                        win.setLayoutParams(params);
                    } catch (Exception ex) {
                        //Blank
                    }
                }
            } else {
                for (Window win : openedWindows) {
                    try {
                        int aux = win._lastX;
                        win._lastX = win._lastY;
                        win._lastY = aux;
                        aux = win._width;
                        win._width = win._height;
                        win._height = aux;

                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) win.getLayoutParams();
                        aux = params.x;
                        params.x = params.y;
                        params.y = aux;
                        aux = params.width;
                        params.width = params.height;
                        params.height = aux;

                        // updateViewLayout pushes the edited params to the WindowManager, which
                        // holds the overlay's geometry.
                        DesktopActivity.windowManager.updateViewLayout(win, params);
                    } catch (Exception ex) {
                        Log.e("Window", "rotateAllWindows: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Stores the new colour but repaints only the focused window; the others stay gray until
     * focusGained applies it when they next gain focus.
     */
    public static void changeColorOfAllWindows(int color) {
        primaryColor = color;
        if (FocusManager.getFocused() instanceof Window) {
            ((Window) FocusManager.getFocused()).changeColor(primaryColor);
        }
    }

    /**
     * Recolours the title text of every open window; init gives new windows the personalization
     * font colour instead.
     */
    public static void changeColorFontOfAllWindows(int color) {
        for(Window win : openedWindows) {
            win._txttitle.setTextColor(color);
        }
    }

    public Button getButtonClose() {
        return _btnclose;
    }

    public Button getButtonMaximize() {
        return _btnmaximize;
    }

    public Button getButtonMinimize() {
        return _btnminimize;
    }

    public TextView getTextViewTitle() {
        return _txttitle;
    }

    public Drawable getIcon() {
        return _imvicon.getDrawable();
    }

    public void setIcon(Drawable icon) {
        _imvicon.setImageDrawable(icon);
    }

    public void setIcon(int drawableid) {
        _imvicon.setImageResource(drawableid);
    }

    public RelativeLayout getApplicationLayout() {
        return _layoutapp;
    }

    public DialogResult getDialogResult() {
        return _dialogresult;
    }

    public void setDialogResult(DialogResult dialogresult) {
        _dialogresult = dialogresult;
    }

    public void setSizeable(boolean isSizeable){
        _issizeable = isSizeable;
    }

    public boolean getSizeable() {
        return _issizeable;
    }

    public int getMinimumWidth() {
        return _minwidth;
    }

    public void setMinimumWidth(int value) {
        _minwidth = value;
    }

    public int getMinimumHeight() {
        return _minheight;
    }

    public void setMinimumHeight(int value) {
        _minheight = value;
    }

    public @Nullable Window getModalFather() {
        return _modalFather;
    }

    public @Nullable Window getModalChild() {
        return _modalChild;
    }

    public void setOnCloseEvent(OnWindowClose action) {
        _onClose = action;
    }

    /**
     * Registers this window as a drop target with the drag-and-drop manager and records that, so
     * close can undo it.
     */
    public void setDropEvent(DragDropManager.DropZoneListener dropEvents) {
        DragDropManager.getInstance().addWindowDropZone(this, dropEvents);
        _haveDropEvent = true;
    }

    public void removeDropEvent() {
        DragDropManager.getInstance().removeWindowDropZone(this);
        _haveDropEvent = false;
    }

    public Window(Context context) {
        super(context);
        init();
    }

    public Window(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Window(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared setup for all three constructors. It registers the window, inflates the frame into
     * itself, wires the title-bar buttons and applies colours, then asks the focus manager to
     * focus it as a new window.
     */
    private void init(){
        openedWindows.add(this);
        _issizeable = true;
        inflate(getContext(), R.layout.window_form,this);

        _total = (RelativeLayout) findViewById(R.id.layoutTotal);
        _btnclose = (Button) findViewById(R.id.btnclose);
        _btnmaximize = (Button) findViewById(R.id.btnmaximize);
        _btnminimize = (Button) findViewById(R.id.btnminimize);
        _txttitle = (TextView) findViewById(R.id.txttitle);
        _imvicon = (ImageView) findViewById(R.id.imvicon);
        _layoutapp = (RelativeLayout) findViewById(R.id.layoutApp);

        _btnclose.setOnClickListener(new OnClickButtonsListener());
        _btnmaximize.setOnClickListener(new OnClickButtonsListener());
        _btnminimize.setOnClickListener(new OnClickButtonsListener());
        _txttitle.setTextColor(ControlPanelPersonalization.colorFont);
        _minwidth = (int) getResources().getDimension(R.dimen.window_minimum_width);
        _minheight = (int) getResources().getDimension(R.dimen.window_minimum_heigth);

        changeColor(primaryColor);
        // Requested last, once the views and colours exist.
        FocusManager.requestNewWindowsFocus(this);
    }

    /**
     * Installs the touch listener matching the host. An AbsoluteLayout parent gets the drag and
     * resize listener; any other parent, as when the window is added to the WindowManager, gets
     * the overlay one. Errors from either step are ignored.
     */
    @Override
    protected void onAttachedToWindow() {
        try{
            super.onAttachedToWindow();
        } catch (Exception ex) {
            //Blank
        }

        try {
        if(getParent() instanceof AbsoluteLayout) {
            setOnTouchListener(new WindowOnTouchListenerAbsoluteLayout());
        }
        else{
            setOnTouchListener(new WindowOnTouchListenerWindowManager());
        }}
        catch(Exception ex){
            //Blank
        }
    }

    /**
     * Runs before any child sees a touch. An unblocked window takes focus and returns false, so
     * its buttons and content still get the event. A window with a modal father hands focus to the
     * father and returns true, keeping the gesture from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnvalue = false;
        if(_modalFather == null) {
            FocusManager.requestFocus(this);
            onTouchEvent(ev);
        }
        else {
            FocusManager.requestFocus(_modalFather);
            returnvalue = true;
        }
        return returnvalue;
    }

    /**
     * Consuming every event keeps the gesture on this window, so touches on it do not reach views
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Unfocused windows are painted light gray.
     */
    @Override
    public void focusLost() {
        changeColor(Color.LTGRAY);
    }

    /**
     * A blocked window passes focus to its modal father instead of taking it.
     */
    @Override
    public void focusGained() {
        if(_modalFather == null) {
            changeColor(primaryColor);

            // A parent that is not a ViewGroup means the window was added to the WindowManager,
            // where bringToFront cannot reorder it, so it is removed and re-added along with the
            // taskbar instead.
            if (getParent() != null && !(getParent() instanceof ViewGroup)) {
                DesktopActivity.windowManager.removeView(this);
                DesktopActivity.windowManager.removeView(Taskbar.taskbar);
                final Window window = this;
                // Re-adding is posted a millisecond later, and the window is added before the
                // taskbar so the taskbar goes in last. Each add is guarded on its own, so one
                // failure does not skip the other.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DesktopActivity.windowManager.addView(window, getLayoutParams());
                        } catch (Exception ex) {
                            Log.e("Window", "focusGained(1): " + ex.getMessage());
                        }
                        try {
                            DesktopActivity.windowManager.addView(Taskbar.taskbar, Taskbar.taskbar.getLayoutParams());
                        } catch (Exception ex) {
                            Log.e("Window", "focusGained(2): " + ex.getMessage());
                        }
                    }
                }, 1);
            } else {
                bringToFront();
            }
        }
        else {
            FocusManager.requestFocus(_modalFather);
        }
    }

    /**
     * Saves the current bounds for maximizeRestore, then fills the host from its top-left corner.
     * In an AbsoluteLayout that is the parent's measured size, less the taskbar height unless the
     * taskbar auto-hides. As an overlay it is the screen less the status bar and, unless
     * onTopAutoHide is set, less the taskbar. For example, a 1080x1920 screen with a 60-pixel
     * status bar and a 100-pixel taskbar gives 1080x1760. A detached window is left unchanged.
     */
    public void maximize() {
        try {
            if (getParent() instanceof AbsoluteLayout) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
                _lastX = params.x;
                _lastY = params.y;
                _width = params.width;
                _height = params.height;

                View father = ((View) getParent());

                params.x = 0;
                params.y = 0;
                params.width = father.getMeasuredWidth();
                params.height = father.getMeasuredHeight();

                if(!Taskbar.autoHide)
                    params.height -= Taskbar.taskbar.getTaskbarHeight();

                // A short fade from half opacity marks the resize.
                Animation anim = new AlphaAnimation(0.5f, 1f);
                anim.setDuration(100);
                startAnimation(anim);

                setLayoutParams(params);
            } else if(getParent() != null) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                _lastX = params.x;
                _lastY = params.y;
                _width = params.width;
                _height = params.height;

                params.x = 0;
                params.y = 0;
                params.width = DesktopActivity.ScreenSize.x;
                params.height = DesktopActivity.ScreenSize.y - DesktopActivity.activity.getStatusBarHeight();

                if(!Taskbar.onTopAutoHide)
                    params.height -= Taskbar.taskbar.getTaskbarHeight();

                DesktopActivity.windowManager.updateViewLayout(this, params);
            }
        } catch (Exception ex) {
            Log.e("Window", "maximize: " + ex.getMessage());
        }
    }

    /**
     * Puts back the bounds last saved by maximize or swapped by rotateAllWindows. Until maximize
     * has run they are all 0, so the window moves to the origin with zero size.
     */
    public void maximizeRestore() {
        try {
            if (getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
                params.x = _lastX;
                params.y = _lastY;
                params.width = _width;
                params.height = _height;

                Animation anim = new AlphaAnimation(0.5f, 1f);
                anim.setDuration(100);
                startAnimation(anim);

                setLayoutParams(params);
            } else {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                params.x = _lastX;
                params.y = _lastY;
                params.width = _width;
                params.height = _height;

                DesktopActivity.windowManager.updateViewLayout(this, params);
            }
        } catch (Exception ex) {
            Log.e("Window", "maximizeRestore: " + ex.getMessage());
        }
    }

    /**
     * Takes the window off the desktop through DesktopActivity and drops its focus; focus is
     * removed even when the removal throws.
     */
    public void minimize(boolean animation) {
        try {
            DesktopActivity.removeWindow(this);
        } catch (Exception ex){
            Log.d("Window", "minimize: " + ex.getMessage());
        }

        FocusManager.removeFocus(this);
    }

    /**
     * Re-adds the window to the desktop at the position and size kept in its last layout params.
     * It can slide the window up while fading it in over 200 ms, then focuses it. Any failure is
     * logged and skips the focus request.
     */
    public void minimizeRestore(boolean animation) {
        try {
            if (getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) getLayoutParams();
                DesktopActivity.addWindow(this, param.x, param.y, param.width, param.height);
            } else {
                WindowManager.LayoutParams param = (WindowManager.LayoutParams) getLayoutParams();
                DesktopActivity.addWindow(this, param.x, param.y, param.width, param.height);
            }

            if (animation) {
                Animation slideUp = AnimationUtils.loadAnimation(DesktopActivity.activity, R.anim.slide_up);
                Animation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(200);

                AnimationSet animacion = new AnimationSet(DesktopActivity.activity, null);
                animacion.addAnimation(slideUp);
                animacion.addAnimation(anim);

                startAnimation(animacion);
            }

            FocusManager.requestFocus(this);
        } catch (Exception ex) {
            Log.e("Window", "minimizeRestore: " + ex.getMessage());
        }
    }

    /**
     * A window counts as minimized whenever it has no parent, which includes a closed window or
     * one never added.
     */
    public boolean isMinimized() {
        return (getParent() == null);
    }

    /**
     * Judges maximized by height alone, against the height maximize would set; width and position
     * are not checked. For example, with a 1920-pixel screen, a 60-pixel status bar and a visible
     * 100-pixel taskbar, an overlay counts only at height 1760. Any exception, such as the null
     * parent of a minimized window in the AbsoluteLayout branch, yields false.
     */
    public boolean isMaximized() {
        boolean returnvalue = true;
        try {
            if(getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
                View v = ((View) getParent());
                int heightLayout = v.getMeasuredHeight();
                if (!Taskbar.autoHide)
                    heightLayout -= Taskbar.taskbar.getTaskbarHeight();
                if (heightLayout != getLayoutParams().height)
                    returnvalue = false;
            } else {
                if(Taskbar.onTopAutoHide) {
                    if (DesktopActivity.ScreenSize.y - DesktopActivity.activity.getStatusBarHeight() != getLayoutParams().height)
                        returnvalue = false;
                } else {
                    if (DesktopActivity.ScreenSize.y - Taskbar.taskbar.getTaskbarHeight() - DesktopActivity.activity.getStatusBarHeight() != getLayoutParams().height)
                        returnvalue = false;
                }
            }
        } catch (Exception ex) {
            Log.e("Window", "isMaximized: " + ex.getMessage());
            returnvalue = false;
        }
        return returnvalue;
    }

    /**
     * Detaches the window from its host, then tears down in order: child views, the openedWindows
     * entry, the taskbar icon, any drop zone and its focus. After that it calls the close callback
     * and releases any window it blocks. If detaching throws, the method returns early and none of
     * that cleanup happens. A minimized window is not detached again.
     */
    public void close() {
        try {
            if (!isMinimized()) {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.getParent()).removeView(this);
                } else {
                    DesktopActivity.windowManager.removeView(this);
                }
            }
        } catch (Exception ex) {
            Log.e("Window", "close: " + ex.getMessage());
            return;
        }
        this.removeAllViews();
        openedWindows.remove(this);
        Taskbar.taskbar.removeWindowIcon(this);
        if(_haveDropEvent)
            removeDropEvent();
        FocusManager.removeFocus(this);
        if(_onClose != null)
            _onClose.onClose(this);
        // This window was blocking its modal child, so the child's link is cleared and the child
        // gets focus.
        if(_modalChild != null) {
            _modalChild._modalFather = null;
            FocusManager.requestFocus(_modalChild);
            _modalChild = null;
        }

        // Closing a blocked window unlinks it from its modal father, so the father's close does
        // not focus it, and also closes that father, except when it is a Msgbox or FilePicker.
        if(_modalFather != null)
            _modalFather._modalChild = null;
        if(_modalFather != null && !(_modalFather instanceof Msgbox || _modalFather instanceof FilePicker)) {
            _modalFather.close(); //All modal windows would close at the same time
        }
    }

    /**
     * Restores a minimized window with animation, or just focuses an open one.
     */
    public void show() {
        if(isMinimized())
            minimizeRestore(true);
        else
            FocusManager.requestFocus(this);
    }

    /**
     * Makes the given window blocked by this one: its touches and focus are redirected here until
     * either window closes.
     */
    public void setModalTo(Window child) {
        child._modalFather = this;
        _modalChild = child;
    }

    public void hideButtons() {
        _btnclose.setVisibility(View.GONE);
        _btnmaximize.setVisibility(View.GONE);
        _btnminimize.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        _txttitle.setText(title);
    }

    public void setTitle(int id) {
        _txttitle.setText(id);
    }

    public String getTitle() {
        return _txttitle.getText().toString();
    }

    /**
     * Builds overlay params for adding the window through the WindowManager as a system alert; the
     * top-left gravity makes x and y offsets from the screen's top-left corner.
     */
    public WindowManager.LayoutParams getNewLayoutParamsWindowManager(){
        WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //If not added, the rest of the screen can't be touched
                PixelFormat.TRANSLUCENT);
        myParams.gravity = Gravity.TOP | Gravity.LEFT;
        return  myParams;
    }

    /**
     * Fresh overlay params that keep the window's current size and position, whether it sits in an
     * AbsoluteLayout or already in the WindowManager. A window with no params yet gets 150x150 at
     * the origin.
     */
    public WindowManager.LayoutParams recreateWindowManagerLayoutParams(){
        WindowManager.LayoutParams myParams = getNewLayoutParamsWindowManager();

        ViewGroup.LayoutParams actualParams = getLayoutParams();
        if(actualParams != null) {
            myParams.width = actualParams.width;
            myParams.height = actualParams.height;
            if(actualParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams aux = (WindowManager.LayoutParams) actualParams;
                myParams.x = aux.x;
                myParams.y = aux.y;
            } else if(actualParams instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams aux = (AbsoluteLayout.LayoutParams) actualParams;
                myParams.x = aux.x;
                myParams.y = aux.y;
            }
        }
        else {
            myParams.height = 150;
            myParams.width = 150;
            myParams.y = 0;
            myParams.x = 0;
        }

        return myParams;
    }

    /**
     * Sets the frame view's background colour, which focus changes toggle between the primary
     * colour and light gray.
     */
    public void changeColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Places the menu under the title across the content area's width and moves the content area
     * below it. The menu needs a view id for that BELOW rule to take effect.
     */
    public void addMenuStrip(@NonNull MenuStrip menu) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.BELOW, _txttitle.getId());
        param.addRule(RelativeLayout.ALIGN_LEFT, _layoutapp.getId());
        param.addRule(RelativeLayout.ALIGN_RIGHT, _layoutapp.getId());
        _total.addView(menu, param);

        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) _layoutapp.getLayoutParams();
        param1.addRule(RelativeLayout.BELOW, menu.getId());
        _layoutapp.setLayoutParams(param1);
    }

    /**
     * Screen y of the content area's top edge, the second entry of getLocationOnScreen's result.
     */
    public int getMenuStripTop() {
        int[] aux = new int[2];
        _layoutapp.getLocationOnScreen(aux);
        return aux[1];
    }

    /**
     * One handler class serves all three title-bar buttons by dispatching on the clicked view's
     * id; maximize toggles according to isMaximized.
     */
    protected final class OnClickButtonsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnclose:
                    close();
                    break;
                case R.id.btnmaximize:
                    if (isMaximized())
                        maximizeRestore();
                    else
                        maximize();
                    break;
                case R.id.btnminimize:
                    minimize(true);
                    break;
            }
        }
    }
}
