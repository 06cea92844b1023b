/*
 * Lets the user write a chat message, optionally pick a gallery image, and post both through a
 * ReplyRequest to the chat whose uuid comes from the module item's "parameter" object. The item
 * JSON and title arrive as Bundle strings from newInstance and are parsed in onCreate, and
 * onCreateView wires the image and send buttons. Picking goes through a storage permission check;
 * onActivityResult turns the gallery result into a file path kept in imageFile, and showImage
 * renders it. A successful send pops the back stack; errors and failures hide the loading
 * indicator, and errors also show a toast.
 */
package de.talbevia.admin.rijsge.modules.chat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.chat.request.ReplyRequest;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new chat message with an optional image from the gallery, sends it as a ReplyRequest
 * to the chat of the module's parameter uuid and goes back to the history once the server has it.
 */
public class ChatNewMessageFragment extends Fragment {

    /**
     * Request codes sent through a support Fragment must fit in the lower 16 bits, which this one
     * does; it only has to match the check in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 22223;
    private static final int STORAGE_PERMISSION_REQUEST = 4;

    public static ChatNewMessageFragment newInstance(String fragTitle, JSONObject json) {
        ChatNewMessageFragment fragment = new ChatNewMessageFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The JSON travels as a string because a Bundle cannot hold a JSONObject.
        args.putString("itemJsonObject", json.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private TitanApp app;
    private String fragTitle;
    private String uuid;
    private EditText messageText;
    private ImageView imagePreview;
    private File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            try {
                // If the JSON cannot be parsed or has no "parameter" object, uuid stays null and
                // is passed to the request as it is.
                JSONObject itemJson = new JSONObject(getArguments().getString("itemJsonObject"));
                JSONObject parameters = itemJson.optJSONObject("parameter");

                if (parameters != null) {
                    uuid = parameters.optString("uuid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fragTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_module_chat_new_message, container, false);
        app = TitanApp.getInstance();

        messageText = (EditText) rootLayout.findViewById(R.id.chat_new_message_text);
        imagePreview = (ImageView) rootLayout.findViewById(R.id.chat_new_message_image);
        Button imageButton = (Button) rootLayout.findViewById(R.id.chat_new_message_image_button);
        Button sendButton = (Button) rootLayout.findViewById(R.id.chat_new_message_send_button);

        // imageFile outlives the view, so when the view is rebuilt an image picked earlier is
        // shown again; otherwise the preview is hidden.
        showImage();

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
    }

    /**
     * Opens the gallery; without the storage permission it is asked for first and the user taps
     * again once it is granted.
     */
    private void pickImage() {
        // The image is later read by file path, hence READ_EXTERNAL_STORAGE; the answer arrives in
        // onRequestPermissionsResult under STORAGE_PERMISSION_REQUEST.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Sends the message with the picked image, if any; an empty message without an image is not
     * sent.
     */
    private void sendMessage() {
        // Trimmed so a message of only spaces counts as empty.
        String message = messageText.getText().toString().trim();

        if (!app.hasText(message) && imageFile == null) {
            Toast.makeText(getActivity(), R.string.chat_new_message_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingIndicator.show(getActivity());

        // With an image picked, the message text may be empty and is sent as such.
        ReplyRequest request = new ReplyRequest(getActivity(), uuid, message, imageFile, true) {

            @Override
            public void onSuccess(ResponseCallbacks.ApiResponse apiResponse) {
                super.onSuccess(apiResponse);
                LoadingIndicator.hide();

                // Back to the history, which loads the messages again when it resumes.
                if (isAdded()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onError(ResponseCallbacks.ApiErrorResponse apiErrorResponse) {
                super.onError(apiErrorResponse);
                LoadingIndicator.hide();
                // The application context is used because the fragment may already be detached
                // when the error arrives.
                Toast.makeText(app, R.string.chat_new_message_send_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(ResponseCallbacks.ApiFailureResponse apiFailureResponse) {
                super.onFailure(apiFailureResponse);
                LoadingIndicator.hide();
            }
        };

        app.getDefaultConfig().getRequestQueue().add(request);
    }

    /**
     * Receives the picked image as a file path from the media store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column holds the file path behind the picked content URI, which
            // is then wrapped in a File.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider does
                    // not return the DATA column.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    // A row without a path leaves any image picked earlier in place.
                    if (app.hasText(path)) {
                        imageFile = new File(path);
                    }
                }
                // Closed whenever a cursor was returned, whether or not it had a row.
                cursor.close();
            }

            showImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // grantResults can be empty when the permission dialog is interrupted; on a grant the
            // gallery opens at once through pickImage.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                Toast.makeText(getActivity(), R.string.apptitan_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showImage() {
        if (imageFile != null) {
            // decodeFile returns null for a file it cannot decode, which leaves the preview empty
            // but visible.
            imagePreview.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            imagePreview.setVisibility(View.VISIBLE);
        } else {
            imagePreview.setVisibility(View.GONE);
        }
    }
}
