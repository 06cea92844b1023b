/*
 * Holds one form field: the JSON object that configures it, plus what the user entered (text
 * value, chosen file and a flag). Label and type are read from the JSON on first access and cached
 * in fields, so a value given through setLabel or setType wins over the JSON whenever it is set.
 * The form screen and its adapter use a null type to mark the placeholder row of an empty form,
 * and the type "submit" to mark the button row.
 */
package de.talbevia.admin.rijsge.modules.form.field;

import java.io.File;

import org.json.JSONObject;

/**
 * Class encapsulates single form field data
 */
public class FormField
{

    private String label;
    private String type;
    /**
     * Starts as an empty string, so getValue returns "" for a field the user has not touched.
     */
    private String value = "";
    private File file = null;
    private boolean flagged = false;

    // Relation to configuration JSONObject
    private JSONObject json;


    public FormField(JSONObject json)
    {
        this.json = json;
    }

    // Default constructor
    public FormField () {}

    public JSONObject getJson() { return this.json; }

    public String getLabel() {

        if (this.label == null)
        {
            this.label = this.json.optString("label");
        }
        return this.label;
    }
    public void setLabel(String label) { this.label = label; }

    public String getName() { return this.json.optString("name"); }

    /**
     * Returns null only when no type was set and there is no JSON, which marks the placeholder
     * field. A JSON without "type" yields "", since optString falls back to an empty string.
     */
    public String getType() {

        if (this.type == null)
        {
            if (this.json == null)
            {
                return null;
            }
            else
            {
                this.type = this.json.optString("type");
            }

        }
        return this.type;
    }
    public void setType(String type) { this.type = type; }

    public boolean isRequired() {
        return this.json.optBoolean("required");
    }

    public String getValue() { return this.value; }
    public void setValue(String value) { this.value = value; }

    public File getFile() { return this.file; }
    public void setFile(File file) { this.file = file; }

    public boolean isFlagged() { return this.flagged; }
    public void setFlagged(boolean flagged) { this.flagged = flagged; }

}
