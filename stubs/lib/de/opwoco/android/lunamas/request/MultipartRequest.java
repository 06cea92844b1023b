/*
 * Stand-in for the multipart request of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.request.MultipartRequest), which no registry serves. Written from
 * its subclass ReplyRequest.
 */
package de.opwoco.android.lunamas.request;

import java.io.File;
import java.util.HashMap;

/**
 * A request that carries files: when the map is not empty it is sent as multipart/form-data, the
 * parameters in part "json" and one part per map key.
 */
public abstract class MultipartRequest extends BaseRequest {

    /**
     * @return the files to upload by part name
     */
    public abstract HashMap<String, File> getFiles();
}
