/*
 * Shows a header with an image, an info line, a new-scan button and an all/favorites toggle above
 * a list of stored QR scans, newest first, read through QrCodeScanDao. onCreateView binds the
 * views, fills them and then attaches listeners. filterScans is the single refresh path: it
 * re-queries, rebuilds the adapter contents and updates the toggle and header visibility after
 * every favorite change, delete or filter switch. A new scan passes the camera permission check,
 * runs the zxing scanner, is saved in onActivityResult and opens ScanResultFragment. The filter
 * mode in activeScanList and the scans list are shared by all these methods.
 */
package de.talbevia.admin.rijsge.modules.qrcodescanner.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.database.dao.QrCodeScanDao;
import de.talbevia.admin.rijsge.database.dao.QrCodeScan;
import de.talbevia.admin.rijsge.modules.qrcodescanner.adapter.ScanListAdapter;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanListView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanListFragment extends Fragment
{

    /* UI ELEMENTS */
    private LinearLayout rootLayout, headerSeparator, buttonRow;
    private View headerView;
    private TitanImageView headerImage;
    private ImageView headerFallbackImage;
    private ApptitanListView listView;
    private com.melnykov.fab.FloatingActionButton newScanButton;
    private ApptitanTextView infoText;
    private ApptitanButtonFlat allScansButton,favoriteScansButton;

    /* CLASS ATTRIBUTES */
    private QrCodeScanDao scanDao;
    private TitanApp app;
    private String title, uuid, parameter, selectedResult;
    /**
     * Current query result in display order. Adapter indexes map onto it directly, while list view
     * positions are one higher because of the header.
     */
    private List<QrCodeScan> scans;
    private ScanListAdapter adapter;
    /**
     * 0 shows all scans and 1 shows only favorites. It is seeded from the arguments and rewritten
     * by filterScans.
     */
    private int activeScanList = 0;
    private JSONObject itemJson;

    /**
     * Stores the title, the item JSON as a string and an initial filter of 0 (all scans) in the
     * arguments that onCreate reads back.
     */
    public static ScanListFragment newInstance(String title, JSONObject itemJson)
    {
        ScanListFragment frag = new ScanListFragment();

        Bundle args = new Bundle();

        args.putString("fragTitle", title);
        args.putString("itemJsonObject", itemJson.toString());
        args.putInt("activeScanList", 0);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            String itemJsonString = getArguments().getString("itemJsonObject");
            try
            {
                itemJson = new JSONObject(itemJsonString);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            title = getArguments().getString("fragTitle");

            activeScanList = getArguments().getInt("activeScanList");
        }

        // The fragment, with its scans and chosen list, is kept across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Order matters here: bindViews must run before setupContent, which styles those views and
     * creates the adapter that filterScans and the listeners depend on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        /*
         * inflate root layout
         */
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_qrcodescanner, container, false);

        /*
         * inflate header layout
         */
        headerView = View.inflate(getActivity(), R.layout.fragment_module_qrcodescanner_headerview, null);

        /*
         * get app instance
         */
        app = TitanApp.getInstance();

        /*
         * get and initialize dao
         */
        scanDao = app.getDao().getQrCodeScanDao();

        /*
         * show loading indicator
         */
        LoadingIndicator.show(app.getActivity());

        /*
         * bind views
         */
        bindViews();

        /*
         * fill views and load scans
         */
        setupContent();

        /*
         * setup listeners
         */
        setupListeners();

        return rootLayout;
    }

    /**
     * The action bar title is set on every resume, so it is restored whenever this fragment comes
     * back into view.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Only the list view sits in the root layout. Every other control lives in the separately
     * inflated header view, which scrolls with the list.
     */
    private void bindViews()
    {
        /*
         * root views
         */
        listView = (ApptitanListView) rootLayout.findViewById(R.id.qrcodescanner_listview);

        /*
         * header views
         */
        headerImage = (TitanImageView) headerView.findViewById(R.id.qrcodescanner_apptitan_image);
        headerFallbackImage  = (ImageView) headerView.findViewById(R.id.qrcodescanner_apptitan_image_fallback);
        infoText = (ApptitanTextView) headerView.findViewById(R.id.qrcodescanner_info_textview);
        newScanButton = (com.melnykov.fab.FloatingActionButton) headerView.findViewById(R.id.qrcodescanner_new_scan_button);

        buttonRow = (LinearLayout) headerView.findViewById(R.id.qrcode_scan_buttonrow);
        allScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.qrcodescanner_all_scans_button);
        favoriteScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.qrcodescanner_favorite_scans_button);

        headerSeparator = (LinearLayout) headerView.findViewById(R.id.header_bottom_seperator);
    }

    private void setupContent()
    {
        // The primary theme color tints both the new-scan button and the separator under the
        // header.
        int color = app.getThemeColors().getPrimaryColor();

        /*
         * style button
         */
        newScanButton.setColorNormal(color);

        /*
         * style separator
         */
        headerSeparator.setBackgroundColor(color);

        /*
         * image meta
         */
        headerImage.setVisibility(View.GONE);
        // Both images start hidden, and the branches below reveal at most one of them.
        headerFallbackImage.setVisibility(View.GONE);

        // Cases: with no meta, the fallback is shown; with meta whose header_image has no src, the
        // fallback is shown; with meta but no header_image, both images stay hidden.
        JSONObject metaObj = itemJson.optJSONObject("meta");

        if (metaObj != null)
        {
            JSONObject headerImageObj = metaObj.optJSONObject("header_image");

            if (headerImageObj != null)
            {
                String path = headerImageObj.optString("src", null);
                if (path != null)
                {
                    // The path becomes a full URL sized to the view width, and the image is loaded
                    // fit-center.
                    String url = ImageUrlBuilder.buildUrl(path, ImageSize.SCALE_TO_WIDTH);

                    headerImage.load(url)
                            .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .show();

                    headerImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    headerFallbackImage.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            headerFallbackImage.setVisibility(View.VISIBLE);
        }

        // A missing parameter object hides the info line. If the object exists but has no text
        // key, optString yields an empty string.
        JSONObject parametersJson = itemJson.optJSONObject("parameter");

        if (parametersJson != null)
        {
            infoText.setString(parametersJson.optString("text"));
        }
        else
        {
            infoText.setVisibility(View.GONE);
        }

        /*
         * load scans from database
         */
        scans = scanDao.queryBuilder().orderDesc(QrCodeScanDao.Properties.Date).build().list();

        /*
         *  if there are no items, hide header seperator
         */
        if (scans.isEmpty())
        {
            // This sets the initial visibility only; filterScans at the end of this method
            // recomputes it.
            headerSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        }
        else
        {
            headerSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }

        // The adapter gets the application context, this fragment for favorite callbacks and the
        // scans list.
        adapter = new ScanListAdapter(app, this, R.layout.item_module_qrcodescanner_scanlist, scans);

        /*
         * add header view and add adapter to listview
         */
        listView.addHeaderView(headerView);
        // The header is added before setAdapter, which older platform versions require. It then
        // takes list position 0, shifting every scan down by one.
        listView.setAdapter(adapter);

        /*
         * filter scans
         */
        filterScans(activeScanList);

        /*
         * hide loading indicator
         */
        LoadingIndicator.hide();
    }

    /**
     * Launches the zxing scan screen from this support fragment with an empty prompt. Its result
     * arrives in onActivityResult.
     */
    void openScanner()
    {
        IntentIntegrator.forSupportFragment(this)
                .setPrompt("")
                .initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for request codes that are not the scanner's, so those
        // results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        MainActivity activity = app.getActivity();
        activity.setPaused(false);

        if (result != null)
        {
            // Null contents mean the user left the scanner without reading a code.
            if (result.getContents() == null)
            {
                Toast.makeText(getActivity(), R.string.previewscanner_scan_aborted_manually, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // New scans are saved unfavorited with the current time, which places them first
                // in the date-descending queries.
                QrCodeScan qrCodeScan = new QrCodeScan();
                qrCodeScan.setValue(result.getContents());
                qrCodeScan.setDate(System.currentTimeMillis());
                qrCodeScan.setIsFavorite(false);

                scanDao.insertInTx(new QrCodeScan[]{qrCodeScan});

                // The result screen receives the raw scanned string, not the stored entity.
                activity.showFragment(ScanResultFragment.newInstance("Scan Ergebnis", result.getContents()), TransitionMode.REPLACE_WITH_BACKSTACK);
            }
        }
    }

    /**
     * Re-queries the DAO, moves the button highlight, records the mode and rebuilds the adapter
     * contents. Any value other than 0 is treated as the favorites filter.
     */
    void filterScans(int scanList)
    {
        if (scanList == 0)
        {
            scans = scanDao.queryBuilder().orderDesc(QrCodeScanDao.Properties.Date).build().list();
            favoriteScansButton.setSelected(false);
            allScansButton.setSelected(true);
            activeScanList = 0;
        }
        else
        {
            scans = scanDao.queryBuilder().where(QrCodeScanDao.Properties.IsFavorite.eq(true)).orderDesc(QrCodeScanDao.Properties.Date).build().list();
            allScansButton.setSelected(false);
            favoriteScansButton.setSelected(true);
            activeScanList = 1;
        }

        // The adapter is emptied and refilled from the new query, so rows, adapter indexes and
        // scans stay in the same order.
        adapter.clear();

        for (QrCodeScan scan : scans)
        {
            adapter.add(scan);
            adapter.notifyDataSetInvalidated();
        }

        // Example: favorites mode with three stored scans, none of them favorite, leaves the
        // adapter empty. One entity with id -1 is added, the adapter draws the empty view for it,
        // and the click handlers skip that id.
        if (activeScanList == 1 && adapter.getCount() == 0)
        {
            QrCodeScan scan = new QrCodeScan();
            scan.setId(Long.valueOf(-1));
            adapter.add(scan);
            adapter.notifyDataSetInvalidated();
        }
        else if (activeScanList == 0 && scans.isEmpty())
        {
            // In all-scans mode an empty table hides the separator and filter buttons. Otherwise,
            // including favorites mode with results, they are shown.
            headerSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        }
        else
        {
            headerSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }

    }

    private void setupListeners()
    {

        newScanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Below Android 6.0 the camera permission is granted at install time, so the
                // scanner opens at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    openScanner();
                }
                else
                {
                    // From Android 6.0 the permission is checked at runtime. Both branches request
                    // it with code 1, and onRequestPermissionsResult answers that code by opening
                    // the scanner.
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        /*
                         * permission not granted yet
                         * check if previously requested
                         */
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        {
                            /*
                             * was previously requested, was denied
                             * show a hint and request it again
                             */
                            Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                        else
                        {
                            /*
                             * was never requested yet, request it now
                             */
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }
                    else
                    {
                        openScanner();
                    }
                }
            }
        });

        // The filter buttons only switch the mode; filterScans also moves the selection highlight.
        allScansButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                filterScans(0);
            }
        });

        favoriteScansButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                filterScans(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                QrCodeScan scan = (QrCodeScan)parent.getItemAtPosition(position);

                // The header view (no item) and the -1 placeholder are not openable.
                if (scan != null && scan.getId() != -1)
                {
                    // This position counts the header, and openScanDetail subtracts one for it.
                    openScanDetail(position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id)
            {
                QrCodeScan item = (QrCodeScan)parent.getItemAtPosition(position);

                // Returning false lets a long press on the header or the placeholder fall through
                // unhandled.
                if (item == null || item.getId() == -1)
                {
                    return false;
                }
                else
                {
                    // The dialog options come from a string array: index 0 deletes the pressed
                    // scan and index 1 deletes every scan. The positive button only closes the
                    // dialog.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.previewitem_dialog_delete_select_title)
                            .items(R.array.previewitem_dialog_delete_options)
                            .itemsCallback(new MaterialDialog.ListCallback()
                            {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                                {
                                    if (which == 0)
                                    {
                                        // deleteScan gets the list view position, so it also
                                        // subtracts one for the header.
                                        deleteScan(position);
                                    }
                                    if (which == 1)
                                    {
                                        clearScans();
                                    }
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    // Returning true consumes the long press, so no normal item click follows it.
                    return true;
                }
            }
        });
    }

    /*
     * public methods accessed by adapter and the like
     */

    public void openScanDetail(int index)
    {
        // Index 0 is the header. Example: position 1 opens scans.get(0), the newest scan in the
        // current filter.
        if (index > 0)
        {
            selectedResult = scans.get(index - 1).getValue();

            app.getActivity().showFragment(ScanResultFragment.newInstance("Scan Ergebnis", selectedResult), TransitionMode.REPLACE_WITH_BACKSTACK);
        }
    }

    public void toggleFavorite(int index)
    {
        // This index comes from the adapter and has no header offset, unlike the indexes in
        // openScanDetail and deleteScan.
        QrCodeScan item = scans.get(index);
        item.setIsFavorite(!item.getIsFavorite());
        // insertOrReplace writes the changed flag back over the existing row with the same key.
        scanDao.insertOrReplace(item);

        // In favorites mode, a scan that was just unfavorited disappears from the list after this
        // refresh.
        filterScans(activeScanList);
    }

    public void deleteScan(int index)
    {
        // Uses the same header offset as openScanDetail: position 1 deletes scans.get(0).
        if (index > 0)
        {
            QrCodeScan item = scans.get(index - 1);
            scanDao.delete(item);

            filterScans(activeScanList);
        }
    }

    public void clearScans()
    {
        // Removes every stored scan regardless of the active filter. The refresh then shows the
        // empty state for that mode.
        scanDao.deleteAll();

        filterScans(activeScanList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                // Code 1 is the camera request from the new-scan button. An empty result array, as
                // after a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openScanner();
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
