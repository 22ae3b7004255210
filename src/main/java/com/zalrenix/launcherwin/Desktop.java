/*
 * Shows the launcher's desktop as an icon layout built from the entries of the user folder's
 * Desktop directory, and keeps a database table of each icon's file name and x/y position in step
 * with the screen. init must run first: it sets layout options, registers the drop-zone listener,
 * creates one icon per directory entry at its stored point or at a free spot, and schedules widget
 * loading thirty seconds later. Drops, renames, removals and the long-press menu then change the
 * files, the icons in _total and the database rows together. Rows are keyed by the file name,
 * taken as the part of the path after the last slash.
 */
package com.zalrenix.launcherwin;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalrenix.launcherwin.component.EventOnLongClick;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.contextmenu.IContextMenuItemAction;
import com.zalrenix.launcherwin.component.icon.DragDropManager;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconEvents;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.iconlayout.IconLayout;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.widget.WidgetManager;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Desktop extends IconLayout implements IFocusable {
	
	/**
	 * Works on the static DesktopActivity.desktop instance, not on this object, and swaps x and y
	 * in every child's layout params, so an icon at (120, 40) moves to (40, 120).
	 */
	public static void rotateIcons() {
		int size = DesktopActivity.desktop._total.getChildCount();
		for(int i = 0; i < size; i++) {
			View view = DesktopActivity.desktop._total.getChildAt(i);
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
			int value = params.x;
			params.x = params.y;
			params.y = value;
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * Casts each child of _total to Icon, so it expects the layout to hold only icons.
	 */
	public static void changeIconsFontColor(int color) {
		int size = DesktopActivity.desktop._total.getChildCount();
		for(int i = 0; i < size; i++) {
			Icon icon = (Icon) DesktopActivity.desktop._total.getChildAt(i);
			icon.setLabelColor(color);
		}
	}
	/**
	 * Listener handed to DragDropManager in init. It tells a move within this layout from an icon
	 * dragged in from elsewhere by checking whether the icon's grandparent is the drop zone.
	 */
	private DragDropManager.DropZoneListener iconsDropZone = new DragDropManager.DropZoneListener() {
		
		@Override
		public void OnDropped(View zone, Icon icon, int xPosition, int yPosition) {
			Log.v("Desktop Drop time", String.valueOf(xPosition) + " - " + String.valueOf(yPosition));
			IconLayout desk = (IconLayout)zone;
			DbDesktop dbHelper = new DbDesktop(icon.getContext());
			//Indica si esta en el mismo Desktop, el ícono ha sido movido, cambio de posicion en el desktop
			//sino se agregará en un nuevo ícono.
			if(icon.getParent().getParent() == desk) {
				// When MoveIcon returns true, the whole table is rebuilt from every icon's current
				// layout params; otherwise only the dragged icon's row gets its new x and y.
				if(desk.MoveIcon(icon, xPosition, yPosition)) {
					databaseReAddAllIcons();
				} else {
				//Notificamos al dbHelper del cambio posicional de los íconos en el desktop.
					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)icon.getLayoutParams();
					dbHelper.updateIconPosition(icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf("/") + 1), params.x, params.y);
				}
			} else {//El ícono fue traído de otro lugar, fuera de la capa de desktop
				// A foreign icon becomes a new .lnk shortcut named after the current time in
				// milliseconds, so a drop at time 1234 ms creates 1234.lnk in the Desktop folder.
				String endName = String.valueOf(System.currentTimeMillis()) + ".lnk";
				Icon newicon = icon.clone(IconTypeView.ICON_MEDIUM);
				newicon.setImage(Icon.getIconImage(newicon));
				newicon.setAbsolutePathFile(FilesUtilities.PATH_USERFOLDER + "/Desktop/" + endName);
				newicon.setIconEvents(iconEvents);
				newicon.setIsShortcut(true);
				newicon.setLabelColor(ControlPanelPersonalization.colorFont);
				newicon.addShortcutImage();
				desk.addIcon(newicon, xPosition, yPosition);
				
				// The stored x and y come from the layout params set by addIcon, not from the raw
				// drop coordinates.
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)newicon.getLayoutParams();
				dbHelper.addIcon(endName, params.x, params.y);
				//Creación del desTino
				try {					
					// The icon and its row are added before the file is written; if writing fails,
					// the error is only logged and they stay.
					File readerIcon = new File(FilesUtilities.PATH_USERFOLDER, "Desktop");
					if(!readerIcon.exists())
						readerIcon.mkdirs();
					//Creamos un archivo en el escritorio que viene siendo un acceso directo a la ruta asignada.
					readerIcon = new File(readerIcon, endName);
					readerIcon.createNewFile();
					FileWriter writerIcon = new FileWriter(readerIcon);
					// The file holds the intent text; init later skips its first line and reads
					// the label from the second line after seven characters.
					writerIcon.append(newicon.intentToString());
					writerIcon.flush();
					writerIcon.close();
				} catch(Exception ex) {
					Log.d("Desktop", "Error al generar archivo de icono: " + ex.getMessage());
				}
			}
			// Reached by both branches, so the helper opened at the top is closed whichever way
			// the drop went.
			dbHelper.close();
		}
		
		@Override
		public void OnDragZoneLeft(View zone, Icon items, int xPosition, int yPosition) {
			Log.v("Desktop Zone Left", String.valueOf(xPosition) + " - " + String.valueOf(yPosition));
			
		}
		
		@Override
		public void OnDragZoneEntered(View zone, Icon item, int xPosition, int yPosition) {
			Log.v("Desktop Zone Enter", String.valueOf(xPosition) + " - " + String.valueOf(yPosition));
			
		}
	};
	public Desktop(Context context) {
		super(context);
	}

	public Desktop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Desktop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returns true when the file was renamed. When the target already exists or renameTo fails,
	 * the label is reset to the old name and false is returned.
	 */
	public boolean renameFileOrFolder(Icon icon, String actualName, String newName) {
		boolean flag = false;
		// Both names are resolved inside the Desktop folder, so they must be bare file names; an
		// existing target is refused with a modal error instead of being overwritten.
		File newFile = new File(FilesUtilities.PATH_USERFOLDER, "Desktop/" + newName);
		if(!newFile.exists()) {			
			File oldFile = new File(FilesUtilities.PATH_USERFOLDER, "Desktop/" + actualName);
			if(oldFile.renameTo(newFile)) {
				DbDesktop dbHelper = new DbDesktop(icon.getContext());
				dbHelper.updateIconName(actualName, newName);
				dbHelper.close();
				// Path and absolute path are both set to the new file, so getIcon and later
				// database keys match the new name.
				icon.setPath(newFile.getAbsolutePath());
				icon.setAbsolutePathFile(newFile.getAbsolutePath());
				flag = true;
			} else 
				icon.setLabel(actualName);
		} else {
			Msgbox msg = new Msgbox(DesktopActivity.activity);
			msg.setTitle(R.string.error);
			msg.setStyle(DesktopActivity.activity.getResources().getString(R.string.msgbox_error_alreadyexist), MsgboxButtons.OK, MsgboxIcon.ERROR);
			Msgbox.showModal(msg);
			icon.setLabel(actualName);
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Relabels only the first icon whose absolute path matches, ignoring case; with no match
	 * nothing changes. The file and database are not touched.
	 */
	public void renameLabelIcon(String path, String newLabel) {
		
		for(int i = 0; i < _total.getChildCount(); i++) {
			Icon icon = (Icon)_total.getChildAt(i);
			if(path.equalsIgnoreCase(icon.getAbsolutePathFile())) {
				icon.setLabel(newLabel);
				break;
			}
		}
	}
	
	/**
	 * Same case-insensitive match as renameLabelIcon; returns null when no icon has that path.
	 */
	public Icon getIcon(String path) {
		Icon icon;
		for(int i = 0; i < _total.getChildCount(); i++) {
			icon = (Icon)_total.getChildAt(i);
			if(path.equalsIgnoreCase(icon.getAbsolutePathFile()))
				return icon;
		}
		return null;
	}
	
	/**
	 * Deletes every row, then inserts one per Icon child with its current x and y; other child
	 * views are skipped. Used after a move that returns true and when deleting a single row fails.
	 */
	public void databaseReAddAllIcons() {
		DbDesktop dbHelper = new DbDesktop(DesktopActivity.activity);
		dbHelper.deleteAllIcons();
		for(int i = 0; i < _total.getChildCount(); i++) {
			View v = _total.getChildAt(i);
			if(v instanceof Icon) {
				Icon ico = (Icon)v;
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)ico.getLayoutParams();
				dbHelper.addIcon(ico.getAbsolutePathFile().substring(ico.getAbsolutePathFile().lastIndexOf("/") + 1), params.x, params.y);
			}
		}
		dbHelper.close();
	}
	
	/**
	 * Keeps only each icon's file name and re-roots it under the current PATH_USERFOLDER/Desktop,
	 * e.g. /old/Desktop/a.txt becomes PATH_USERFOLDER + "/Desktop/a.txt". Non-shortcut icons get
	 * the same value as their path; shortcuts keep their path unchanged.
	 */
	public void redefineIconWithDesktopPathChange() {
		int size = DesktopActivity.desktop._total.getChildCount();
		for(int i = 0; i < size; i++) {
			Icon icon = (Icon) DesktopActivity.desktop._total.getChildAt(i);
			icon.setAbsolutePathFile(FilesUtilities.PATH_USERFOLDER + "/Desktop/" + icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf('/') + 1));
			if(!icon.isShortcut())
				icon.setPath(FilesUtilities.PATH_USERFOLDER + "/Desktop/" + icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf('/') + 1));
		}
	}
	
	public void init() {
		// A long press on the desktop itself opens the desktop context menu built in
		// onlongclickEvent.
		onLongClick = new EventOnLongClick() {
			
			@Override
			public void onLongClick(MotionEvent event) {
				Desktop.this.onlongclickEvent(event);
			}
		};
		
		//Asignamos características al IconLayout que representa al Desktop
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setHorizontalFill(true);
		setLimitated(true);
		setAutoAlign(true);
	
		//Definimos los eventos de Drag & Drop
		DragDropManager.getInstance().defineDesktopDropZone(this, iconsDropZone);
		
		//Generamos los iconos del Desktop que se tienen en el directorio Desktop.
		File path = new File(FilesUtilities.PATH_USERFOLDER, "Desktop");
		// listFiles returns null when the directory is missing or unreadable; then no icons are
		// built and no database helper is opened.
		File[] files = path.listFiles();
		if(files != null) {
			DbDesktop dbHelper = new DbDesktop(DesktopActivity.activity);
			for(File inFile : files) {
				Icon icon = new Icon(getContext(), IconTypeView.ICON_MEDIUM);
				icon.setIconEvents(iconEvents);
				icon.setLabelColor(ControlPanelPersonalization.colorFont);
				Icon.loadIconIntention(icon, inFile);
				icon.setImage(Icon.getIconImage(icon));
				// A shortcut's label is the second line of its file from index 7 on. A file with
				// fewer lines or a shorter second line throws inside the try, and the label falls
				// back to the file name.
				if(icon.isShortcut()) {
					icon.addShortcutImage();
					//Iniciamos proceso para obtener el label para el lnk.
					try (BufferedReader reader = new BufferedReader(new FileReader(inFile))) {
						//ignorando cabeza
						reader.readLine();
						//obteniendo nombre
						icon.setLabel(reader.readLine().substring(7));
					} catch(Exception ex) {
						icon.setLabel(inFile.getName());
					}
				}
				else
					icon.setLabel(inFile.getName());
				// A stored point wins. Otherwise the icon is placed by addIcon without coordinates
				// and the resulting position is saved, so the next start puts it in the same
				// place. Icons with no absolute path are not added at all.
				Point p = dbHelper.selectIcon(inFile.getName());
				if(p != null) {
					addIcon(icon, p.x, p.y);
				} else {
					if(icon.getAbsolutePathFile() != null) {
						addIcon(icon);
						AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)icon.getLayoutParams();
						dbHelper.addIcon(icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf("/") + 1), params.x, params.y);
					}
				}
			}
			dbHelper.close();
		}
		// Widgets are restored 30000 ms (30 s) later through a Handler bound to the calling
		// thread's looper, so the runnable runs on that thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DbDesktop dbHelper = new DbDesktop(DesktopActivity.activity);
				dbHelper.getAllWidgetAndAdd();
				dbHelper.close();
			}
		}, 30000);
		
	}
	
	/**
	 * Each touch passing through the layout gives focus to the desktop and is also fed to this
	 * layout's onTouchEvent; returning false lets the children still receive the event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		FocusManager.requestFocus(this);
		onTouchEvent(ev);
		return false;
	}
	
	/**
	 * Empty override that does not call super, so size changes trigger no relayout here.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}
	
	/**
	 * Builds a three-item menu (new folder, add widget, personalization) and shows it at the
	 * press's raw screen coordinates.
	 */
	private void onlongclickEvent(MotionEvent event) {
		ContextMenu menu = new ContextMenu(DesktopActivity.activity);
		//Cargamos el ContextMenuItem de la nueva carpeta
		ContextMenuItem menuItem = new ContextMenuItem(DesktopActivity.activity);
		menuItem.setText(R.string.winexplorer_contextmenu_newfolder);
		menuItem.setIcon(R.drawable.icon_folder);
		menuItem.setAction(new IContextMenuItemAction() {
			@Override
			public void ContextMenuItemClick(ContextMenuItem item) {
				try {
					// The new folder is created under Desktop; any exception from creating it or
					// its icon is shown in a modal error box.
					File newFolder = FilesUtilities.getNewFolder(new File(FilesUtilities.PATH_USERFOLDER, "Desktop"));
					newFolder.mkdirs();
					Icon newicon = addNewFolder(newFolder);
					newicon.setLabelColor(ControlPanelPersonalization.colorFont);
					FocusManager.requestFocus(newicon);
					// Focus comes before rename mode so the user can type the name at once; the
					// finished rename arrives at iconEvents.IconRenamed.
					newicon.renameModeOn();
				} catch(Exception ex) {
					Msgbox msg = new Msgbox(DesktopActivity.activity);
					msg.setTitle(R.string.error);
					msg.setStyle(ex.getMessage(), MsgboxButtons.OK, MsgboxIcon.ERROR);
					Msgbox.showModal(msg);
				}
			}
		});
		menu.addMenuItem(menuItem);
		
		//Cargamos el ContextMenuItem para seleccionar widget
		menuItem = new ContextMenuItem(DesktopActivity.activity);
		menuItem.setText(R.string.desktop_contextmenu_addwidget);
		menuItem.setIcon(R.drawable.desktop_contextmenu_addwidget);
		menuItem.setAction(new IContextMenuItemAction() {

			@Override
			public void ContextMenuItemClick(ContextMenuItem item) {
				WidgetManager.openWidgetSelector();
			}
			
		});
		menu.addMenuItem(menuItem);
		//Cargamos el ContextMenuItem para Personalización
		menuItem = new ContextMenuItem(DesktopActivity.activity);
		menuItem.setText(R.string.specialfolders_controlpanel_personalization);
		menuItem.setIcon(R.drawable.desktop_contextmenu_personalization);
		menuItem.setAction(new IContextMenuItemAction() {
			@Override
			public void ContextMenuItemClick(ContextMenuItem item) {
				// Opens WinExplorer with a single argument pointing it at the personalization
				// page.
				WinProgramInfo.executeApplication("WinExplorer", new String[]{"sp|controlpanel/personalization"});
			}
		});
		menu.addMenuItem(menuItem);
		//Mostramos contextMenu
		menu.show(event.getRawX(), event.getRawY());
	}
	
	/**
	 * Adds a folder icon at a free position, records its name and position, and returns it so the
	 * caller can focus and rename it.
	 */
	public Icon addNewFolder(File folder) {
		Icon icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
		icon.setLabel(folder.getName());
		icon.setImage(R.drawable.icon_folder);
		icon.setIconEvents(iconEvents);
		Icon.loadIconIntention(icon, folder);
		addIcon(icon);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)icon.getLayoutParams();
		DbDesktop dbHelper = new DbDesktop(DesktopActivity.activity);
		dbHelper.addIcon(icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf("/") + 1), params.x, params.y);
		dbHelper.close();
		return icon;
	}
	
	/**
	 * Shared handler set on every icon this class creates: loaded entries, new folders and dropped
	 * shortcuts.
	 */
	public IconEvents iconEvents = new IconEvents() {
		
		@Override
		public void IconUp(Icon icon, MotionEvent event) {
		}
		
		@Override
		public void IconStartDrag(Icon icon, MotionEvent event) {
		}
		
		@Override
		public void IconRenamed(Icon icon, String actualName, String newName) {
			// For a shortcut, the label inside the file is rewritten first and the file is renamed
			// only when redefineIntentLabel returns false; if the file is missing nothing happens.
			// Any exception shows an error and restores the old label.
			try {
				if(icon.isShortcut()) {
					 File file = new File(icon.getAbsolutePathFile());
					 if(file.exists()) {
						 if(!icon.redefineIntentLabel(file, newName)) {
							 renameFileOrFolder(icon, actualName, newName);
						 }
					 }
				} else
					renameFileOrFolder(icon, actualName, newName);
			} catch(Exception ex) {
				Msgbox msg = new Msgbox(DesktopActivity.activity);
				msg.setTitle(R.string.error);
				msg.setStyle(ex.getMessage(), MsgboxButtons.OK, MsgboxIcon.ERROR);
				Msgbox.showModal(msg);
				icon.setLabel(actualName);
			}
		}
		
		@Override
		public void IconRemove(Icon icon) {
			// If deleting the single row throws, the whole table is rebuilt from the layout; the
			// helper is closed in every case.
			DbDesktop dbHelper = new DbDesktop(DesktopActivity.activity);
			try {
				dbHelper.deleteIcon(icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf("/") + 1));
			} catch(Exception ex){
				//Refrescamos la base de datos del Desktop.
				databaseReAddAllIcons();
			} finally {
				dbHelper.close();
			}
		}
		
		@Override
		public void IconLongClick(Icon icon, MotionEvent event) {
			// The icon's grandparent is passed as the owning layout, the same relation the drop
			// listener uses to detect a move.
			ContextMenu menu = Icon.getNewContextMenu(icon, (IconLayout)icon.getParent().getParent());
			//Mostramos contextMenu
			menu.show(event.getRawX(), event.getRawY());
		}
		
		@Override
		public void IconDown(Icon icon, MotionEvent event) {
		}
		
		@Override
		public void IconDoubleClick(Icon icon, MotionEvent event) {
			// A double click runs the icon's action; single clicks, presses and releases do
			// nothing here.
			icon.execute();
		}
		
		@Override
		public void IconClick(Icon icon, MotionEvent event) {
		}
	};
}
