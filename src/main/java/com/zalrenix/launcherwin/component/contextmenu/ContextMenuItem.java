/*
 * One row of a ContextMenu, inflated with an icon and a text label. It intercepts every touch
 * aimed at its children, so the row as a whole receives the click. A click runs the optional
 * action, then closes the enclosing ContextMenu, found two parents up: the menu's vertical
 * LinearLayout, then the ContextMenu overlay. setEnabled also recolors the label black or gray.
 */
package com.zalrenix.launcherwin.component.contextmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.R;

public class ContextMenuItem extends LinearLayout {

    private ImageView _icon;
    private TextView _text;

    private IContextMenuItemAction _action;

    public void setIcon(Drawable d) {
        _icon.setImageDrawable(d);
    }

    /**
     * Unlike the Drawable overload, a resource id sets the image view's background, not its image
     * content.
     */
    public void setIcon(@DrawableRes int id) {
        _icon.setBackgroundResource(id);
    }

    public void setText(String text) {
        _text.setText(text);
    }

    public void setText(@StringRes int id) {
        _text.setText(id);
    }

    public void setAction(IContextMenuItemAction action) {
        _action = action;
    }

    public ContextMenuItem(Context context) {
        super(context);
        init();
    }

    public ContextMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        inflate(getContext(), R.layout.contextmenuitem, this);

        _icon = (ImageView) findViewById(R.id.contextmenuitem_image);
        _text = (TextView) findViewById(R.id.contextmenuitem_text);

        // Asks ancestors not to intercept this row's touch stream.
        requestDisallowInterceptTouchEvent(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action runs before the menu closes; with no action set the click only closes
                // the menu.
                if (_action != null) {
                    _action.ContextMenuItemClick((ContextMenuItem) v);
                }

                // Only an item placed directly in a ContextMenu's list layout finds the menu here;
                // elsewhere nothing is closed.
                ViewParent p = v.getParent();

                if (p != null) {
                    ViewParent menu = p.getParent();

                    if (menu instanceof ContextMenu) {
                        ((ContextMenu) menu).close();
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning true routes touches on the icon or text to this row, so the row's click
        // listener fires wherever the row is tapped.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        _text.setEnabled(enabled);

        // Overrides any text color from the layout each time the enabled state is set.
        if (enabled)
            _text.setTextColor(Color.BLACK);
        else
            _text.setTextColor(Color.GRAY);
    }
}
