package de.talbevia.admin.rijsge.config;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.util.FileCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * This class represents the jsonfilereader, which inits the filestorage and implements readobject.
 */
public class JsonFileReader {

    /**
     * The cache is bound to the app's default config, and all files are looked up with the "json"
     * extension.
     */
    private FileCache fileStorage;

    /**
     * This constructor inits the filestorage
     **/
    public JsonFileReader() {
        TitanApp app = TitanApp.getInstance();
        fileStorage = FileCache.getInstance(app.getDefaultConfig(),app);
    }

    /**
     * This function reads the config from the saved file.
     * @param fileName which is a name string to be loded as a key
     * @return the parsed JSONArray
     **/
    public JSONArray readArray(String fileName) {

        // The file is parsed with json-simple and then re-parsed into org.json, so callers get an
        // org.json type.
        org.json.simple.JSONArray configArray;
        File configFile;

        configFile = resolveFile(fileName);

        if (configFile == null) {
            return null;
        }

        try (FileReader fileReader = new FileReader(configFile)) {
            org.json.simple.parser.JSONParser par = new org.json.simple.parser.JSONParser();
            configArray = (org.json.simple.JSONArray) par.parse(fileReader);
            return new JSONArray(configArray.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // Every failure, including a missing file, gives null; only the stack trace is printed.
        return null;
    }

    /**
     * This function reads the config from the saved file.
     * @param fileName which is a name string to be loded as a key
     * @return the parsed JSONObject
     **/
    public JSONObject readObject(String fileName) {

        org.json.simple.JSONObject configObject;
        File configFile;

        configFile = resolveFile(fileName);

        if (configFile == null) {
            return null;
        }

        try (FileReader fileReader = new FileReader(configFile)) {
            org.json.simple.parser.JSONParser par = new org.json.simple.parser.JSONParser();
            // The cast fails with a ClassCastException when the file holds a top-level array.
            configObject = (org.json.simple.JSONObject) par.parse(fileReader);
            return new JSONObject(configObject.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // Null covers a missing file and any read or parse error alike.
        return null;
    }

    /**
     * This function returns the saved file
     * @param fileName the name of the file
     * @return the file
     **/
    private File resolveFile(String fileName) {

        // Fetch file
        if (fileStorage.exists(fileName, "json")) {
            // The name is used as a cache key; the file only exists after an earlier download
            // stored it.
            return fileStorage.getFile(fileName, "json");
        } else {
            // No file available, return null
            return null;
        }
    }
}
