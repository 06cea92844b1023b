package de.talbevia.admin.rijsge.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Does the gallery's part of picking an image: answers the picker intent the app started with a media store
 * uri whose DATA column gives the path of a real file.
 */
class PickedImage extends ContentProvider {

    private final File file;

    private PickedImage(File file) {
        this.file = file;
    }

    /** Writes a small PNG file, registers it as the media store's only image and returns the file. */
    static File register(File dir) throws IOException {
        // The tests check the upload for this file name.
        File file = new File(dir, "picked.png");
        // A real 8x8 PNG, so the app can open the file at the path the provider reports.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        // The whole media store authority is answered by this provider, so every media query gets
        // this one file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PickedImage(file));
        return file;
    }

    /** Hands the picked image back to the activity as the result of the picker intent it started last. */
    static void answer(Activity activity) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(picker.getAction())) {
            throw new AssertionError("not a picker: " + picker);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the DATA column is offered, whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{file.getAbsolutePath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
