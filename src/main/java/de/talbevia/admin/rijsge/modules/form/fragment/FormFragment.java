package de.talbevia.admin.rijsge.modules.form.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.form.adapter.FormAdapter;
import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.util.FileCache;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment displaying a form module.
 * Use {@link #newInstance} to create new instances of this fragment.
 */
public class FormFragment extends Fragment
{

    // Module specific
    private JSONObject item;
    public JSONObject parameter;
    public String itemUuid;
    public String parameterUuid;
    public ArrayList<FormField> fields;
    private String title;
    private TitanApp app;

    public static ArrayList<FormField> cachedItems;
    private FormAdapter adapter;

    // View
    private RecyclerView recyclerView;

    // for Camera
    private static File capturedFile;


    public FormFragment()
    {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static FormFragment newInstance(String title, JSONObject itemJsonObject)
    {
        FormFragment fragment = new FormFragment();

        // Clears the shared field cache so a new form instance does not reuse values entered in a
        // different form.
        FormFragment.cachedItems = null;
        // Create object to pass arguments to the Fragment
        Bundle args = new Bundle();

        // Add parameter to Bundle
        args.putString("fragTitle", title);
        // The item JSON travels as a string because a Bundle cannot hold a JSONObject directly.
        args.putString("itemJsonObject", itemJsonObject.toString());

        // Set arguments
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called when the device configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Reads the arguments passed to the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // See if arguments were passed
        if (getArguments() != null)
        {

            // Get item JSON from bundle
            String itemJson = getArguments().getString("itemJsonObject");

            try
            {
                // On parse failure item stays null, and onCreateView will then fail on
                // item.optString.
                item = new JSONObject(itemJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Assign title
            this.title = getArguments().getString("fragTitle");
        }

    }


    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Init Layout
        View layout;
        // Not attached to the container here; the fragment manager adds the returned view itself.
        layout = inflater.inflate(R.layout.fragment_module_form, container, false);

        this.app = TitanApp.getInstance();

        // Get item values
        this.itemUuid = this.item.optString("uuid");
        this.parameter = this.item.optJSONObject("parameter");

        if (this.parameter != null)
        {
            this.parameterUuid = this.parameter.optString("uuid");
        }

        setupRecyclerView(layout);

        // The indicator is hidden only at the end of showForm, so it stays visible if the cache
        // read returns null.
        LoadingIndicator.show(this.app.getActivity());

        // Get data from cache
        if (this.parameter == null)
        {
            // Load from cache
            loadFromCache();
        }
        else
        {
            // write cache file:
            FileCache.getInstance(this.app.getDefaultConfig(), getActivity()).write(this.itemUuid, "json", this.parameter.toString().getBytes());

            // Populate RecyclerView
            showForm(this.parameter);
        }

        return layout;
    }

    /**
     * Updates the action bar title and restores the fields kept in memory.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Update action bar title
        ((MainActivity)this.getActivity()).getSupportActionBar().setTitle(this.title);

        // Populate recycler view from RAM
        if (FormFragment.cachedItems != null)
        {
            // only use cache if size is equal to item count
            JSONObject itemParameter = this.item.optJSONObject("parameter");
            JSONArray itemArray = (itemParameter != null) ? itemParameter.optJSONArray("items") : null;

            // Cached fields are reused only when their count equals the configured item count;
            // e.g. 4 cached fields and 3 JSON items means no reuse.
            if (itemArray != null && FormFragment.cachedItems.size() == itemArray.length())
            {
                populateAdapter(this.fields);
            }
        }
    }


    /**
     * Setup RecyclerView
     */
    private void setupRecyclerView(View layout)
    {

        // Init recycler view
        this.recyclerView = (RecyclerView) layout.findViewById(R.id.module_form_item_container);

        // RecyclerView settings
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(llm);
        this.recyclerView.setHasFixedSize(true);
    }


    /**
     * Method builds up view and populates adapter
     */
    public void showForm(JSONObject parameter)
    {

        // Get field items
        JSONArray itemArray = parameter.optJSONArray("items");

        this.fields = new ArrayList<>();

        // Add items
        if (itemArray != null)
        {

            // Reuses the static cache so values typed earlier survive the fragment being
            // recreated; the check is only by count, not by content.
            if (FormFragment.cachedItems != null &&
                    FormFragment.cachedItems.size() == itemArray.length()) {

                this.fields = new ArrayList<>(FormFragment.cachedItems);
            }
            else {

                for (int i = 0; i < itemArray.length(); i++) {

                    JSONObject item = itemArray.optJSONObject(i);
                    this.fields.add(new FormField(item));
                }

                // The cache holds the same fields but not the submit field appended below, so its
                // size stays the item count.
                FormFragment.cachedItems = new ArrayList<>(this.fields); // save instance
            }
        }

        // Add at least an Empty view
        if (this.fields.size() == 0)
        {
            // Empty instance if there are no items passed
            this.fields.add(new FormField(null));
        }
        else // Add FormField for submit button at the end of the list
        {
            JSONObject footerButton = parameter.optJSONObject("submit");
            FormField submitField = new FormField(footerButton);
            // Without a "submit" object the button label falls back to "Absenden".
            submitField.setLabel((footerButton != null) ? footerButton.optString("title") : "Absenden");
            submitField.setType("submit");
            this.fields.add(submitField);
        }

        // Setup RecyclerView adapter
        populateAdapter(this.fields);

        LoadingIndicator.hide();
    }


    /**
     * Returns false at the first required field with no text; the submit entry is skipped because
     * its JSON may be null.
     */
    public boolean validate()
    {

        boolean isValid = true;

        for (FormField field: this.fields)
        {
            // Check for Submit Button
            if (!field.getType().equals("submit"))
            {
                // Check if value is required
                if (field.isRequired() && !this.app.hasText(field.getValue()))
                {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Loads the form configuration from the cached JSON file.
     */
    private void loadFromCache()
    {

        // Read from cache
        JSONObject parameter = (new JsonFileReader()).readObject(this.itemUuid);

        if (parameter != null)
        {
            showForm(parameter);
        }
    }


    /**
     * Method populates Adapter
     */
    private void populateAdapter(ArrayList<FormField> fields)
    {

        // Init Adapter
        this.adapter = new FormAdapter(this, fields);
        this.recyclerView.setAdapter(this.adapter);
    };


    /**
     * Receives the result of the image picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handle a successfully picked image (request code 22222)
        if (requestCode == 22222 && resultCode == Activity.RESULT_OK)
        {
            // Image pick request code 22222; data is expected to be present when the result is
            // RESULT_OK.
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

            //Get the column index of MediaStore.Images.Media.DATA
            int columnIndex;
            String imgDecodableString = "";

            if (cursor != null)
            {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; the column holds a file path to the picked image.
                cursor.moveToFirst();
                // Gets the String value in the column
                imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
            }

            // An empty or missing path leaves the previously captured file in place.
            if (this.app.hasText(imgDecodableString))
            {
                FormFragment.capturedFile = new File(imgDecodableString);
            }
        }

        // Refreshes every row so the image holder can show the new captured file.
        if (this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }

    }


    /**
     * Callback method to receive permission request results from user
     * (3: camera, 4: storage)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {

        switch (requestCode)
        {
            // Camera result falls through into case 4 when granted, and the grant is checked there
            // a second time.
            case 3:

                // Check if permission was granted
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this.app.getActivity(), this.app.getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                    break;
                }

            case 4:

                // Check if permission was granted
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this.app.getActivity(), this.app.getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The captured file is static, so it is shared by every FormFragment instance.
     */
    public File getCapturedFile() { return capturedFile; }
    public void setCapturedFile(File file) { FormFragment.capturedFile = file; }
}
