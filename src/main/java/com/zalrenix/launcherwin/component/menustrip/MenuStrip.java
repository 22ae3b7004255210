package com.zalrenix.launcherwin.component.menustrip;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;

public class MenuStrip extends LinearLayout {

	public MenuStrip(Context context) {
		super(context);
		init();
	}

	public MenuStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MenuStrip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MenuStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init()
	{
		// A strip without an id from its layout gets one from the clock. The cast keeps only the
		// low 32 bits of the millisecond clock, so the id changes with each construction but
		// nothing here checks that it is unique.
		if (getId() == NO_ID)
			this.setId((int)System.currentTimeMillis());
		this.setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.rgb(230, 230, 230));
	}
	
	/* Añade un nuevo boton al menu */
	public void addButton(final String text, @Nullable final OnTouchListener listener)
	{
		// Buttons are built on DesktopActivity.activity rather than this strip's context, so that
		// field must be set before any button is added.
		TextView txt = new TextView(DesktopActivity.activity);
		txt.setText(text); // TODO: el string deberia de referenciarse desde un recurso para facilitar su traducción
				
		// A null listener is allowed; the button then has no touch handler.
		txt.setOnTouchListener(listener);
		txt.setBackgroundResource(R.drawable.component_selector);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		addView(txt, par);
	}
	
	/**
	 * Unlike the String variant, this one centres the text, pads it 7 px on each side and forces
	 * black text.
	 */
	public void addButton(final int textid, @Nullable final OnTouchListener listener)
	{
		TextView txt = new TextView(DesktopActivity.activity);
		txt.setText(textid);
		txt.setOnTouchListener(listener);
		txt.setBackgroundResource(R.drawable.component_selector);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(7, 0, 7, 0);
		txt.setTextColor(Color.BLACK);
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(txt, p);
	}
}
