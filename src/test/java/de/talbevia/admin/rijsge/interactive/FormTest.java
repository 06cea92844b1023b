/*
 * Drives a form module end to end through its list of field rows: empty required fields are marked
 * and block sending, then a complete form with a ticked checkbox and a picked image is submitted
 * and the recorded submission is checked. A second test detaches and reattaches the form fragment
 * and checks that entered text survives. A third test builds a FormSubmitRequest directly from
 * FormField JSON and checks its body, attachments and endpoint. The helpers row, edit and submit
 * scroll the RecyclerView to a position and settle first, so the view holder exists before it is
 * used.
 */
package de.talbevia.admin.rijsge.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.talbevia.admin.rijsge.modules.form.request.FormSubmitRequest;

public class FormTest extends AppTestBase {

    @Test
    public void requiredFieldEmptyIsMarkedThenCompleteFormIsSent() throws Exception {
        start("form-1");
        // Required fields carry a trailing " *" in their label, while the optional E-Mail field
        // does not.
        assertTrue(texts().containsAll(Arrays.asList("Name *", "E-Mail", "Beschreibung *")));

        // Only the name is filled, so the required description at position 2 stays empty.
        edit(0).setText("Max Muster");
        submit();
        assertNull(edit(0).getError());
        // The empty required field gets an error and the filled one does not, and the form is not
        // sent at all.
        assertNotNull(edit(2).getError());
        assertTrue(backend.getFormSubmissions().isEmpty());

        edit(2).setText("Laterne defekt");
        // Row 3 is the checkbox, and clicking it ticks it, which shows up below as "reply":true.
        row(3).findViewById(R.id.form_item_checkbox).performClick();
        // Granted before the click, so that the image button can start the picker that
        // PickedImage.answer expects as the next activity started for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Writes picked.png into the cache directory and serves it from the media store, which is
        // why the filename checked at the end is picked.png.
        PickedImage.register(RuntimeEnvironment.getApplication().getCacheDir());
        row(4).findViewById(R.id.form_item_image_button).performClick();
        PickedImage.answer(activity);
        settle();
        // A visible preview shows that the row took the picked file.
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.form_item_image_preview).getVisibility());
        submit();

        assertEquals(activity.getString(R.string.form_submit_success), ShadowToast.getTextOfLatestToast());
        // Exactly one submission reaches the backend, after the failed attempt above recorded
        // none.
        assertEquals(1, backend.getFormSubmissions().size());
        org.json.simple.JSONObject sent = backend.getFormSubmissions().get(0);
        assertEquals("form-maengel", sent.get("id"));
        // Data is keyed by field name, and the untouched optional e-mail is sent as an empty
        // string rather than left out.
        assertEquals(JSONValue.parse("{\"name\":\"Max Muster\",\"email\":\"\",\"message\":\"Laterne defekt\",\"reply\":true}"), sent.get("data"));
        // Files are keyed by the media field's name, "photo", and keep the picked file's name.
        assertEquals("picked.png", ((org.json.simple.JSONObject) ((org.json.simple.JSONObject) sent.get("files")).get("photo")).get("filename"));
    }

    @Test
    public void enteredValuesStayWhenTheFormIsShownAgain() throws Exception {
        start("form-1");
        edit(0).setText("Max Muster");
        // Detaching and reattaching the same fragment tears down and rebuilds its view while
        // keeping the instance, and commitNow runs each transaction at once so the attach follows
        // a finished detach.
        android.support.v4.app.Fragment form = shown();
        activity.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
        settle();
        assertEquals("Max Muster", edit(0).getText().toString());
        // Position 5 is the submit row, and its button still carries its title after the rebuild.
        assertEquals("Senden", ((android.widget.Button) row(5).findViewById(R.id.form_submit_button)).getText().toString());
    }

    /**
     * RecyclerView binds holders only for positions on screen, so findViewHolderForAdapterPosition
     * returns null for a position that was never scrolled to and settled, and itemView would then
     * throw.
     */
    private View row(int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.module_form_item_container);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText edit(int position) throws InterruptedException {
        return row(position).findViewById(R.id.form_item_edit_text);
    }

    private void submit() throws InterruptedException {
        row(5).findViewById(R.id.form_submit_button).performClick();
        settle();
    }

    @Test
    public void requestBodyNamesFieldsSendsSetCheckboxesAndAttachesImages() throws Exception {
        ArrayList<FormField> fields = new ArrayList<>();
        // org.json accepts single quotes and unquoted keys, so these compact literals parse. The
        // last entry has no type until setType below.
        for (String json : new String[]{"{type:'textfield',label:'Name',name:'name'}", "{type:'textarea',label:'Ihre Frage'}",
                "{type:'checkbox',name:'reply'}", "{type:'checkbox',name:'news'}", "{type:'media',name:'photo'}",
                "{type:'media',name:'other'}", "{title:'Senden'}"}) {
            fields.add(new FormField(new JSONObject(json)));
        }
        fields.get(0).setValue("Max");
        // The checkbox value is given as the string "false"; the "news" checkbox is never set.
        fields.get(2).setValue("false");
        fields.get(4).setFile(new File("a.png"));
        fields.get(6).setType("submit");

        // Builds the request with id "form-1" and attachment compression on; the second argument
        // is null.
        FormSubmitRequest request = new FormSubmitRequest(fields, null, "form-1", true);
        JSONObject body = request.getBody();
        assertEquals("form-1", body.getString("id"));
        assertTrue(body.getBoolean("attachmentCompression"));
        // Traced field by field: the name field gives "name":"Max"; the textarea has no name, so
        // its key is its label lower-cased, "ihre frage", with an empty value; reply keeps false;
        // the unset news checkbox, both media fields and the submit field add nothing.
        assertEquals("{\"name\":\"Max\",\"ihre frage\":\"\",\"reply\":false}", body.getJSONObject("data").toString());
        // Only a media field with a file becomes an attachment, so "photo" is there and "other" is
        // not.
        assertEquals(new File("a.png"), request.getAttachments().get("photo"));
        assertFalse(request.getAttachments().containsKey("other"));
        assertEquals("/api/v1.0/mobile/appadmin/form/Submit.json", request.getEndpointPath());
    }
}
