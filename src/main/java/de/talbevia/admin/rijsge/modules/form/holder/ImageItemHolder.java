package de.talbevia.admin.rijsge.modules.form.holder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.form.adapter.FormAdapter;
import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.talbevia.admin.rijsge.modules.form.fragment.FormFragment;

import java.io.File;

/**
 * Holder for an image field ("media"): a button opens the gallery through the fragment (request
 * code 22222, storage permission code 4); FormFragment keeps the picked file and refreshes the
 * adapter, and the next bind hands the file to the field that asked for it and shows a thumbnail.
 */
public class ImageItemHolder extends RecyclerView.ViewHolder
{

    /**
     * Target for the longer side of the thumbnail. Images are decoded with a power-of-two sample
     * size, so the longer side ends up between 512 and 1023 pixels. It is shorter only when the
     * image itself is under 512.
     */
    private static final int THUMBNAIL_SIZE = 512;

    // The field whose button opened the gallery; only it receives the picked file.
    private static FormField pickingField;

    private TextView label;
    private Button pickButton;
    private ImageView thumbnail;


    public ImageItemHolder(LinearLayout itemView)
    {
        super(itemView);

        label = (TextView) itemView.findViewById(R.id.form_item_label);
        pickButton = (Button) itemView.findViewById(R.id.form_item_image_button);
        thumbnail = (ImageView) itemView.findViewById(R.id.form_item_image_preview);
    }

    /**
     * Fields are compared by identity, so only the field whose button opened the gallery takes the
     * file. A holder rebound to another field leaves the file waiting for its own field.
     */
    public void bind(final FormField f, final FormFragment fragment, final FormAdapter adapter)
    {
        // Take over the file picked for this field
        if (f == pickingField && fragment.getCapturedFile() != null)
        {
            f.setFile(fragment.getCapturedFile());
            // The value holds the path, so a required image field passes FormFragment.validate()
            f.setValue(fragment.getCapturedFile().getAbsolutePath());
            f.setFlagged(false);
            // Cleared so that a later bind of this field, or of any other, does not take the same
            // file again.
            fragment.setCapturedFile(null);
            pickingField = null;
        }

        label.setText(f.isRequired() ? f.getLabel() + " *" : f.getLabel());
        label.setError(f.isFlagged() ? itemView.getContext().getString(R.string.form_field_required) : null);

        if (f.getFile() != null)
        {
            thumbnail.setImageBitmap(decodeThumbnail(f.getFile()));
            thumbnail.setVisibility(View.VISIBLE);
            pickButton.setText(R.string.form_image_change);
        }
        else
        {
            thumbnail.setVisibility(View.GONE);
            pickButton.setText(R.string.form_image_choose);
        }

        // Set on every bind, because a recycled holder needs a listener that holds its current
        // field.
        pickButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without the permission the fragment asks for it; the user taps again afterwards.
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                    return;
                }

                pickingField = f;
                // Drops a file left over from an earlier pick, so only the result of this request
                // is handed to f.
                fragment.setCapturedFile(null);

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                fragment.startActivityForResult(intent, 22222);
            }
        });
    }

    /**
     * Decodes the image scaled down by a power of two so its longer side is about THUMBNAIL_SIZE.
     */
    private Bitmap decodeThumbnail(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int sampleSize = 1;
        // Example: a 3000 px wide image gives 3000/2 = 1500 and 3000/4 = 750, both at least 512,
        // so sampleSize becomes 4. Then 3000/8 = 375 stops the loop, and the thumbnail is 750 px
        // wide.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE)
        {
            sampleSize *= 2;
        }

        // A fresh Options object, so inJustDecodeBounds is false again and this pass returns
        // pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
