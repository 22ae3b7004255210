/*
 * Full-screen lock layer that sits over the desktop, swallows all touches and shows the date, the
 * logged user's name and picture under a draggable cover. Dragging the cover up past a threshold
 * slides it away and either opens the password field or unlocks at once when no password is
 * stored. Typed text is checked against DbDesktop once it reaches the stored length, and a match
 * fades the layer out, removes it from DesktopActivity.totalLayout and clears
 * DesktopActivity._locker. show() makes an existing instance ready again by restoring the cover
 * and rereading the password state.
 */
package com.zalrenix.launcherwin.component.screenlocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelUserAccount;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/* Pantalla de bloqueo */

public class ScreenLocker extends RelativeLayout implements View.OnTouchListener {
	
	public static boolean isEnabled = false; // esta el bloqueo de pantalla activo o no?
	
	private TextView _date, _username;
	private ImageView _userimage;
	private RelativeLayout _cover;
	private EditText _password;
	
	/**
	 * Stored password length, read from DbDesktop in init and again in show(); it stays 0 when no
	 * password is stored.
	 */
	private int _passwordlenght = 0;
	/**
	 * Finger y at ACTION_DOWN, in the cover's coordinates; each move adds the distance from it to
	 * the cover's top margin.
	 */
	private int _y; // para animacion
	
	/* Intenta cargar el fondo seleccionado, en caso de error devuelve NULL */
	@Nullable
	public static Bitmap loadLockerPick()
	{
		// Null means no picture, and callers fall back to the built-in lockscreen drawable.
		Bitmap bitmap = null;
		try {
			File path = new File(FilesUtilities.PATH_USERFOLDER, "AppData/Local/locker.png");
			if (path.exists())
			{
				Point size = DesktopActivity.getSizeScreen();
				// The picture is scaled to a square whose side is the larger screen dimension, so
				// a 720x1280 screen gives a 1280x1280 bitmap whatever the orientation.
				int s = Math.max(size.x, size.y);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(path.getAbsolutePath(), bmOptions);
				bitmap = Bitmap.createScaledBitmap(bitmap, s, s, true);
			}
		} catch (Exception e) {
		}
		
		return bitmap;
	}
	
	public ScreenLocker(Context context)
	{
		super(context);
		init(context);
	}
	
