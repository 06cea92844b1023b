/*
 * Stand-in for the file cache of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.util.FileCache), which no registry serves. Written from the app's
 * callers.
 */
package de.opwoco.android.lunamas.util;

import android.content.Context;
import android.util.Log;

import de.opwoco.android.lunamas.LunamasConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps byte contents as files named "&lt;key&gt;.&lt;ext&gt;" in the app's files directory, which
 * the app's FileProvider shares (res/xml/file_paths.xml, files-path ".").
 */
public class FileCache {

    private static FileCache instance;

    private final File directory;

    private FileCache(File directory) {
        this.directory = directory;
    }

    /**
     * @return the cache of the app's files directory
     */
    public static synchronized FileCache getInstance(LunamasConfig config, Context context) {
        File filesDir = context.getFilesDir();
        if (instance == null || !instance.directory.equals(filesDir)) {
            instance = new FileCache(filesDir);
        }
        return instance;
    }

    /**
     * Writes the data under key and extension, replacing an earlier file. A write error is logged.
     */
    public void write(String key, String ext, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(getFile(key, ext))) {
            out.write(data);
        } catch (IOException e) {
            Log.e("FileCache", "cannot write " + key + "." + ext, e);
        }
    }

    /**
     * @return true if a file is stored under key and extension
     */
    public boolean exists(String key, String ext) {
        return getFile(key, ext).exists();
    }

    /**
     * @return the file for key and extension, whether it exists or not
     */
    public File getFile(String key, String ext) {
        return new File(directory, key + "." + ext);
    }
}
