package com.zalrenix.launcherwin.utilities.files;

import android.os.Environment;

import java.io.File;

/**
 * The launcher's well-known folders and small file helpers.
 */
public class FilesUtilities
{
    /**
     * The logged user's folder, Windroid/Users/name in external storage. Set by DesktopActivity.
     */
    public static String PATH_USERFOLDER;

    /**
     * The external storage directory, shown as the local disk.
     */
    public static final String PATH_INTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The parent of the local disk; the explorer lists the drives there.
     */
    public static final String PATH_MYCOMPUTER = Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();

    /**
     * Removable storage, the first entry of SECONDARY_STORAGE, or null where there is none.
     */
    public static final String PATH_EXTERNAL = System.getenv("SECONDARY_STORAGE") == null ? null : System.getenv("SECONDARY_STORAGE").split(":")[0];

    /**
     * A folder in parent whose name is free: "New folder", then "New folder (2)", and so on.
     */
    public static File getNewFolder(File parent)
    {
        File folder = new File(parent, "New folder");
        for (int i = 2; folder.exists(); i++)
            folder = new File(parent, "New folder (" + i + ")");
        return folder;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteDir(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteDir(child);
        return file.delete();
    }

    /**
     * The extension of the file name with its dot, for example ".txt"; "" when there is none.
     */
    public static String getExt(String path)
    {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
