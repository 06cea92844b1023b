/*
 * Binds a list of PDF entries to a RecyclerView and, on tap, opens the chosen PDF in another app
 * or shares it. A click calls openPdf, which sets the shared fileKey and filePath fields and then
 * either serves the file from FileCache or calls download. download starts a DownloadManager job
 * through DownloadBuilder, and its receiver caches the finished file before opening or sharing it.
 * A loading indicator is shown on each tap and hidden once the file is opened, shared or a
 * download error is shown. getItemViewType decides whether a row is a header image, an empty-state
 * placeholder or a normal item.
 */
package de.talbevia.admin.rijsge.modules.pdf.adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.pdf.model.PdfItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.lunamas.DownloadBuilder;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.storage.StoragePaths;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PdfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PdfListAdapter self = this;

    private Context context;
    /**
     * This is the adapter's own copy of the list, made in the constructor, so later changes to the
     * caller's list do not change the rows or the count.
     */
    private ArrayList<PdfItem> items;
    private TitanApp app;
    /**
     * Taken from TitanApp when the adapter is built; dialogs, the chooser and toasts all use this
     * activity.
     */
    private MainActivity activity;

    /**
     * Written by openPdf and read by download, so download must only run after openPdf has set
     * both fields for the same item.
     */
    private String fileKey;
    private String filePath;
    private boolean showHeader;

    public PdfListAdapter(Context context, int layoutResId, List<PdfItem> baseItems, boolean showHeader) {
        // Copying into a new ArrayList separates the adapter's rows from the caller's list.
        this.items = new ArrayList<>(baseItems);
        this.context = context;
        this.showHeader = showHeader;

        app = TitanApp.getInstance();
        activity = app.getActivity();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_module_pdf_list, parent, false);

        RecyclerView.ViewHolder viewHolder;
        if(viewType == ViewType.TYPE_HEADER.ordinal()) {
            LinearLayout headerView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        }
        else if(viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(emptyView);
        }
        else if (viewType == ViewType.TYPE_SECTION.ordinal()) {
            LinearLayout sectionView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_contact_list_section_header, parent, false);
            viewHolder = new SectionViewHolder(sectionView);
        }
        else if(viewType == ViewType.TYPE_CATEGORY.ordinal()) {
            LinearLayout categoryView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_pdf_list, parent, false);
            viewHolder = new CategoryViewHolder(categoryView);
        }
        else {
            viewHolder = new ItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        if(holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // init text view
            PdfItem item = itemHolder.item = items.get(listPosition);
            // Storing the bound item on the holder lets the click listener act on whichever row
            // the recycled holder shows now.
            itemHolder.titleView.setString(item.getTitle());
        }
        else if(holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

            // init category
            categoryHolder.item = items.get(listPosition);
        }
        else if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;

            // init section
            sectionHolder.item = items.get(listPosition);
        }
        else if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // init image
            headerHolder.item = items.get(listPosition);
            // The header row takes its image from the src field inside the header_image object of
            // the item at position 0.
            String headerImagePath = headerHolder.item.getJson().optJSONObject("header_image").optString("src");
            if(headerImagePath != null) {
                headerHolder.headerImage.setVisibility(View.VISIBLE);

                // get url
                String src = ImageUrlBuilder.buildUrl(headerImagePath,
                        ImageSize.SCALE_TO_WIDTH);
                headerHolder.headerImage
                        .load(src)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .show();
            }
        }
        else if(holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty type needs exactly one item whose json is null. For example, one null-json
        // item with showHeader true still gives TYPE_EMPTY, because this test runs before the
        // header check.
        if(items.get(position).getJson() == null && items.size() == 1)
            return ViewType.TYPE_EMPTY.ordinal();
        else if(isHeaderPosition(position))
            return ViewType.TYPE_HEADER.ordinal();
        else
            return ViewType.TYPE_ITEM.ordinal();
    }

    private boolean isHeaderPosition(int position) {
        // The header is not an extra row: it takes position 0 and uses items.get(0), so
        // getItemCount stays items.size().
        return (showHeader && position == 0);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView titleView;

        public PdfItem item;

        public ItemViewHolder(final LinearLayout itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose item has no json ignore clicks. Non-shareable items open straight
                    // away; shareable ones get a dialog whose negative button opens and positive
                    // button shares.
                    final PdfItem clickedItem = ItemViewHolder.this.item;
                    if(clickedItem.getJson() != null) {
                        if(ItemViewHolder.this.item.isShareable() == false) {
                            // The indicator shown here is hidden later, by openFile, by the share
                            // branch or by showDownloadError.
                            LoadingIndicator.show(activity);
                            openPdf(ItemViewHolder.this.item, true);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle(clickedItem.getTitle())
                                    .setMessage(R.string.pdfmodule_open_or_share)
                                    .setNegativeButton(R.string.pdfmodule_open, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoadingIndicator.show(activity);
                                            openPdf(ItemViewHolder.this.item, true);
                                        }
                                    })
                                    .setPositiveButton(R.string.pdfmodule_share, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoadingIndicator.show(activity);
                                            openPdf(ItemViewHolder.this.item, false);
                                        }
                                    }).show();
                        }
                    }
                }
            });

            titleView = (ApptitanTextView) itemView.findViewById(R.id.pdf_list_item_title);
        }
    }

    /**
     * Shown when the list holds only the placeholder item. Its text colour comes from the theme
     * colours.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyView;

        public EmptyViewHolder(final LinearLayout itemView) {
            super(itemView);

            // The text colour comes from the theme colours held by TitanApp.
            emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
            emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TitanImageView headerImage;

        public PdfItem item;

        public HeaderViewHolder(final LinearLayout itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            headerImage = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView sectionTitle;

        public PdfItem item;

        public SectionViewHolder(final LinearLayout itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            sectionTitle = (TextView) itemView.findViewById(R.id.contact_list_item_section_title);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView titleView;

        public PdfItem item;

        public CategoryViewHolder(final LinearLayout itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdfItem clickedItem = CategoryViewHolder.this.item;
                    if(clickedItem.getJson() == null) {
                    }
                }
            });
            titleView = (ApptitanTextView) itemView.findViewById(R.id.pdf_list_item_title);
        }
    }

    /**
     * The boolean chooses the action: true opens the PDF in a viewer app, false hands it to
     * LinkOpener.share.
     */
    private void openPdf(PdfItem item, boolean openPdf) {
        // Init file cache
        FileCache fileCache = FileCache.getInstance(app.getDefaultConfig(), app);

        // open or download the pdf

        if (item.getType().equals("url")) {
            // A url item is keyed by the decimal hash of its URL, and the URL itself is
            // downloaded. For example, a value of "abc" gives the key "96354". Any other type uses
            // its value as both the key and the storage file name.
            fileKey = new Integer(item.getValue().hashCode()).toString();
            filePath = item.getValue();
        } else {
            fileKey = item.getValue();
            filePath = StoragePaths.getFileUrl(app.getDefaultConfig(), fileKey);
        }

        // On a cache hit the stored file is used directly; on a miss download fetches filePath and
        // caches it under fileKey.
        if (fileCache.exists(fileKey, "pdf")) {
            try {
                File file = fileCache.getFile(fileKey, "pdf");
                if(openPdf) {
                    openFile(file);
                } else {
                    // Sharing does not go through openFile, so the indicator is hidden here
                    // instead.
                    new LinkOpener().share(activity, null, file, null);
                    LoadingIndicator.hide();
                }

            } catch (Exception e) {
                LoadingIndicator.hide();
                Toast.makeText(activity, R.string.pdfmodule_error_open_from_disk, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            download(item, openPdf);
        }
    }

    public void openFile(File file) {
        if (file != null && file.exists()) {
            // build uri
            Uri uri = FileProvider.getUriForFile(TitanApp.getInstance(), "de.talbevia.admin.rijsge.provider", file);

            // start intent and open in 3rd party app
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            // Without this read grant, the receiving app could not open the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // check if 3rd party apps are available
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo.size()>0) {
                // show chooser to select app
                Intent chooser = Intent.createChooser(target, context.getResources().getString(R.string.pdfmodule_thirdpartyapp_chooser_title));
                activity.startActivity(chooser);
            } else {
                // show dialog if no 3rd party app is available
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.pdfmodule_thirdpartyapp_error_title)
                        .setMessage(R.string.pdfmodule_thirdpartyapp_error_text)
                        .setNegativeButton(R.string.pdfmodule_thirdpartyapp_error_install, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                            }
                        })
                        .setPositiveButton(R.string.pdfmodule_thirdpartyapp_error_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            // The indicator is hidden whether the chooser or the no-viewer dialog was shown.
            LoadingIndicator.hide();
        } else {
            // A null or missing file only shows this toast.
            Toast.makeText(app.getActivity(), "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut!", Toast.LENGTH_SHORT).show();
        }
    }

    public void download(final PdfItem item, final boolean openPdf) {
        // The builder is final so that the receiver can read its download id and DownloadManager
        // after start.
        final DownloadBuilder builder = new DownloadBuilder();

        String title = item.getTitle();
        // The receiver saves under the key this download was started with, the one openPdf looks up.
        final String downloadKey = fileKey;

        // receiver for the finished download
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                builder.getRequest().setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download, so
                    // another download's broadcast is ignored here.
                    long downloadIdDone = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (downloadIdDone != builder.getDownloadId()) return;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(builder.getDownloadId());
                    Cursor c = builder.getDownloadManager().query(query);
                    // An empty cursor means no record exists for this id, which is treated as a
                    // failed download.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // download is complete and successful, open downloaded pdf
                            File file = new File(builder.getDownloadManager().getUriForDownloadedFile(downloadIdDone).getPath());
                            if(file.exists() == false) {
                                String actualPath = builder.getPathFromUri(app, builder.getDownloadManager().getUriForDownloadedFile(downloadIdDone));
                                file = new File(actualPath);
                            }
                            try {
                                // Init Filecache and save byte array
                                FileCache.getInstance(app.getDefaultConfig(), app)
                                        .write(downloadKey, "pdf", FileUtils.readFileToByteArray(file));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // open or share
                            if(openPdf) {
                                openFile(file);
                            } else {
                                new LinkOpener().share(activity, null, file, null);
                                LoadingIndicator.hide();
                            }

                            // unregister broadcastreceiver
                            app.unregisterReceiver(this);
                        }
                        else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                            showDownloadError();
                        } else if (DownloadManager.STATUS_PENDING == c.getInt(columnIndex)) {
                            showDownloadError();
                        } else {
                            showDownloadError();
                        }
                    } else {
                        // no matching download found
                        showDownloadError();
                    }
                }
            }
        };

        // download the pdf with the download builder
        Map<String, String> statuses = builder
                .withConfig(app
                        .getDefaultConfig())
                .withContext(app)
                .withUrl(filePath)
                .withFileKey(fileKey)
                .withFileType("pdf")
                .withTitle(title)
                .withDescription(title)
                .withNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .withReceiver(broadcastReceiver)
                .start();

        // state check if download has started
        if(!statuses.containsKey("download_started") || !statuses.get("download_started").equals("true")) {
            showDownloadError();
        }
    }

    /**
     * Shows a fixed toast and hides the loading indicator, so the indicator started on the tap is
     * cleared on every download failure.
     */
    private void showDownloadError() {
        Toast.makeText(app.getActivity(), "Datei konnte nicht heruntergeladen werden. Bitte versuchen Sie es später erneut!", Toast.LENGTH_SHORT).show();
        LoadingIndicator.hide();
    }
}
