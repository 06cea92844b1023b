package de.talbevia.admin.rijsge.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hands links, phone numbers, mails, shared content and contacts to the apps of the device
 */
public class LinkOpener {

    /**
     * The authority of the app's FileProvider (AndroidManifest.xml)
     */
    private static final String FILE_PROVIDER_AUTHORITY = "de.talbevia.admin.rijsge.provider";

    /**
     * Opens a url in the browser
     * @param activity The activity
     * @param url The url
     */
    public void open(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with a number
     * @param activity The activity
     * @param number The number, with or without "tel:"
     */
    public void dial(Activity activity, String number) {
        // The prefix is removed because Uri.fromParts adds "tel:" itself; keeping it would give
        // "tel:tel:…". fromParts also encodes the number, e.g. its spaces.
        if (number.startsWith("tel:")) {
            number = number.substring(4);
        }
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Opens the mail app with a new mail
     * @param activity The activity
     * @param subject The subject
     * @param to The recipient
     * @param body The text, may be null
     * @param attachment A file to attach, may be null
     */
    public void composeEmail(Activity activity, String subject, String to, String body, File attachment) {
        Intent intent;
        if (attachment == null) {
            // SENDTO with a mailto uri offers only mail apps but cannot carry a stream. With an
            // attachment, SEND with message/rfc822 is used instead.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this provider.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, attachment));
            // The receiving app can read the content uri only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_EMAIL must be a String array. For SENDTO the recipient is also in the mailto uri.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        start(activity, intent);
    }

    /**
     * Shares an image, a file or a text with another app
     * @param activity The activity
     * @param bitmap An image to share, may be null
     * @param file A file to share, may be null
     * @param text A text to share, may be null
     */
    public void share(Activity activity, Bitmap bitmap, File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain holds when only text is shared; an image or a file replaces it below.
        intent.setType("text/plain");

        if (bitmap != null) {
            // A bitmap replaces any given file. The fixed name in the cache dir means each image
            // share overwrites the previous one.
            file = new File(activity.getCacheDir(), "shared_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("LinkOpener", "Image could not be saved", e);
                // If the image cannot be saved, nothing is shared, not even the text.
                return;
            }
            intent.setType("image/png");
        } else if (file != null) {
            intent.setType(file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "*/*");
        }
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The chooser shows the app picker every time, without a title.
        start(activity, Intent.createChooser(intent, null));
    }

    /**
     * Opens the contacts app with a new contact
     * @param activity The activity
     * @param contactData The fields: name, company, postal, phone, secondary_phone, email, notes
     */
    public void addContact(Activity activity, Map<String, String> contactData) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Missing map keys give null, and putExtra leaves those fields out.
        putExtra(intent, ContactsContract.Intents.Insert.NAME, contactData.get("name"));
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, contactData.get("company"));
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, contactData.get("postal"));
        putExtra(intent, ContactsContract.Intents.Insert.PHONE, contactData.get("phone"));
        putExtra(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE, contactData.get("secondary_phone"));
        putExtra(intent, ContactsContract.Intents.Insert.EMAIL, contactData.get("email"));
        putExtra(intent, ContactsContract.Intents.Insert.NOTES, contactData.get("notes"));
        start(activity, intent);
    }

    /**
     * Opens the contacts app with a contact from a scanned code
     * @param activity The activity
     * @param contact The contact as vCard ("BEGIN:VCARD...") or MeCard ("MECARD:N:...;TEL:...;;")
     */
    public void saveContact(Activity activity, String contact) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        if (contact.startsWith("MECARD:")) {
            // substring(7) skips "MECARD:". The empty fields left by the closing ";;" have no
            // colon and are skipped.
            for (String field : contact.substring(7).split(";")) {
                int colon = field.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = field.substring(0, colon);
                String value = field.substring(colon + 1);
                if (key.equals("N")) {
                    // Example: "N:Last,First" becomes "Last First". A later field with the same
                    // key overwrites an earlier one, so only the last TEL is kept.
                    putExtra(intent, ContactsContract.Intents.Insert.NAME, value.replace(",", " "));
                } else if (key.equals("TEL")) {
                    putExtra(intent, ContactsContract.Intents.Insert.PHONE, value);
                } else if (key.equals("EMAIL")) {
                    putExtra(intent, ContactsContract.Intents.Insert.EMAIL, value);
                } else if (key.equals("ADR")) {
                    putExtra(intent, ContactsContract.Intents.Insert.POSTAL, value);
                } else if (key.equals("NOTE") || key.equals("URL")) {
                    putExtra(intent, ContactsContract.Intents.Insert.NOTES, value);
                } else if (key.equals("ORG")) {
                    putExtra(intent, ContactsContract.Intents.Insert.COMPANY, value);
                }
            }
        } else {
            ArrayList<ContentValues> data = new ArrayList<>();
            // Accepts both "\n" and "\r\n" line ends.
            for (String line : contact.split("\\r?\\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                // Parameters after ";" are dropped and the key is upper-cased, e.g.
                // "tel;TYPE=CELL:123" gives key "TEL".
                String key = line.substring(0, colon).split(";")[0].toUpperCase();
                String value = line.substring(colon + 1);
                if (key.equals("FN")) {
                    putExtra(intent, ContactsContract.Intents.Insert.NAME, value);
                } else if (key.equals("TEL")) {
                    // Phone numbers go into DATA rows, so every TEL line is kept. For all other
                    // keys, the last line wins.
                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, value);
                    data.add(row);
                } else if (key.equals("EMAIL")) {
                    putExtra(intent, ContactsContract.Intents.Insert.EMAIL, value);
                } else if (key.equals("ORG")) {
                    // Structured parts are joined with spaces. ";;Main St 1;Town;;12345;" becomes
                    // "Main St 1 Town  12345"; only the ends are trimmed.
                    putExtra(intent, ContactsContract.Intents.Insert.COMPANY, value.replace(";", " ").trim());
                } else if (key.equals("ADR")) {
                    putExtra(intent, ContactsContract.Intents.Insert.POSTAL, value.replace(";", " ").trim());
                } else if (key.equals("NOTE") || key.equals("URL")) {
                    putExtra(intent, ContactsContract.Intents.Insert.NOTES, value);
                }
            }
            if (!data.isEmpty()) {
                // DATA is attached only when at least one TEL line was found.
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            }
        }
        start(activity, intent);
    }

    /**
     * Skips null and empty values, so the contacts app gets no blank fields.
     */
    private void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    /**
     * A missing app is only logged; the user sees nothing happen.
     */
    private void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("LinkOpener", "No app for " + intent, e);
        }
    }
}
