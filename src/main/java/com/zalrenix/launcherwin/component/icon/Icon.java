/*
 * Desktop icon view showing an image and a label, inflated from a medium or list layout, plus a
 * target described by a type, a path, an optional parameter, a backing file path and a shortcut
 * flag. loadIconIntention and defineIntent fill that target, in some cases by parsing a four-line
 * shortcut file in the format intentToString writes. execute and getIconImage then branch on the
 * type and path to launch the target or pick its picture. An inner touch listener turns raw events
 * into click, double-click, long-click and drag callbacks on the IconEvents that setIconEvents
 * supplies. Rename mode makes the label editable and reports any change through IconRenamed when
 * it ends.
 */
package com.zalrenix.launcherwin.component.icon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.contextmenu.IContextMenuItemAction;
import com.zalrenix.launcherwin.component.iconlayout.IconLayout;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class Icon extends RelativeLayout implements IFocusable
{	
	public static int MEDIUM_WIDTH = 0;
	public static int MEDIUM_HEIGHT = 0;
	
	//Vista del icono
	private IconTypeView _typeview;
	/**
	 * Image and label views are looked up by id in init, so both inflated layouts must contain
	 * icon_image and icon_label.
	 */
	private ImageView    _image;
	private TextView     _text;
	private ImageView    _shortcut;
	private IconEvents   _events;
	
	/**
	 * Backing file path: the opened file or folder, or for a parsed shortcut the shortcut file
	 * itself, which is what the Delete menu action passes to deleteDir.
	 */
	private String _absolutePath;
	private boolean _isshortcut;
	private IconType _type;
	/**
	 * Meaning depends on _type: package name for APP_EXTERNAL, program name for APP_INTERNAL, file
	 * or folder path for FILE and FOLDER.
	 */
	private String   _path;
	private String   _parameter;
	
	/**
	 * Read only on ACTION_MOVE, so turning it off blocks dragging but not clicks or long clicks.
	 */
	public boolean dragEnable;
	
	/**
	 * Rectangle at the origin sized to the smaller of the image's measured size and its laid-out
	 * size.
	 */
	public Rect getImagenRect()
	{
		_image.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return new Rect(0, 0, Math.min(_image.getMeasuredWidth(), _image.getWidth()), Math.min(_image.getMeasuredHeight(), _image.getHeight()));
	}
	
	public ImageView  getImageView()
	{
		return _image;
	}
	
	public Drawable getImage()
	{
		return _image.getDrawable();
	}
	
	public void setImage(Drawable image)
	{
		_image.setImageDrawable(image);
	}
	
	public void setImage(@DrawableRes int resId)
	{
		_image.setImageResource(resId);
	}
	
	public String getLabel()
	{
		return _text.getText().toString();
	}
	
	public void setLabel(String text)
	{
		_text.setText(text);
	}
	
	public void setLabel(@StringRes int stringId)
	{
		_text.setText(stringId);		
	}
	
	public TextView getTextView()
	{
		return _text;
	}
	
	public void setLabelColor(int color)
	{
		_text.setTextColor(color);
	}
	
	public IconTypeView getTypeView(){
		return this._typeview;
	}
	
	public IconEvents getIconEvent(){
		return this._events;
	}
	
	public Icon(Context context, IconTypeView type) 
	{
		super(context);
		init(type);
	}
	
	public Icon(Context context) 
	{
		super(context);
		init(IconTypeView.ICON_MEDIUM);
	}

	public Icon(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(IconTypeView.ICON_MEDIUM);
	}

	public Icon(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(IconTypeView.ICON_MEDIUM);
	}
	
	/**
	 * Any type other than ICON_MEDIUM or ICON_LIST inflates nothing, leaving _image and _text
	 * null.
	 */
	private void init(IconTypeView type)
	{
		_typeview = type;
		dragEnable = true;
		
		if (type == IconTypeView.ICON_MEDIUM)
			inflate(getContext(), R.layout.icon_medium, this);
		else if (type == IconTypeView.ICON_LIST)
			inflate(getContext(), R.layout.icon_list, this);
		
		_image = (ImageView)findViewById(R.id.icon_image);
		_text  = (TextView)findViewById(R.id.icon_label);
	}
	
	// Se espera cuando el usuario pulsa sobre el aplicativo en cada una de las fases
	public void setIconEvents(@Nullable IconEvents events)
	{
		// The touch listener is only installed with non-null events, because it calls _events on
		// every gesture without a null check.
		this._events = events;
		if (events == null)
			setOnTouchListener(null);
		else
			setOnTouchListener(new onTouchWithDragAndDrop());
	}
	
	/**
	 * Each instance keeps its own click timing and long-press state, so a new one from
	 * setIconEvents starts with no pending double click.
	 */
	private class onTouchWithDragAndDrop implements View.OnTouchListener
	{
		/**
		 * Long.MAX_VALUE is a marker meaning "the second DOWN of a double tap was seen". UP resets
		 * it to 0 after reporting the double click or a long click.
		 */
		private long lastClick = 0; // Tiempo del ultimo click en milisegundos para calcular el doble click
	    final Handler handler = new Handler();
	    /**
	     * Set only by the delayed mLongPressed runnable and cleared on every DOWN; it decides both
	     * long-click reporting and whether a drag may start.
	     */
	    boolean isLongClick;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                
                if (dragEnable && (DesktopActivity.taskbar.getParent() instanceof ViewGroup)) { // Para darle un drag necesita salirse de los margenes de la vista (icon)
                	// Event coordinates are relative to the icon, so a drag starts only after a
                	// long press and once the finger leaves the icon's bounds.
                	if (isLongClick && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
	                	Icon ico = (Icon)v;
	                	_events.IconStartDrag(ico, event);
	                	DragDropManager.getInstance().startDragging(ico);
	                	// Returns false for the move that starts the drag; every other event is
	                	// consumed by the return true at the end.
	                	return false;
	                }
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
            	_events.IconDown((Icon)v, event);
            	isLongClick = false;
            	// If UP arrives before the long-press timeout, the runnable is removed and
            	// isLongClick stays false.
            	handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
            	long current = System.currentTimeMillis();
            	// Example: a DOWN at 1000 ms stores 1000 and its UP fires IconClick; a DOWN at
            	// 1200 ms with a 300 ms double-tap timeout gives 200 < 300, so the marker is set
            	// and the next UP fires IconDoubleClick.
            	if ((current - lastClick) < ViewConfiguration.getDoubleTapTimeout()) {
            		lastClick = Long.MAX_VALUE;
            	} else {
            		lastClick = System.currentTimeMillis();
            	}
            }
            
            if (action == MotionEvent.ACTION_UP) {
            	_events.IconUp((Icon)v, event);
            	handler.removeCallbacks(mLongPressed);
            	
            	// A long press is reported instead of any click, and clearing lastClick stops the
            	// next tap from pairing with it as a double click.
            	if (isLongClick) {
            		lastClick = 0;
            		_events.IconLongClick((Icon) v, event);
            	} else { 
                    handler.removeCallbacks(mLongPressed);
                    
                    // The first tap of a pair has already fired IconClick, so a double tap reports
                    // IconClick then IconDoubleClick.
                    if (lastClick == Long.MAX_VALUE) { // Eso significa doble clic
                    	lastClick = 0;
                    	_events.IconDoubleClick((Icon) v, event);
                    } else {
                    	_events.IconClick((Icon) v, event);
                    }
                }
            }
            
            return true;
		}
		
		Runnable mLongPressed = new Runnable() {
	        public void run() {
	        	isLongClick = true;
	        	// Called on the enclosing Icon, this stops parent views from intercepting the rest
	        	// of the gesture, so the later moves reach the drag check.
	        	requestDisallowInterceptTouchEvent(true);
	        }
	    };
	}
	
	
	public IconEvents getIconEvents()
	{
		return this._events;
	}
	
	/**
	 * Copies the target fields, label and drawable object; the events, the shortcut badge and
	 * dragEnable are not copied, so the clone needs setIconEvents before it reacts to touch.
	 */
	public Icon clone()
	{
		Icon icon = new Icon(getContext(), this._typeview);
		icon.setImage(getImage());
		icon.setLabel(getLabel());
		icon._absolutePath = this._absolutePath;
		icon._isshortcut = this._isshortcut;
		icon._type = this._type;
		icon._path = this._path;
		icon._parameter = this._parameter;
		
		return icon;
	}
	
	/**
	 * Same as clone but inflates the given layout type, e.g. to show a medium icon as a list row.
	 */
	public Icon clone(IconTypeView typeview)
	{
		Icon icon = new Icon(getContext(), typeview);
		icon.setImage(getImage());
		icon.setLabel(getLabel());
		icon._absolutePath       = this._absolutePath;
		icon._isshortcut = this._isshortcut;
		icon._type       = this._type;
		icon._path       = this._path;
		icon._parameter  = this._parameter;
		
		return icon;
	}
	
	/**
	 * Does nothing when a badge exists; otherwise the badge is added to the icon_total container,
	 * aligned to the bottom of the image, with a two-pixel left margin.
	 */
	public void addShortcutImage()
	{
		if (_shortcut == null)
		{
			RelativeLayout total = (RelativeLayout)findViewById(R.id.icon_total);
			_shortcut = new ImageView(getContext());
			_shortcut.setBackgroundResource(R.drawable.other_shortcut);
			int size = (int)(this.getResources().getDimension(R.dimen.icon_shortcut));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			this._shortcut.setId(111111);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, _image.getId());
			params.leftMargin = 2;
			total.addView(_shortcut, params);
		}
	}
	
	public boolean hasShortcutImage()
	{
		return (_shortcut != null);
	}
	
	/**
	 * After this, getShorcutImage and getShortcutRect need addShortcutImage again, since both read
	 * _shortcut.
	 */
	public void removeShortcutImage()
	{
		if (_shortcut != null)
		{
			((ViewGroup)_shortcut.getParent()).removeView(_shortcut);
			_shortcut = null;
		}
	}
	
	/**
	 * Requires the badge from addShortcutImage; the badge picture is stored as its background, not
	 * as its image.
	 */
	public Drawable getShorcutImage()
	{
		return _shortcut.getBackground();
	}
	
	public Rect getShortcutRect()
	{
		_shortcut.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return new Rect(0, 0, _shortcut.getMeasuredWidth(), _shortcut.getMeasuredHeight());
	}
	
	/**
	 * The original label goes into the text view's tag so renameModeOff can tell whether the text
	 * changed; isClickable becoming true is what focusLost checks to end rename mode.
	 */
	public void renameModeOn()
	{
		this._text.setTag(_text.getText().toString());
		this._text.setInputType(InputType.TYPE_CLASS_TEXT 
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		this._text.setFocusable(true);
		this._text.setClickable(true);
		this._text.setFocusableInTouchMode(true);
		this._text.setSingleLine(false);
		this._text.setMaxLines(100);
		this._text.requestFocus();
		
		// Deseleccionar icono
		this.setBackgroundDrawable(null);
		// Seleccionar texto
		this._text.setBackgroundResource(R.drawable.component_shape_selected);
		// Either a hardware Enter key or the keyboard's Done action ends editing and reselects the
		// icon.
		this._text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter o accion "hecho"
		        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
		        	renameModeOff();
		        	focusGained(); // para que se seleccione el icono otra vez
		        }
		        return true;
			}
		});
		
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this._text, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Must follow renameModeOn, because the old label is read back from the tag that call stores.
	 */
	public void renameModeOff()
	{
		String oldText = (String)_text.getTag();
		_text.setTag(null);
		
		String newText = this._text.getText().toString();
		
		// Obtener vista actual para tratar de cerrar el teclado
		View view = DesktopActivity.activity.getCurrentFocus();
	    if (view != null) 
	    {
	        InputMethodManager imm = (InputMethodManager)DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
		
		// Undoes every editing flag renameModeOn set, including clickable, which marks that rename
		// mode has ended.
		this._text.setInputType(InputType.TYPE_NULL);
		this._text.setFocusable(false);
		this._text.setClickable(false);
		this._text.setFocusableInTouchMode(false);
		this._text.setOnEditorActionListener(null);
		this._text.setBackgroundDrawable(null);
		
		// Fires only on a real change: renaming "Photos" to "Photos" sends no event.
		if (_events != null && !oldText.equals(newText))
			_events.IconRenamed(this, oldText, newText);
	}
	
	/**
	 * Pixels pass through a memory-mapped temporary file so the source bitmap can be recycled
	 * before its copy is allocated. On an IOException the trace is printed and whichever bitmap
	 * imgIn then refers to is returned.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn)
	{
		try 
		{
		    //this is the file going to use temporally to save the bytes. 
		    // This file will not be a image, it will store the raw image data.
		    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

		    //Open an RandomAccessFile
		    //Make sure you have added uses-permission 
		    //android:name="android.permission.WRITE_EXTERNAL_STORAGE"
		    //into AndroidManifest.xml file
		    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

		    // get the width and height of the source bitmap.
		    int width = imgIn.getWidth();
		    int height = imgIn.getHeight();
		    Bitmap.Config type = imgIn.getConfig();

		    //Copy the byte to the file
		    //Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
		    FileChannel channel = randomAccessFile.getChannel();
		    // Mapped size is row bytes times height: a 100x50 ARGB_8888 bitmap has 400 row bytes,
		    // so 20000 bytes are mapped.
		    MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
		    imgIn.copyPixelsToBuffer(map);
		    //recycle the source bitmap, this will be no longer used.
		    imgIn.recycle();
		    System.gc();// try to force the bytes from the imgIn to be released

		    //Create a new bitmap to load the bitmap again. Probably the memory will be available. 
		    imgIn = Bitmap.createBitmap(width, height, type);
		    // The buffer position sits at the end after the copy out, so it is rewound before
		    // reading the pixels back.
		    map.position(0);
		    //load it back from temporary 
		    imgIn.copyPixelsFromBuffer(map);
		    //close the temporary file and channel , then delete that also
		    channel.close();
		    randomAccessFile.close();

		    // delete the temp file
		    file.delete();

		} 
		catch (FileNotFoundException e) 
		{
		    e.printStackTrace();
		} 
		catch (IOException e) 
		{
		    e.printStackTrace();
		}	  

		    return imgIn; 
		}
	
	/**
	 * Picks a drawable from the type and path; FILE icons are chosen by extension alone, and
	 * APP_INTERNAL or other types fall through to checks on the path text.
	 */
	public static Drawable getIconImage(Icon icon)
	{
		Drawable ico;
		
		Context context = icon.getContext();
		
		if (icon._type == IconType.FOLDER)
			ico = WinExplorer.getDirectoryDrawable(icon._path);
    	else if (icon._type == IconType.FILE)
    	{    		
    		// The extension is everything after the last dot, matched case-insensitively:
    		// "song.MP3" gets the music picture, while "archive." and "README" get the generic
    		// file picture.
    		int pos = icon._path.lastIndexOf('.');
    		if (pos > -1 && (pos + 1) < icon._path.length())
    		{
    			// Only the last suffix counts, so "backup.tar.gz" yields "gz" and the archive
    			// picture.
    			String ext = icon._path.substring(pos + 1);
    			if (ext.equalsIgnoreCase("jpg")
    			 || ext.equalsIgnoreCase("jpeg")
    			 || ext.equalsIgnoreCase("bmp")
    			 || ext.equalsIgnoreCase("png")
    			 || ext.equalsIgnoreCase("gif"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_image);
    			}
    			// Musica
    			else if (ext.equalsIgnoreCase("mp3")
    		 	      || ext.equalsIgnoreCase("ogg")
    			      || ext.equalsIgnoreCase("wav")
    			      || ext.equalsIgnoreCase("wma")
    			      || ext.equalsIgnoreCase("arm")
    			      || ext.equalsIgnoreCase("mid")
    			      || ext.equalsIgnoreCase("midi"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_music);
    			}
    			// Video
    			else if (ext.equalsIgnoreCase("3gp")
    			      || ext.equalsIgnoreCase("avi")
    			      || ext.equalsIgnoreCase("mp4")
    			      || ext.equalsIgnoreCase("wmv")
    			      || ext.equalsIgnoreCase("flv"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_video);
    			}
    			else if (ext.equalsIgnoreCase("rar")
    			      || ext.equalsIgnoreCase("zip")
    			      || ext.equalsIgnoreCase("7z")
    			      || ext.equalsIgnoreCase("tar")
    			      || ext.equalsIgnoreCase("gz"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_rar);
    			}
    			else if (ext.equalsIgnoreCase("txt")
    				  || ext.equalsIgnoreCase("xml"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_text);
    			}
    			else if (ext.equalsIgnoreCase("apk"))
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_apk);
    			}
    			else
    			{
    				ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_other);
    			}
    		}
    		else // No tiene extensionm
    		{
    			ico = context.getResources().getDrawable(R.drawable.winexplorer_icon_file_other);
    		}    	    		
    	}
    	else if (icon._type == IconType.APP_EXTERNAL)
    	{
    		try
    		{
    			PackageManager pm = context.getPackageManager();
    			
    			// Returns straight away; a package that is not installed falls back to the
    			// launcher icon.
    			return pm.getApplicationIcon(icon.getIconPath());
    		}
    		catch (PackageManager.NameNotFoundException e)
    		{
    			return context.getResources().getDrawable(R.mipmap.ic_launcher);
    		}
    	}
		else if (icon._path.equals("WinExplorer"))
		{
    		// Here the folder comes from the parameter, while the "sp|" branch below passes the
    		// path itself.
    		ico = WinExplorer.getDirectoryDrawable(icon._parameter);
    	}
    	else if (icon._path.startsWith("sp|"))
    	{
    		ico = WinExplorer.getDirectoryDrawable(icon._path);
    	}
		else if (icon._path.startsWith("Notepad"))
		{
    		ico = context.getResources().getDrawable(R.drawable.notepad);
    	}
    	else if (icon._path.startsWith("IExplorer"))
    	{
    		ico = context.getResources().getDrawable(R.drawable.iexplorer);
    	}
    	else if (icon._path.startsWith("MultimediaPlayer"))
    	{
    		ico = context.getResources().getDrawable(R.drawable.multimediaplayer);
    	}    	
    	else if (icon._path.startsWith("TinyCamera"))
    	{
    		ico = context.getResources().getDrawable(R.drawable.tinycamera);
    	}    	
    	else
    	{
    		ico = context.getResources().getDrawable(R.mipmap.ic_launcher);
    	}
		
		return ico;
	}
	
	/**
	 * Folders and ordinary files become non-shortcut targets whose path and backing path are the
	 * same; ".lnk" files are parsed as shortcut files instead.
	 */
	public static void loadIconIntention(@NonNull Icon icon, @NonNull File file)
	{
		if (file.isDirectory())
		{
			String path = file.getPath();
			icon.defineIntent(false, path, IconType.FOLDER, path, null);
		}
		else
		{
			if (file.getName().endsWith(".lnk"))
			{
				icon.defineIntent(file);
			}
			else
			{
				String path = file.getPath();
				icon.defineIntent(false, path, IconType.FILE, path, null);
			}
		}
	}
	
	/**
	 * Internal programs are stored as shortcuts whose path is the program name, as used by execute
	 * and getIconImage.
	 */
	public static void loadIconIntention(@NonNull Icon icon, @NonNull String programName, @NonNull String absolutePath, @Nullable String parameters)
	{
		icon.defineIntent(true, absolutePath, IconType.APP_INTERNAL, programName, parameters);
	}
	
	/**
	 * The package name taken from the resolved activity becomes the path, which execute later
	 * turns into a launch intent.
	 */
	public static void loadIconIntention(@NonNull Icon icon, @NonNull String absolutePath, @NonNull ResolveInfo appinfo)
	{
		icon.defineIntent(true, absolutePath, IconType.APP_EXTERNAL, appinfo.activityInfo.applicationInfo.packageName, null);
	}
	
	/**
	 * Builds a menu with Open, Delete and Rename, in that order, each closing over the given icon
	 * and layout.
	 */
	public static ContextMenu getNewContextMenu(@NonNull final Icon icon, @NonNull final IconLayout layout)
	{			
		ContextMenu menu = new ContextMenu(icon.getContext());
		final Resources resources = icon.getResources();
		
		menu.icon = icon;
		
		ContextMenuItem item = new ContextMenuItem(icon.getContext());
		item.setText(resources.getString(R.string.icon_option_open));
		item.setAction(new IContextMenuItemAction()
		{
			@Override
			public void ContextMenuItemClick(ContextMenuItem item) 
			{
				icon.execute();
			}});
		menu.addMenuItem(item);
		
		item = new ContextMenuItem(icon.getContext());
		item.setText(resources.getString(R.string.icon_option_delete));
		item.setAction(new IContextMenuItemAction()
		{
			@Override
			public void ContextMenuItemClick(ContextMenuItem item) 
			{
				// Deletion happens in close, after the modal dialog returns, and only when the
				// answer is YES.
				Msgbox msg = new Msgbox(icon.getContext())
				{
					@Override
					public void close()
					{
						super.close();
						if (this.getDialogResult() == DialogResult.YES)
						{
							// Icons with no backing path are only removed from the layout, with no
							// file touched.
							String path = icon.getAbsolutePathFile();
							if (path != null)
							{
								FilesUtilities.deleteDir(new File(path));
							}
							
							layout.removeIcon(icon);
							// Assumes the icon has events set, since _events is used without a
							// null check.
							icon._events.IconRemove(icon);
						}
					}					
				};
				msg.setStyle(resources.getString(R.string.msgbox_question_deletefile) + " " + icon.getLabel() + "?", MsgboxButtons.YESNO, MsgboxIcon.QUESTION);
				Msgbox.showModal(msg);				
			}});
		menu.addMenuItem(item);
		
		item = new ContextMenuItem(icon.getContext());
		item.setText(resources.getString(R.string.icon_option_rename));
		item.setAction(new IContextMenuItemAction()
		{
			@Override
			public void ContextMenuItemClick(ContextMenuItem item) 
			{
				icon.renameModeOn();
			}});
		menu.addMenuItem(item);
		
		return menu;
	}
	
	@Override
	public void focusGained() 
	{
		// Bringing the icon to the front lets its label, now allowed up to 100 lines, overlap
		// neighbouring icons.
		setBackgroundResource(R.drawable.component_shape_focused);
		bringToFront();
		
		// Para maximizar el tamaño todo lo que pueda
		_text.setMaxLines(100);
		_text.setSingleLine(false);
	}
	@Override
	public void focusLost() 
	{		
		setBackgroundDrawable(null);
		// Leaving focus while renaming commits the edit through renameModeOff.
		if (_text.isClickable())
			renameModeOff();
		
		// Para cerrar la aprte de abajo
		_text.setMaxLines(1);
		_text.setSingleLine(true);
	}
	
	@Override
    protected void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Whatever height the parent assigned is replaced by wrap-content once the icon is
        // attached.
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }
	
	public String getAbsolutePathFile()
	{
		return this._absolutePath;
	}
	
	public void setAbsolutePathFile(@Nullable String newFilePath)
	{
		this._absolutePath = newFilePath;
	}
	
	public boolean isShortcut()
	{
		return this._isshortcut;
	}
	
	public void setIsShortcut(boolean value)
	{
		this._isshortcut = value;
	}
	
	public IconType getIconType()
	{
		return this._type;
	}
	
	public @NonNull String getIconPath()
	{
		return this._path;
	}
	
	// Aqui se guarda el nombre de la aplicacion/accion ejecutar
	public void setPath(String path)
	{
		this._path = path;
	}
	
	public @Nullable String getParameter()
	{
		return this._parameter;
	}
	
	/**
	 * Overwrites all five target fields at once; a null parameter is allowed.
	 */
	public void defineIntent(@Nullable boolean isshortcut, String absolutePath, IconType type, @NonNull String path, @Nullable String parameter)
	{
		this._isshortcut       = isshortcut;
		this._absolutePath = absolutePath;
		this._type       = type;
		this._path       = path;
		this._parameter  = parameter;
	}
	
	/**
	 * Expects the layout intentToString writes: a path line, a label line, a type line and a
	 * parameters line.
	 */
	public void defineIntent(@NonNull File file)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			this._isshortcut       = true;
			// "[PATH]" is 6 characters, so substring(6) keeps the value; the label line is skipped
			// and does not change the view.
			this._path       = br.readLine().substring(6);
			br.readLine(); // [LABEL]
			// "[TYPE]" is also 6 characters, so "[TYPE]3" parses to 3.
			this._type       = IconType.fromValue(Integer.parseInt(br.readLine().substring(6)));
			String parameter = br.readLine();
			// "[PARAMETERS]" is 12 characters: a bare "[PARAMETERS]" line gives null, and
			// "[PARAMETERS]/sdcard" gives "/sdcard".
			this._parameter  = parameter.length() > 12 ? parameter.substring(12) : null;

			this._absolutePath = file.getPath();
		}
		catch (Exception e)
		{
			// Any failure, such as a missing file, a short file or a bad type number, lands here;
			// fields set before the failing line keep their new values.
			this._path = this._absolutePath = file.getAbsolutePath();
		}
	}
	
	public String intentToString()
	{
		String separator = System.getProperty("line.separator");
		// No separator follows the last line, and the label comes from the text view, so it
		// reflects the label currently shown.
		return "[PATH]" + _path + separator 
				   + "[LABEL]" + _text.getText().toString() + separator
				   + "[TYPE]" + _type.getValue() + separator
				   + "[PARAMETERS]" + (_parameter == null ? "" : _parameter);
	}
	
	// Reescribe el archivo del acceso directo con una nueva etiqueta
	public boolean redefineIntentLabel(@NonNull File file, String newLabel)
	{
		// Any exception, including a null line from a file that is too short, leaves this false.
		boolean success = false;
		
		try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr))
		{
			String toWrite = br.readLine();
			
			// The file must have exactly PATH, LABEL, TYPE and PARAMETERS lines in that order,
			// plus an optional empty fifth line; only the label line is replaced, and the others
			// are copied as they are.
			if (!toWrite.startsWith("[PATH]") || !br.readLine().startsWith("[LABEL]")) // Basura en este archivo
				return false;
			
			String separator = System.getProperty("line.separator");
			toWrite += separator + "[LABEL]" + newLabel;
			
			String aux = br.readLine(); // [TYPE]
			if (!aux.startsWith("[TYPE]"))
				return false;
			toWrite += separator + aux;
			
			aux = br.readLine(); // [PARAMETERES]
			if (!aux.startsWith("[PARAMETERS]"))
				return false;
			toWrite += separator + aux;
			
			aux = br.readLine(); // Debe ser nulo
			if (aux != null && !aux.equals(""))
				return false;
			
			// Closed before the file is rewritten; the early returns above are closed by the try.
			br.close();
			fr.close();
			
			// FileWriter truncates the file on opening, so the readers must already be closed.
			try (FileWriter fw = new FileWriter(file); BufferedWriter bw = new BufferedWriter(fw))
			{
				bw.write(toWrite);
			}
			
			success = true;
		}
		catch (Exception e)
		{
			
		}
		
		return success;
	}
	
	// Segun el tipo de icono de esta clase se ejecutara la accion correspondiente a ese tipo		
	public boolean execute()
	{
		// Only FILE and APP_INTERNAL paths can report success after launching; the folder branch
		// reports false even after opening a window.
		if (_type == IconType.APP_EXTERNAL)
		{
			try
			{
				Context context = getContext();
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(this._path);
				// A package with no launcher activity gives a null intent, which fails here and
				// makes the method return false.
				context.startActivity(intent);
				return true;
			}
			catch (Exception e)
			{}
		}
		else if (_type == IconType.APP_INTERNAL)
		{
			// The parameter is passed as a one-element array even when it is null.
			WinProgramInfo.executeApplication(this._path, new String[]{this._parameter});
			return true;
		}
		else if (_type == IconType.FILE)
		{
			String extension;
			try
	        {
				if (_path == null || _path.equals(""))
	        		return false;
				
	            // The first character of getExt's result is dropped; any exception here, for
	            // example from an empty result, returns false.
	            extension = FilesUtilities.getExt(this._path).substring(1);

	            if("".equals(extension))
	              return false;
	        }
	        catch (Exception ex)
	        {
	        	Log.d("Icon", "Execute(1): " + ex.getMessage());
	          return false;
	        }		                      		    
			
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
	        Intent newIntent = new Intent(Intent.ACTION_VIEW);
	        // An unknown extension yields a null MIME type, leaving the choice to the system
	        // resolver.
	        String mimeType = myMime.getMimeTypeFromExtension(extension);
	        newIntent.setDataAndType(Uri.fromFile(new File(this._path)), mimeType);
	        // Needed because the intent may be started outside an activity task.
	        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try
	        {
	            DesktopActivity.activity.startActivity(newIntent);
	            return true;
	        }
	        catch (ActivityNotFoundException ex)
	        {
	      	    Toast.makeText(DesktopActivity.activity, "No handler for this type of file.", Toast.LENGTH_LONG).show();
	        }			
		}
		else
		{
			// FOLDER and every other type not handled above are opened in the explorer window by
			// path.
			WinProgramInfo.executeWinExplorer(this._path);
		}
		
		return false;
	}		
}
