/*
 * Stand-in for the storage paths of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.storage.StoragePaths), which no registry serves. Written from its
 * caller PdfListAdapter.
 */
package de.opwoco.android.lunamas.storage;

import de.opwoco.android.lunamas.LunamasConfig;

/**
 * Where the server keeps its files.
 */
public class StoragePaths {

    /**
     * @return the download url of a stored file: server root + "/files/" + key
     */
    public static String getFileUrl(LunamasConfig config, String fileKey) {
        return config.getBaseUrl() + "/files/" + fileKey;
    }
}
