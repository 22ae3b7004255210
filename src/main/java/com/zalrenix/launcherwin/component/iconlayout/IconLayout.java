/*
 * Scrollable grid of icons whose positions snap to cells of Icon.MEDIUM_WIDTH by
 * Icon.MEDIUM_HEIGHT inside one AbsoluteLayout. addIcon steps in fill order, row by row or column
 * by column, to the first free cell; MoveIcon pushes displaced icons along that same order, and
 * onSizeChanged re-packs all icons in child order when auto-align is on. loadPath creates one icon
 * per accepted file and fills in its label and image from a background task. Each added icon's
 * events are wrapped so a press first focuses that icon and this layout. The static
 * focusedIconLayout lets at most one layout hold focus, and a touch listener reports long presses
 * and clears icon focus on release.
 */
package com.zalrenix.launcherwin.component.iconlayout;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zalrenix.launcherwin.component.EventOnLongClick;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconEvents;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.icon.S_Icon_Data;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class IconLayout extends ScrollView implements IFocusable {
    /**
     * Grid container holding the icons; every child must be an Icon, because onSizeChanged casts
     * each one without checking.
     */
    protected AbsoluteLayout _total;
    private boolean _autoalign; //Alineacion automatica
    private boolean _horizontalFill; //True = desplaza hacia abajo al añadir nuevo icono. False = desplaza hacia la derecha
    private boolean _limitated; //Todos los iconos tienen que estar dentro del layout sin conflictos
    /**
     * Icon last pressed in this layout; kept through focusLost so focusGained can restore it, and
     * cleared by a release that reaches the layout's touch listener.
     */
    private Icon _iconFocused;

    /**
     * Shared by every IconLayout, so at most one is focused at a time; setFocus notifies the one
     * being replaced.
     */
    public static IconLayout focusedIconLayout;
    /**
     * Fired on release after a press held past the long-press timeout; null disables it.
     */
    public EventOnLongClick onLongClick;

    /**
     * Notifies the previously focused layout only when the target changes, and passing null just
     * clears focus. That layout's focusLost nulls the static field, which the assignment below
     * then overwrites.
     */
    public static void setFocus(@Nullable IconLayout _iconLayout) {
        if (focusedIconLayout != _iconLayout) {
            if (focusedIconLayout!=null) focusedIconLayout.focusLost();
        }
        focusedIconLayout = _iconLayout;
    }

    public boolean getAutoAlign() {
        return _autoalign;
    }
    public void setAutoAlign(boolean value) {
        _autoalign = value;
    }

    public boolean getHorizontalFill() {
        return _horizontalFill;
    }
    public void setHorizontalFill(boolean value) {
        _horizontalFill = value;
    }

    public boolean getLimitated() {
        return _limitated;
    }
    public void setLimitated(boolean value) {
        _limitated = value;
    }


    /**
     * Shared by all constructors: puts one AbsoluteLayout inside the scroll view, turns auto-align
     * on with row-wise fill and no bounds limit, and installs the touch listener.
     */
    private void init() {
        setScrollbarFadingEnabled(false);

        _total=new AbsoluteLayout(getContext());
        addView(_total, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        _autoalign=true;
        _horizontalFill =false;
        _limitated=false;

        setOnTouchListener(new IconLayoutOnTouch());
    }

    public IconLayout(Context context) {
        super(context);
        init();
    }

    public IconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Icon getFocusedIcon() {
        return _iconFocused;
    }

    /**
     * Clears only the icons inside the grid container; the container itself stays as the scroll
     * view's single child.
     */
    public void removeAllViews() {
        _total.removeAllViews();
    }

    /**
     * With auto-align, the point snaps to a cell and any icon already there is pushed to the next
     * cell, which may push another, and so on; a push past the bottom or right edge restarts at
     * the origin. Returns true only when some icon was displaced. Without auto-align the raw point
     * is used and the result is false.
     */
    public boolean MoveIcon(Icon icon, int x, int y) {
        Boolean result=false;
        AbsoluteLayout.LayoutParams params=(AbsoluteLayout.LayoutParams) icon.getLayoutParams();

        Boolean lugarOcupado=false;

        if (_autoalign) {
            Point p=GetAlignPosition(x, y, Icon.MEDIUM_WIDTH, Icon.MEDIUM_HEIGHT);
            // Compares against the laid-out position, so dropping an icon back onto its own cell
            // changes nothing and returns false.
            if (icon.getLeft()!=p.x || icon.getTop()!=p.y) {
                // Looked up before the moved icon's params change, so the match is an icon already
                // sitting in the target cell.
                Icon iconoOcupado=IsOccupied(p.x, p.y);

                lugarOcupado=iconoOcupado!=null;

                params.x = p.x;
                params.y = p.y;
                icon.setLayoutParams(params);

                AbsoluteLayout.LayoutParams param;
                while (iconoOcupado!=null) {
                    lugarOcupado=true;

                    Icon aux=iconoOcupado;
                    p=GetNextPosition(iconoOcupado.getLeft(), iconoOcupado.getTop(), Icon.MEDIUM_WIDTH, Icon.MEDIUM_HEIGHT);
                    if (p.x+Icon.MEDIUM_WIDTH>getWidth() || p.y+Icon.MEDIUM_HEIGHT>getHeight()) {
                        p.x=0; p.y=0;
                    }
                    // Found before aux moves, so the icon already in aux's new cell becomes the
                    // next one to push.
                    iconoOcupado=IsOccupied(p.x, p.y);

                    param=(AbsoluteLayout.LayoutParams) aux.getLayoutParams();
                    param.x=p.x; param.y=p.y;
                    aux.setLayoutParams(param);
                }
            }
            result=lugarOcupado;
        } else {
            params.x = x;
            params.y = y;
            icon.setLayoutParams(params);
        }

        return result;
    }

    /**
     * Starts the search at the origin, so the icon lands in the first free cell reached in fill
     * order.
     */
    public void addIcon(final Icon _icon) {
        addIcon(_icon, 0, 0);
    }

    /**
     * Snaps (x, y) to a cell, then steps from each occupant to the next cell until one is free,
     * adds the icon there at cell size, wraps its events and scrolls to the end. The icon must
     * already carry its IconEvents, since the wrapper forwards to them without a null check.
     */
    public void addIcon(final Icon _icon, int x, int y) {
        int layoutWidth=getWidth(), layoutHeight=getHeight();
        // Set once the walk returns to the starting cell; from then on edge wrapping stops, so on
        // a full grid the walk continues beyond the layout instead of cycling over the same cells.
        boolean segundaIterada = false;

        Point start = GetAlignPosition(x, y, Icon.MEDIUM_WIDTH, Icon.MEDIUM_HEIGHT);
        Icon iconoOcupado = IsOccupied(start.x, start.y);

        Point laststart = new Point(start);
        while (iconoOcupado != null) {
            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) iconoOcupado.getLayoutParams();
            start = GetNextPosition(param.x, param.y, Icon.MEDIUM_WIDTH, Icon.MEDIUM_HEIGHT);

            if (_limitated && !segundaIterada) {
                if (start.x + Icon.MEDIUM_WIDTH > layoutWidth || start.y + Icon.MEDIUM_HEIGHT > layoutHeight) {
                    start.y = 0; start.x = 0;
                }
            }

            if (laststart.equals(start)) segundaIterada = true;

            iconoOcupado = IsOccupied(start.x, start.y);
        }

        AbsoluteLayout.LayoutParams paramtotal = new AbsoluteLayout.LayoutParams(Icon.MEDIUM_WIDTH, Icon.MEDIUM_HEIGHT, start.x, start.y);
        _total.addView(_icon, paramtotal);

        // Captured before replacement so the wrapper below can forward every callback to the
        // caller's handler.
        final IconEvents originalEvent = _icon.getIconEvents();
        final IconLayout layout = this;

        // Only IconDown adds behaviour: it makes this layout the focused one and moves icon focus
        // here before forwarding; all other callbacks pass straight through.
        IconEvents newEvent = new IconEvents() {
            @Override
            public void IconDown(Icon icon, MotionEvent e) {
                setFocus(layout);
                // Skipped when the same icon is pressed again, so focusGained is not repeated.
                if (_iconFocused != icon) {
                    if (_iconFocused != null) _iconFocused.focusLost();
                    _iconFocused = icon;
                    icon.focusGained();
                }

                originalEvent.IconDown(icon, e);
            }

            @Override
            public void IconUp(Icon icon, MotionEvent e) {
                originalEvent.IconUp(icon, e);
            }

            @Override
            public void IconClick(Icon icon, MotionEvent e) {
                originalEvent.IconClick(icon, e);
            }

            @Override
            public void IconLongClick(Icon icon, MotionEvent e) {
                originalEvent.IconLongClick(icon, e);
            }

            @Override
            public void IconDoubleClick(Icon icon, MotionEvent e) {
                originalEvent.IconDoubleClick(icon, e);
            }

            @Override
            public void IconStartDrag(Icon icon, MotionEvent e) {
                originalEvent.IconStartDrag(icon, e);
            }

            @Override
            public void IconRenamed(Icon icon, String oldText, String newText) {
                originalEvent.IconRenamed(icon, oldText, newText);
            }

            @Override
            public void IconRemove(Icon icon) {
                originalEvent.IconRemove(icon);
            }
        };

        _icon.setIconEvents(newEvent);

        // Queued rather than run now, so the scroll happens after this call returns and the new
        // child can be accounted for.
        post(new Runnable() {
            public void run() {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Fills in an icon's label and image off the UI thread; loadPath starts one task per file.
     */
    private class LoaderIconData extends AsyncTask<Void, Void, S_Icon_Data> {
        private final File _file;
        private final Icon _icon;

        public LoaderIconData(File file, Icon icon) {
            _file=file;
            _icon=icon;
        }

        @Override
        protected S_Icon_Data doInBackground(Void... params) {
            Icon.loadIconIntention(_icon, _file);
            S_Icon_Data s=new S_Icon_Data();
            s.drawable = Icon.getIconImage(_icon);
            if (_icon.isShortcut()) {
                // For shortcuts the label is the file's second line minus its first seven
                // characters; a missing line, a line that is too short or a read error all fall
                // back to the file name.
                try (BufferedReader br = new BufferedReader(new FileReader(_file))) {
                    br.readLine();
                    s.label = br.readLine().substring(7);
                } catch (Exception e) { s.label = _file.getName(); }
            } else {
                s.label = _file.getName();
            }
            return s;
        }

        /**
         * Runs on the UI thread, which is why the view changes happen here and not in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(S_Icon_Data result){
            _icon.setLabel(result.label);
            _icon.setImage(result.drawable);

            if (_icon.isShortcut()) {
                _icon.addShortcutImage();
            }
        }
    }

    /**
     * A null or empty list adds nothing. With filterexts set, only files whose lower-cased name
     * ends in one of the entries are kept, so the entries should be lower case. Directories are
     * always added, and so is every file when filterexts is null.
     */
    public void loadPath(File[] filelist, IconEvents _iconEvents, @Nullable String[] filterexts) {
        if (filelist!=null && filelist.length>0) {
            for(File file : filelist) {
                Boolean goToLoad=false;
                if (filterexts!=null && file.isFile()) {
                    for(String fil : filterexts) {
                        if (file.getName().toLowerCase().endsWith(fil)) {
                            goToLoad = true;
                            break;
                        }
                    }
                } else goToLoad=true;

                if (goToLoad) {
                    Icon _icon = new Icon(getContext(), IconTypeView.ICON_MEDIUM);

                    // Started before the icon is placed, so the icon appears at once and gets its
                    // label and image when the task finishes.
                    LoaderIconData loader = new LoaderIconData(file, _icon);
                    loader.execute();

                    // Set before addIcon, which captures these events inside its focus-handling
                    // wrapper.
                    _icon.setIconEvents(_iconEvents);
                    addIcon(_icon);
                }
            }
        }
    }

    /**
     * With auto-align on, re-runs the reflow at the current size so the remaining icons close the
     * gap.
     */
    public void removeIcon(Icon _icon) {
        _total.removeView(_icon);
        if (_autoalign) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    /**
     * A press starts a timer that marks the gesture as long once the system long-press timeout
     * passes, and the release then reports it. Returning false lets the scroll view handle the
     * same events normally.
     */
    final class IconLayoutOnTouch implements OnTouchListener {
        final Handler handler=new Handler();
        private boolean isLongClick;
        private long lastClick = 0;

        Runnable mLongPressed = new Runnable() {
            public void run() {
                isLongClick=true;
                // Stops ancestors from intercepting the rest of this gesture once it counts as a
                // long press.
                requestDisallowInterceptTouchEvent(true);
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action==MotionEvent.ACTION_DOWN) {
                // Reset on each press so an earlier long press does not carry over.
                isLongClick=false;

                handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
            }

            if (action==MotionEvent.ACTION_UP) {
                IconLayout iconOriginator=((IconLayout) v);
                // A release clears icon focus, but only when this layout is the focused one.
                if (IconLayout.focusedIconLayout==iconOriginator && _iconFocused!=null) {
                    _iconFocused.focusLost();
                    _iconFocused=null;
                }

                // Cancels the timer when the press ended before the timeout, so no long press is
                // recorded.
                handler.removeCallbacks(mLongPressed);

                // The listener fires on release, not at the moment the timeout expires.
                if (isLongClick) {
                    EventOnLongClick evento=((IconLayout)v).onLongClick;
                    if (evento!=null) evento.onLongClick(event);
                }
            }

            return false;
        }
    }

    /**
     * Snaps a point to the top-left of its cell by integer division, then moves a cell that would
     * cross the right or bottom edge back by one cell. For example, with 100-wide cells in a
     * 350-wide layout, px=320 gives 300, and since 300+100>350 the result is 200.
     */
    private Point GetAlignPosition(int px, int py, int width, int height) {
        int posX=px/width;
        int posY=py/height;

        posX=posX*width;
        posY=posY*height;

        if (posX+width>getWidth()) {
            posX-=width; //Se sale por la derecha
        } else if (posX+width>getWidth() && (width/2)+posX<px) {
            posX+=width;
        }

        if (posY+height>getHeight()) {
            posY-=height; //Se sale por abajo
        } else if (posY+height>getHeight() && (height/2)+posY<py) {
            posY+=height;
        }

        return new Point(posX, posY);
    }

    /**
     * Compares stored layout params, not drawn positions, so moves that are not yet laid out are
     * still seen; the first match wins.
     */
    @Nullable
    private Icon IsOccupied(int x, int y) {
        int c=_total.getChildCount();
        for (int i=0; i<c; i++) {
            View _view=_total.getChildAt(i);
            if (_view instanceof Icon) {
                Icon _icon=(Icon) _view;
                AbsoluteLayout.LayoutParams params=(AbsoluteLayout.LayoutParams) _icon.getLayoutParams();
                if (params.x==x && params.y==y) return _icon;
            }
        }
        return null;
    }

    /**
     * Steps one cell in fill order. When _horizontalFill is set it moves down a column and wraps
     * to the top of the next one; otherwise it moves right along a row and wraps to the start of
     * the next. For example, with row fill, 100-wide cells and a 350-wide layout, x=200 would step
     * to 300, but 300+100>350 wraps it to x=0 one row lower. The wrapped axis is not
     * bounds-checked, so results can lie past the bottom or right edge.
     */
    private Point GetNextPosition(int currentx, int currenty, int width, int height) {
        Point p;
        if (_horizontalFill) {
            p=new Point(currentx, currenty+height);
            if (p.y+height>getHeight()) {
                p.y=0;
                p.x+=width;
            }
        } else {
            p = new Point(currentx + width, currenty);
            if (p.x+width>getWidth()) {
                p.x=0;
                p.y+=height; //Si te sales del ancho, pasas a la siguiente linea
            }
        }

        return p;
    }

    /**
     * Re-packs every icon into consecutive cells in child order, ignoring where each one was,
     * using the new size w and h; the old size is unused. The work runs 10 ms later through a new
     * Handler on the current thread.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_autoalign) {
                    int c = _total.getChildCount();
                    if (c > 0) {
                        int px = 0, py = 0;
                        int x = 0, y = 0;
                        for (int i = 0; i < c; i++) {
                            Icon ic = (Icon) _total.getChildAt(i);
                            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ic.getLayoutParams();

                            // Fills columns or rows, in the order addIcon uses.
                            if (_horizontalFill) {
                                py += Icon.MEDIUM_HEIGHT;
                                if (py <= h) {
                                    x = px;
                                    y = py - Icon.MEDIUM_HEIGHT;
                                } else {
                                    // Overflowing the column height starts a new column at the
                                    // top; py is then set to one cell so the next icon goes just
                                    // below this one.
                                    py = 0;
                                    px += Icon.MEDIUM_WIDTH;
                                    x = px;
                                    y = py;
                                    py = Icon.MEDIUM_HEIGHT;
                                }
                            } else {
                                // For example, with w=350 and 100-wide cells, px becomes 100, 200
                                // and 300 for the first three icons, placing them at x=0, 100 and
                                // 200. The fourth makes px 400>350, so it starts the next row at
                                // x=0 and px restarts at 100.
                                px += Icon.MEDIUM_WIDTH;
                                if (px <= w) {
                                    x = px - Icon.MEDIUM_WIDTH;
                                    y = py;
                                } else {
                                    px = 0;
                                    py += Icon.MEDIUM_HEIGHT;
                                    x = px;
                                    y = py;
                                    px = Icon.MEDIUM_WIDTH;
                                }
                            }

                            params.x = x;
                            params.y = y;
                            ic.setLayoutParams(params);
                        }
                    }
                }
            }
        }, 10);
    }

    /**
     * Restores the remembered icon's focus, then claims layout focus, which notifies the
     * previously focused layout.
     */
    @Override
    public void focusGained() {
        if (_iconFocused!=null) _iconFocused.focusGained();
        setFocus(this);
    }

    /**
     * Tells the icon it lost focus but keeps _iconFocused so a later focusGained can restore it.
     * The static field is cleared directly rather than through setFocus, so no other layout is
     * notified.
     */
    @Override
    public void focusLost() {
        if (_iconFocused!=null) _iconFocused.focusLost();
        focusedIconLayout=null;
    }
}