	public ScreenLocker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public ScreenLocker(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Context context)
	{
		// Inflates into this view, which is why the findViewById calls below find the layout's
		// children.
		inflate(getContext(), R.layout.screenlocker, this);
		
		setBackgroundColor(Window.primaryColor);
		
		// Returning true on every touch keeps events from reaching the desktop underneath.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // consume los toques para que se bloquee de verdad
			}
		});
		
		_date = (TextView)findViewById(R.id.locker_date);
		_userimage = (ImageView)findViewById(R.id.locker_userimage);
		_username = (TextView)findViewById(R.id.locker_username);
		_password = (EditText)findViewById(R.id.locker_password);
		_cover = (RelativeLayout)findViewById(R.id.locker_cover);

		Date date = new Date();
		// Day and month names follow the device's default locale.
		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d");
		_date.setText(format.format(date));
		_username.setText(DesktopActivity.getUserLogged());

		Bitmap pick = ControlPanelUserAccount.loadUserPick();
		if (pick != null)
			_userimage.setImageBitmap(pick);
		else
			_userimage.setBackgroundResource(R.drawable.userdefault_image);
		
		_cover.setOnTouchListener(this);
		
		// intenta cargar el fondo seleccionado como pantalla de bloqueo
		pick = loadLockerPick();
		if (pick != null) {
			// If building the drawable throws, the built-in lockscreen drawable is used as in the
			// no-picture case.
			try {
				_cover.setBackgroundDrawable(new BitmapDrawable(pick));
			} catch (Exception e) {
				_cover.setBackgroundResource(R.drawable.lockscreen);
			}
		}
		else
		{
			_cover.setBackgroundResource(R.drawable.lockscreen);
		}

		// Without a stored password the field is hidden, which later makes onCoverRemoved unlock
		// directly.
		DbDesktop db = new DbDesktop(context);
		if (db.hasLockerPassword())
		{
			_passwordlenght = db.getLockerPasswordLenght();
		}
		else
			_password.setVisibility(View.INVISIBLE);
		db.close();
		
		_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check runs only when the typed length equals the stored length, so one
				// database lookup is made per full-length entry and longer text is never checked
				// until it is shortened back.
				if (_passwordlenght == _password.getText().length()) // una vez llegado a un nivel igual a la longitud del password mira si es valido
				{
					DbDesktop db = new DbDesktop(getContext());
					
					if (db.verifyLockerPassword(_password.getText().toString()))
						unlock();
					db.close();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// p is the cover's own params object, changed in place and reapplied with setLayoutParams.
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)_cover.getLayoutParams();
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			_y = (int)event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// On a first move from rest, pressing at y=500 and moving to y=300 gives pos 0+300-500
			// = -200, lifting the cover 200 px; a positive pos is ignored so the cover never drops
			// below its rest position.
			int pos = p.topMargin + (int)event.getY() - _y;
			if (pos <= 0)
			{
				p.topMargin = pos;
				p.bottomMargin = -pos;
				_cover.setLayoutParams(p);
			}
			break;
		case MotionEvent.ACTION_UP:
			Point size = DesktopActivity.getSizeScreen();
			// controla hasta donde debe de desaparecer la cortina para mostrarse el como desbloquear
			if (p.bottomMargin > size.y * .35)
			{
				// Slides the cover up by a full screen height, then hides it so it stays gone
				// after the animation.
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -size.y);
				anim.setDuration(300);
				_cover.startAnimation(anim);
				_cover.setVisibility(View.INVISIBLE);
				onCoverRemoved();
			}
			else
			{
				// Too short a drag: the cover animates down by its current lift and its margins
				// are reset to 0 when the animation ends.
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, p.bottomMargin);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						_cover.clearAnimation();
						p.bottomMargin = 0;
						p.topMargin = 0;
						_cover.setLayoutParams(p);
					}
				});
				_cover.startAnimation(anim);
			}
			break;
		}
		return true;
	}

	/* Muestra la pantalla de bloqueo */
	public void show()
	{
		// The cover's rest margins are restored only when it was hidden, so a visible cover keeps
		// its place.
		if (_cover.getVisibility() != VISIBLE)
		{
			final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)_cover.getLayoutParams();
			p.bottomMargin = 0;
			p.topMargin = 0;
			_cover.setLayoutParams(p);
			
			_cover.setVisibility(VISIBLE);
		}
		
		DbDesktop db = new DbDesktop(getContext());
		
		// Clears any earlier entry and rereads the password state, which may have changed since
		// construction.
		_password.setText(null);
		if (db.hasLockerPassword())
		{
			_password.setVisibility(View.VISIBLE);
			_passwordlenght = db.getLockerPasswordLenght();
		}
		else
			_password.setVisibility(View.INVISIBLE); // si es que no ha sido elegido ningun password
		db.close();
		
		// Hides the soft keyboard of whatever view currently has focus.
		View view = DesktopActivity.activity.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	
	/* Desbloquea el escritorio utilizando una animacion para ocultar la pantalla de bloqueo */
	private void unlock()
	{
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(800);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				
				// Removal is posted to run after the animation-end callback instead of inside it.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DesktopActivity.totalLayout.removeView(ScreenLocker.this);
						DesktopActivity._locker = null;
					}
				}, 1);
			}
		});
		
		startAnimation(anim);
		// The layer is hidden right away, while the started fade-out still plays on it.
		setVisibility(INVISIBLE);
		View view = DesktopActivity.activity.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	
	/* Eventos a llevar a cabo despues de haberse retirado la capa de pantalla de bloqueo */
	private void onCoverRemoved()
	{
		// With a password shown, focus goes to the field and the keyboard is requested; otherwise
		// the layer unlocks immediately.
		if (_password.getVisibility() == VISIBLE)
		{
			_password.requestFocus();
			
			InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(_password, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			unlock();	
		}
	}
}
