/*
 * Stores the launcher's persistent desktop state in one SQLite database: desktop icon positions,
 * widget bounds, the window and font colors, user entries with taskbar settings, and the lock
 * screen's enable flag and password. The constructor opens a single writable handle, which runs
 * onCreate or onUpgrade first, and every later query and update goes through that shared handle.
 * Several methods read DesktopActivity.activity for display metrics or push loaded values into the
 * Taskbar and WidgetManager statics, so they need those to be ready when called.
 */
package com.zalrenix.launcherwin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.widget.WidgetManager;

import java.util.ArrayList;

public class DbDesktop extends SQLiteOpenHelper {  
  
	/**
	 * Single writable handle that every instance method uses; onCreate, onUpgrade and
	 * createLockScreen use the handle passed to them instead.
	 */
	private SQLiteDatabase database;
	
    public DbDesktop(Context contexto) {  
        // Schema version 3: opening a database created at version 1 or 2 routes through onUpgrade,
        // and a missing database routes through onCreate.
        super(contexto, "windroidlauncher", null, 3);
        // Opening the database here runs onCreate or onUpgrade before the field is assigned, which
        // is why the schema helpers take the db argument instead of using this field.
        this.database = this.getWritableDatabase();
    }
    
    /*
     * Se llama cuando la base de datos no existe, asi que debemos crearla
     */
    @Override  
    public void onCreate(SQLiteDatabase db) {
    	
		//Version 1
		db.execSQL("CREATE TABLE tblDesktopIcon (filename TEXT PRIMARY KEY, posx INTEGER NOT NULL, posy INTEGER NOT NULL);");
		// Widgets are keyed by their integer widgetid, so a second row for the same id cannot be
		// inserted.
		db.execSQL("CREATE TABLE tblDesktopWidget (widgetid INTEGER PRIMARY KEY, posx INTEGER NOT NULL, posy INTEGER NOT NULL, width INTEGER NOT NULL, height INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE tblColor (name TEXT PRIMARY KEY, color INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE tblUser (id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT, password TEXT, taskbar INTEGER, taskbarSize INTEGER NOT NULL);");
        
        
        //Version 2
        createLockScreen (db);
    } 
      
    /*
     * Se llama cuando hay cambio de versión
     * Al incrementar el número de versión, en este método nos dirá la versión anterior
     * y la nueva que estamos actualizando para hacer los cambios respectivos en la base de datos
     */
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
        // A version-1 database gets the taskbarSize column, then a lock screen table; a version-2
        // database only lacks the lock screen table.
        if (oldVersion==1) {
        	db.execSQL("ALTER TABLE tblUser ADD COLUMN taskbarSize INTEGER;");
        	
        	ContentValues values = new ContentValues();
			// 30 dp converted to pixels with the screen density, e.g. density 2.0 gives 60.0,
			// stored as 60; DesktopActivity.activity must be set when an old database is opened.
			float tv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DesktopActivity.activity.getResources().getDisplayMetrics());
			values.put("taskbarSize", (int)tv);
			// A null where clause fills the new column on every existing user row.
			db.update("tblUser", values, null, null);
        	
