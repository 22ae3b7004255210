package com.zalrenix.launcherwin.component.msgbox;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;

/* Control para mostrar un cuadro de mensaje al usuario */

public class Msgbox extends Window {
	
	private Button _btn1, _btn2; // botones
	private TextView _text; // texto del msgbox
	private ImageView _icon;
	
	/* Lanza un Msgbox en modo modal sin necesidad de settear la ventana principal
	 * @param msgbox una instancia de Msgbox ya procesada
	 */
	public static void showModal(Msgbox msgbox)
	{
		// Centres the dialog on the screen: a screen 800 wide and a width of 300 give x = 250. A
		// dialog wider than the screen gets a negative offset.
		Resources resources = msgbox.getResources();
		
		int width = (int)resources.getDimension(R.dimen.msgbox_width);
		int height = (int)resources.getDimension(R.dimen.msgbox_heigth);
		DesktopActivity.addWindow(msgbox, 
				(DesktopActivity.ScreenSize.x - width) / 2, 
				(DesktopActivity.ScreenSize.y - height) / 2, 
				width, height);
		// Focus is requested only after the window has been added to the desktop.
		FocusManager.requestFocus(msgbox);
	}
	
	public static void showModal(Msgbox msgbox, Window window)
	{
		Resources resources = msgbox.getResources();

		// The owner window is set before the message box is added to the desktop.
		msgbox.setModalTo(window);
		
		int width = (int)resources.getDimension(R.dimen.msgbox_width);
		int height = (int)resources.getDimension(R.dimen.msgbox_heigth);		
		DesktopActivity.addWindow(msgbox, (DesktopActivity.ScreenSize.x - width) / 2,
				(DesktopActivity.ScreenSize.y - height) / 2,
				width, height);
		FocusManager.requestFocus(msgbox);
	}

	public Msgbox(Context context)
	{
		super(context);
		init();
	}
	
	public Msgbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public Msgbox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init()
	{
		// A message box has no title-bar buttons and a fixed size.
		hideButtons();
		setSizeable(false);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and attached to _layoutapp. The findViewById
		// calls below only find its views because they come after this line.
		_layoutapp.addView(inflater.inflate(R.layout.msgbox, null));
		
		_btn1 = (Button)findViewById(R.id.msgbox_btn1);
		_btn2 = (Button)findViewById(R.id.msgbox_btn2);
		_text = (TextView)findViewById(R.id.msgbox_text);
		_icon = (ImageView)findViewById(R.id.msgbox_icon);
	}
	
	/* Settea un modo de Msgbox 
	 * @param msg el mensaje del msgbox
	 * @param buttons los botones a mostrar
	 * @param icon opcional el icondo a mostrar
	 */
	public void setStyle(final String msg, final MsgboxButtons buttons, @Nullable MsgboxIcon icon)
	{
		// Can be called again on the same instance: _btn2 is shown again before the OK mode hides
		// it.
		_text.setText(msg);		
		
		final Resources resources = getResources();
		
		// settea los botones de fin de dialogo
		_btn2.setVisibility(View.VISIBLE);
		if (buttons == MsgboxButtons.OK)
		{			
			_btn2.setVisibility(View.GONE);			
			_btn1.setText(resources.getString(R.string.msgbox_btn_ok));
			_btn1.setOnClickListener(new MsgboxButtonClicked(DialogResult.OK, this));
		}
		else if (buttons == MsgboxButtons.OKCANCEL)
		{
			_btn1.setText(resources.getString(R.string.msgbox_btn_ok));
			_btn2.setText(resources.getString(R.string.msgbox_btn_cancel));
			_btn1.setOnClickListener(new MsgboxButtonClicked(DialogResult.OK, this));
			_btn2.setOnClickListener(new MsgboxButtonClicked(DialogResult.CANCEL, this));
		}
		else
		{
			_btn1.setText(resources.getString(R.string.msgbox_btn_yes));
			_btn2.setText(resources.getString(R.string.msgbox_btn_no));
			_btn1.setOnClickListener(new MsgboxButtonClicked(DialogResult.YES, this));
			_btn2.setOnClickListener(new MsgboxButtonClicked(DialogResult.NO, this));
		}
		
		// settea el icono
		if (icon != null)
		{
			if (icon == MsgboxIcon.WARNING)
				_icon.setBackgroundResource(R.drawable.msgbox_icon_warning);
			else if (icon == MsgboxIcon.INFORMATION)
				_icon.setBackgroundResource(R.drawable.msgbox_icon_info);
			else
			{
				if (icon == MsgboxIcon.ERROR)
					_icon.setBackgroundResource(R.drawable.msgbox_icon_error);
				else
					_icon.setBackgroundResource(R.drawable.msgbox_icon_question); // por defecto siempre se mostrara el icono de pregunta
			}
		}
	}
	
	/* Para cuando se presiona alguno de los botones de respuesta de un Msgbox */
	private class MsgboxButtonClicked implements OnClickListener {

		private DialogResult _result;
		private Msgbox _msgbox;
		
		public MsgboxButtonClicked(DialogResult result, Msgbox msgbox)
		{
			_result = result;
			_msgbox = msgbox;
		}
		
		@Override
		public void onClick(View v) {
			// The result is stored before close() so it is already set while the window closes.
			_msgbox.setDialogResult(_result);
			_msgbox.close();
		}
		
	}
}