        	createLockScreen (db);
        } else if (oldVersion==2) {
            createLockScreen (db);
        }
    } 
    
    //// Iconos de escritorio ////
    
    public void addIcon (@NonNull String fileName, int posx, int posy) {
    	// filename is the primary key, so inserting an existing name makes insert return -1
    	// instead of throwing and the stored position stays as it was.
    	try {
	    	ContentValues values = new ContentValues();
			values.put("filename", fileName);
			values.put("posx", posx);
			values.put("posy", posy);
			database.insert("tblDesktopIcon", null, values);
    	} catch (Exception ex) {
    		Log.d("Desktop", "Error al insertar en tblDesktopIcon: " + ex.getMessage());
    	}
    }
    
    public boolean updateIconName (@NonNull String oldFileName, @NonNull String newFileName) {
    	try {
			ContentValues args = new ContentValues();
			args.put("filename", newFileName);
	    	// Returns true only if at least one row had the old name; a missing row gives false,
	    	// as does an exception, which is logged.
	    	return database.update("tblDesktopIcon", args, "filename = ?", new String[] {oldFileName}) > 0;
		} catch (Exception e) {
			Log.e("DbDesktop", "updateIconName: " + e.getMessage());
		}
		return false;
    }
    
    /**
     * Any exception is swallowed and reported as false, the same as when no row matches.
     */
    public boolean updateIconPosition (@NonNull String fileName, int posx, int posy) {
    	try {
	    	ContentValues args = new ContentValues();
			args.put("posx", posx);
			args.put("posy", posy);
	    	return database.update("tblDesktopIcon", args, "filename = ?", new String[] {fileName}) > 0;
		} catch (Exception e) {
		}
		return false;
    }
    
    public boolean deleteIcon (@NonNull String fileName) {
    	try {
    		return database.delete("tblDesktopIcon", "filename = ?", new String[] {fileName}) > 0;
		} catch (Exception e) {
		}
		return false;
    }
    
    /**
     * Returns the number of rows removed, or 0 on an empty table or on an exception.
     */
    public int deleteAllIcons () {
    	try {
    		return database.delete("tblDesktopIcon", null, null);
		} catch (Exception e) {
		}
		return 0;
    }
    
    public Point selectIcon (@NonNull String fileName) {
	    Point result = null;
	    String[] cols = new String[] {"posx", "posy"};
	    // Returns the saved position as a Point, or null when no row has this filename.
	    Cursor mCursor = database.query(false, "tblDesktopIcon", cols, "filename = ?", new String[] {fileName}, null, null, null, null);

	    if (mCursor != null && mCursor.moveToFirst()) {
	    	result = new Point(mCursor.getInt(0), mCursor.getInt(1));
	    }
	    mCursor.close();

	    return result;
	}
    
    /**
     * Recreates each saved widget through WidgetManager.createWidget in table order; on an empty
     * table moveToFirst leaves the cursor after the last row so the loop never runs.
     */
    public void getAllWidgetAndAdd () {
    	String[] cols = new String[] {"widgetid", "posx", "posy", "width", "height"};
	    Cursor mCursor = database.query(false, "tblDesktopWidget", cols, null, null, null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			WidgetManager.createWidget (mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3), mCursor.getInt(4));
			mCursor.moveToNext();
		}
		mCursor.close();
    }


	/* Control de widget */

	public void addWidget (@NonNull int widgetid, @NonNull int posx, @NonNull int posy, @NonNull int width, @NonNull int height) {
		try {
	    	ContentValues values = new ContentValues();
			values.put("widgetid", widgetid);
			values.put("posx", posx);
			values.put("posy", posy);
			values.put("width", width);
			values.put("height", height);
			database.insert("tblDesktopWidget", null, values);
    	} catch (Exception ex) {
    		Log.d("Desktop", "Error al insertar en tblDesktopWidget: " + ex.getMessage());
    	}
	}

	public boolean deleteWidget (@NonNull int widgetid) {
    	// The id is an int, so concatenating it into the where clause yields a plain numeric
    	// comparison; true only when a row was removed.
    	return database.delete("tblDesktopWidget", "widgetid = " + String.valueOf(widgetid), null) > 0;
	}
	
	public boolean updateWidgetPosition (@NonNull int widgetid, int posx, int posy) {
		ContentValues args = new ContentValues();
		args.put("posx", posx);
		args.put("posy", posy);
    	// Returns false when no widget row has this id; nothing is inserted in that case.
    	return database.update("tblDesktopWidget", args, "widgetid = " + String.valueOf(widgetid), null) > 0;
    }

	public boolean updateWidgetSize (@NonNull int widgetid, int width, int height) {
		ContentValues args = new ContentValues();
		args.put("width", width);
		args.put("height", height);
    	return database.update("tblDesktopWidget", args, "widgetid = " + String.valueOf(widgetid), null) > 0;
    }
	
	//// Manejo de colores ////
	
	/*
	 * En caso de que no existan estos datos, se agregara el color establecido por defecto
	 */
	public void defaultColorsValue () {
		try {
			// Checking only for the 'win' row decides whether both defaults are seeded, so a
			// 'font' row is added alongside it only on that path.
			String query = "SELECT count(*) FROM tblColor WHERE name LIKE 'win'";
			Cursor c = database.rawQuery(query, null);
			
			// An empty result or a count of 0 triggers seeding of the window color rgb(77,162,232)
			// and a white font color.
			if(!c.moveToFirst() || c.getInt(0) == 0) {
				ContentValues values = new ContentValues();
				values.put("name", "win");
				values.put("color", Color.rgb(77, 162, 232));
				database.insert("tblColor", null, values);
				
				values = new ContentValues();
				values.put("name", "font");
				values.put("color", Color.WHITE);
				database.insert("tblColor", null, values);
			}
			c.close();
		} catch (Exception e) { } 
	}
	
	public int getWindowsColor () {
		String[] cols = new String[] {"color"};
	    // Try-with-resources closes the cursor even when returning from inside the block; white is
	    // the fallback when no 'win' row exists.
	    try (Cursor mCursor = database.query(false, "tblColor", cols, "name LIKE 'win'", null, null, null, null, null)) {
		    if (mCursor != null && mCursor.moveToFirst()) {
		    	return mCursor.getInt(0);
		    }
	    }
	    
	    return Color.WHITE;
	}
	
	public int getFontColor () {
		String[] cols = new String[] {"color"};
	    // Same lookup as getWindowsColor for the 'font' row, falling back to black instead of
	    // white.
	    try (Cursor mCursor = database.query(false, "tblColor", cols, "name LIKE 'font'", null, null, null, null, null)) {
		    if (mCursor != null && mCursor.moveToFirst()) {
		    	return mCursor.getInt(0);
		    }
	    }
	    
	    return Color.BLACK;
	}
	
	public void updateWindowsColor (int color) {
		try {
			ContentValues args = new ContentValues();
			args.put("color", color);
	    	// Updates the existing 'win' row only; if defaultColorsValue never ran there is no row
	    	// and nothing is stored.
	    	database.update("tblColor", args, "name LIKE 'win'", null);
		} catch (Exception e) {
			Log.e("updateWindowsColor", e.getMessage());
		}
	}

	public void updateFontColor (int color) {
		try {
			ContentValues args = new ContentValues();
			args.put("color", color);
			database.update("tblColor", args, "name LIKE 'font'", null);
		} catch (Exception e) {
			Log.e("updateFontColor", e.getMessage());
		}
    }

	//// Manejo de usuario ////
	
	/*
	 * Retorna la lista de usuario, en caso de que no exista al menos 1, se creará uno, el nombre será "User"
	 */
	public ArrayList<String> getUsernames () {
		ArrayList<String> ret = new ArrayList<>();
		String[] cols = new String[] {"username"};
	    // Collects every username in table order before deciding whether a default user is needed.
	    Cursor mCursor = database.query(false, "tblUser", cols, null, null, null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			ret.add(mCursor.getString(0));
			mCursor.moveToNext();
		}
		mCursor.close();
		
		//En caso de no existir usuarios, se crea uno
		if (ret.size() == 0) {
    		/*
			 * AGREGA POR DEFECTO UN USUARIO LLAMADO "User"
			 */
    		try {
				ContentValues values = new ContentValues();
				values.put("username", "User");
				values.put("taskbar", 0);

				// The default user's taskbarSize is 30 dp in pixels, the same value onUpgrade
				// writes and getTaskbarSize falls back to.
				float tv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DesktopActivity.activity.getResources().getDisplayMetrics());
				values.put("taskbarSize", (int)tv);

				database.insert("tblUser", null, values);
			} catch (Exception ex) {
				Log.d("Desktop", "Error al insertar en tblUser: " + ex.getMessage());
			}
    		// "User" is returned even when the insert above failed, because the exception is only
    		// logged.
    		ret.add("User");
    	}
		
		return ret;
	}
	
	public boolean updateUserName (String previousUsername, String newUsername) {
		ContentValues args = new ContentValues();
		args.put("username", newUsername);
    	// The old name is escaped with sqlEscapeString and matched with LIKE, which in SQLite
    	// ignores ASCII case.
    	return database.update("tblUser", args, "username LIKE " + DatabaseUtils.sqlEscapeString(previousUsername), null) > 0;
	}
	
	/*
	 * Actualiza la configuración de la barra de tareas, guardando las opciones como bits (1, 2 y 4)
	 */
	public boolean updateTaskbar (String username, boolean autohide, boolean onTop, boolean onTopAutohide) {
		// Packs the three flags into bits 0, 1 and 2; e.g. autohide true, onTop false,
		// onTopAutohide true gives 1 + 4 = 5.
		int taskbarValue = 0;
		if (autohide)
			taskbarValue += 1;
		if (onTop)
			taskbarValue += 2;
		if (onTopAutohide)
			taskbarValue += 4;
		
		ContentValues args = new ContentValues();
		args.put("taskbar", taskbarValue);
    	return database.update("tblUser", args, "username LIKE " + DatabaseUtils.sqlEscapeString(username), null) > 0;
	}
	
	/*
	 * Lee el valor guardado y establece la configuración de la barra de tareas correspondiente
	 */
	public void loadTaskbarValues (String username) {
		String[] cols = new String[] {"taskbar"};
	    Cursor mCursor = database.query(false, "tblUser", cols, "username LIKE " + DatabaseUtils.sqlEscapeString(username), null, null, null, null, null);
	
	    if (mCursor != null && mCursor.moveToFirst()) {
	    	// Unpacks the bits that updateTaskbar wrote into the Taskbar statics; e.g. 5 gives
	    	// autoHide true, onTop false, onTopAutoHide true. With no matching user the statics
	    	// keep their current values.
	    	int taskbarValue = mCursor.getInt(0);
	    	Taskbar.autoHide = ((taskbarValue >> 0) & 1) == 1;
	    	Taskbar.onTop = ((taskbarValue >> 1) & 1) == 1;
	    	Taskbar.onTopAutoHide = ((taskbarValue >> 2) & 1) == 1;
	    }
	    mCursor.close();
	}
	
	public int getTaskbarSize () {
		try {
			String[] cols = new String[] {"taskbarSize"};
			// Reads taskbarSize from the first user row only, since no where clause narrows the
			// query.
			try (Cursor mCursor = database.query(false, "tblUser", cols, null, null, null, null, null, null)) {
				mCursor.moveToFirst();
				if (!mCursor.isAfterLast()) {
					return mCursor.getInt(0);
				}
			}
		} catch (Exception ex) { Log.e("DbDesktop", "getTaskbarSize: " + ex.getMessage()); }

		// Reached when the table has no rows or the query threw; returns 30 dp as whole pixels,
		// e.g. 60 at density 2.0.
		float tv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DesktopActivity.activity.getResources().getDisplayMetrics());
		return (int)tv;
	}
	
	public void updateTaskbarSize (int size) {
		ContentValues values = new ContentValues();
		values.put("taskbarSize", size);
		// Writes the size to every user row, keeping the value that getTaskbarSize reads from the
		// first row in step.
		database.update("tblUser", values, null, null);
	}
	
	//// Locker ////
	
	public void createLockScreen (SQLiteDatabase db) {
		// Creates the lock screen table with exactly one row, disabled and with a null password;
		// each locker method below reads the first row or updates every row.
		db.execSQL("CREATE TABLE tblLockscreen (id INTEGER PRIMARY KEY AUTOINCREMENT, enable INTEGER NOT NULL, password TEXT);");
        ContentValues values = new ContentValues();
		values.put("enable", 0);
        values.putNull("password");
		db.insert("tblLockscreen", null, values);
	}
	
	public boolean hasLockerPassword () {
		String[] cols = new String[] {"password"};
	    try (Cursor mCursor = database.query(false, "tblLockscreen", cols, null, null, null, null, null, null)) {
		    // A null password column means no password has been set.
		    if (mCursor != null && mCursor.moveToFirst() && !mCursor.isNull(0)) {
		    	return true;
		    }
	    }
	    
	    return false;
	}
	
	public boolean verifyLockerPassword (String password) {
		String[] cols = new String[] {"password"};
	    try (Cursor mCursor = database.query(false, "tblLockscreen", cols, null, null, null, null, null, null)) {
		    if (mCursor != null && mCursor.moveToFirst() && !mCursor.isNull(0)) {
		    	// Exact, case-sensitive comparison with the stored text; with no stored password
		    	// every input is rejected.
		    	return mCursor.getString(0).equals(password);
		    }
	    }
	    
	    return false;
	}
	
	public int getLockerPasswordLenght () {
		String[] cols = new String[] {"password"};
	    try (Cursor mCursor = database.query(false, "tblLockscreen", cols, null, null, null, null, null, null)) {
		    if (mCursor != null && mCursor.moveToFirst() && !mCursor.isNull(0)) {
		    	// Returns the stored password's character count, or 0 when none is set.
		    	return mCursor.getString(0).length();
		    }
	    }
	    
	    return 0;
	}
	
	public boolean changeLockerPassword (String currentPassword, String newPassword) {
		ContentValues cv = new ContentValues();
		// An empty new password stores null, which clears the password so hasLockerPassword
		// returns false.
		if ("".equals(newPassword)) {
			cv.putNull("password");
		} else {
			cv.put("password", newPassword);
		}
		String where = "password IS NULL";
		// An empty current password matches only the row with a null password; e.g. setting "1234"
		// for the first time passes "" and updates that row, while a wrong current password
		// matches no row and returns false.
		if (!"".equals(currentPassword)) {
			where = "password = " + DatabaseUtils.sqlEscapeString(currentPassword);
		}
		return database.update("tblLockscreen", cv, where, null) > 0;
	}
	
	public boolean getLockerEnable () {
		String[] cols = new String[] {"enable"};
	    try (Cursor mCursor = database.query(false, "tblLockscreen", cols, null, null, null, null, null, null)) {
		    if (mCursor != null && mCursor.moveToFirst() && !mCursor.isNull(0)) {
		    	// Any nonzero stored value counts as enabled; a missing row or null value reads as
		    	// disabled.
		    	return mCursor.getInt(0) != 0;
		    }
	    }
	    
	    return false;
	}
	
	public boolean setLockerEnable (boolean enable) {
		ContentValues cv = new ContentValues();
		cv.put("enable", enable ? 1 : 0);
		// Stores 1 or 0 on every row; returns false only if the table has no rows.
		return database.update("tblLockscreen", cv, null, null) > 0;
	}
}
