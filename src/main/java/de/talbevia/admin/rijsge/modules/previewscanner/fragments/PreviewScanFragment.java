/*
 * Shows the stored QR preview scans, newest first, in a list whose header holds a new-scan button
 * and two filter buttons, all scans or favorites only. onCreateView must run initViews, setupList
 * and setupListeners in that order, because the list setup reads the header views and filterScans
 * needs the adapter. filterScans is the single refresh path: it queries the DAO again, refills the
 * adapter and updates the button states, and the favorite, delete and filter actions all end in
 * it. A new scan first passes the camera permission check, then runs through the zxing
 * IntentIntegrator, and the scanned text goes to app.getFeatureFlags().handleScanContent, as it
 * does when an old scan is opened.
 */
package de.talbevia.admin.rijsge.modules.previewscanner.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.database.dao.PreviewScan;
import de.talbevia.admin.rijsge.database.dao.PreviewScanDao;
import de.talbevia.admin.rijsge.modules.previewscanner.adapters.ScanListAdapter;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanListView;

import java.util.List;

/**
 * Item click positions count the header as position 0, so openScan and deleteScan subtract one;
 * the adapter's own positions, used by toggleFavorite, do not include the header.
 */
public class PreviewScanFragment extends Fragment {

    private TitanApp app;

    private String title;
    private Handler handler;

    private View headerView;
    private ApptitanListView listView;
    private LinearLayout rootLayout;
    private LinearLayout buttonRow;
    private LinearLayout bottomSeparator;
    private FloatingActionButton newScanButton;
    private ApptitanButtonFlat allScansButton;
    private ApptitanButtonFlat favoriteScansButton;
    /**
     * Holds its own list object, separate from the scans field once filterScans has run; both show
     * the same entries except for the id -1 placeholder, which exists only in the adapter.
     */
    private ScanListAdapter adapter;

    private String scanData;
    /**
     * The last query result for the active filter; position lookups in openScan, deleteScan and
     * toggleFavorite read from it.
     */
    private List<PreviewScan> scans;
    private PreviewScanDao scanDao;

    /**
     * 0 shows all scans and any other value shows favorites only; filterScans stores only 0 or 1
     * here.
     */
    private int scanListMode;

    public static PreviewScanFragment newInstance(String title) {
        PreviewScanFragment fragment = new PreviewScanFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // Mode 0, so a new fragment starts with all scans shown.
        args.putInt("activeScanList", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scanListMode = getArguments().getInt("activeScanList");
            title = getArguments().getString("fragTitle");
        }
        // The fragment instance, and with it the scan list and filter mode, is kept across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_previewscanner, container, false);
        headerView = View.inflate(getActivity(), R.layout.fragment_module_previewscanner_headerview, null);

        app = TitanApp.getInstance();
        scanDao = app.getDao().getPreviewScanDao();

        // Show Loading Indicator
        LoadingIndicator.show(app.getActivity());

        // Handler that scrolls to the first entry below the header
        handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                // Scrolls to the first row after the header; with one header, getHeaderViewsCount
                // is 1, so row 1 is selected. Posting the call waits until the list view has
                // processed pending layout.
                if (message.what == 1) {
                    listView.post(new Runnable() {
                        public void run() {
                            int position = listView.getHeaderViewsCount();
                            listView.setSelection(position);
                        }
                    });
                }
            }
        };

        // Init content
        initViews();
        setupList();
        setupListeners();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void initViews() {
        listView = (ApptitanListView) rootLayout.findViewById(R.id.previewscanner_listview);
        newScanButton = (FloatingActionButton) headerView.findViewById(R.id.scanner_new_scan_button);
        allScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.previewscanner_all_scans_button);
        favoriteScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.previewscanner_favorite_scans_button);
        buttonRow = (LinearLayout) headerView.findViewById(R.id.scan_buttonrow);
        bottomSeparator = (LinearLayout) headerView.findViewById(R.id.header_bottom_seperator);
    }

    /**
     * The loading indicator shown in onCreateView is hidden at the end of this method.
     */
    private void setupList() {

        // Sort elements by scan date
        scans = scanDao.queryBuilder().orderDesc(PreviewScanDao.Properties.Date).build().list();

        // Set list display
        adapter = new ScanListAdapter(app, this, R.layout.item_module_previewscanner_scanlist, scans);

        // The header must be added before setAdapter, because ListView then wraps the adapter
        // together with its header.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // Change content dependent of scans list
        int color = app.getThemeColors().getPrimaryColor();
        newScanButton.setColorNormal(color);
        bottomSeparator.setBackgroundColor(color);

        // Without any stored scans the filter buttons and separator are hidden; filterScans below
        // applies the same rule for mode 0.
        if (scans.isEmpty()) {
            bottomSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        } else {
            bottomSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }



        // Filter Scans
        filterScans(scanListMode);

        // Close Loading Indicator
        LoadingIndicator.hide();
    }

    private void setupListeners() {
        newScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 6.0 the camera permission is granted at install time, so the
                // scanner starts at once.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    startScanner();
                } else {
                    // Permission check
                    final String permission = Manifest.permission.CAMERA;
                    if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // Permission was denied before: the hint, then the request again
                        if (shouldShowRequestPermissionRationale(permission)) {
                            Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                            // Request code 2 is the code handled in onRequestPermissionsResult,
                            // which starts the scanner when the permission is granted.
                            requestPermissions(new String[]{permission}, 2);
                        } else {
                            // Request the permission
                            requestPermissions(new String[]{permission}, 2);
                        }
                    } else {
                        startScanner();
                    }
                }

            }
        });

        allScansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterScans(0);
            }
        });

        favoriteScansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterScans(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the header wrapper, so the header row gives null
                // and the favorites placeholder gives id -1; neither opens a scan.
                PreviewScan previewScan = (PreviewScan) parent.getItemAtPosition(position);
                // the header view has no item
                if (previewScan != null && previewScan.getId() != -1) {
                    openScan(position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PreviewScan currentItem = (PreviewScan) parent.getItemAtPosition(position);
                if(currentItem == null || currentItem.getId() == -1) {
                    return false;
                } else {
                    // Dialog option 0 deletes the pressed scan and option 1 deletes every stored
                    // scan, including those hidden by the filter.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.previewitem_dialog_delete_select_title)
                            .items(R.array.previewitem_dialog_delete_options)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if(which == 0) {
                                        deleteScan(position);
                                    }
                                    if(which == 1) {
                                        deleteAllScans();
                                    }
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            }
        });

    }

    public void openScan(final int position) {

        // Position 0 is the header; tapping the first scan gives position 1, which reads
        // scans.get(0).
        if(position > 0) {
            PreviewScan scan = scans.get(position - 1);

            // Feature flags are disabled before the stored content is processed, in the same way
            // as newly scanned content is handed on.
            app.getFeatureFlags().setEnabled(false);
            scanData = scan.getContent();

            // Show loading screen
            LoadingIndicator.show(getActivity());

            // Process QR-Content
            app.getFeatureFlags().handleScanContent(getActivity(), scanData);
        }

    }

    /**
     * The adapter position is used without offset. In favorites mode an unstarred scan leaves the
     * list, because filterScans queries again.
     */
    public void toggleFavorite(int position) {
        PreviewScan currentScan = scans.get(position);
        currentScan.setFavorite(!currentScan.getFavorite());
        // insertOrReplace saves the flipped flag under the scan's existing key.
        scanDao.insertOrReplace(currentScan);
        filterScans(scanListMode);
    }

    public void deleteScan(int position) {
        // --> position -1 as the header view takes the first list position
        if(position > 0) {
            PreviewScan currentScan = scans.get(position - 1);
            scanDao.delete(currentScan);
            filterScans(scanListMode);
        }
    }

    /**
     * Deletes every stored scan in the DAO, not only those in the current filter.
     */
    public void deleteAllScans(){
        scanDao.deleteAll();
        filterScans(scanListMode);
    }

    void filterScans(int mode) {
        // Mode 0 lists every scan, newest first, while any other mode lists only favorites and
        // stores mode 1.
        if (mode == 0) {
            scans = scanDao.queryBuilder().orderDesc(PreviewScanDao.Properties.Date).build().list();
            favoriteScansButton.setSelected(false);
            allScansButton.setSelected(true);
            scanListMode = 0;
        } else {
            scans = scanDao.queryBuilder().where(PreviewScanDao.Properties.Favorite.eq(true)).orderDesc(PreviewScanDao.Properties.Date).build().list();
            allScansButton.setSelected(false);
            favoriteScansButton.setSelected(true);
            scanListMode = 1;
        }

        // The adapter is refilled in place, so ScanListAdapter keeps reading the same list object
        // it was built with.
        adapter.clear();
        for (PreviewScan entry : scans) {
            adapter.add(entry);
            adapter.notifyDataSetInvalidated();
        }

        // Generate empty view in case that there are no favorites
        if(scanListMode == 1 && adapter.getCount() == 0){
                PreviewScan previewScan = new PreviewScan();
                previewScan.setId((long) -1);
                adapter.add(previewScan);
                adapter.notifyDataSetInvalidated();
        } else if(scanListMode == 0 && scans.isEmpty()){
            bottomSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        }   else {
            bottomSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }
    }

    void startScanner() {
        // Start loading indicator
        LoadingIndicator.show(getActivity());
        // Scan QR
        com.google.zxing.integration.android.IntentIntegrator integrator = com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(this);
        // An empty prompt means the scanner screen shows no instruction text.
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUESTS

        // ---- QR SCANNER ----
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for results that do not come from the scanner, so other
        // activity results pass through without effect.
        if (result != null) {
            // Null contents means the scan was cancelled, so the loading indicator shown by
            // startScanner is hidden here.
            if (result.getContents() == null) {
                LoadingIndicator.hide();
                Toast.makeText(getActivity(), R.string.previewscanner_scan_aborted_manually, Toast.LENGTH_SHORT).show();
            } else {
                scanData = result.getContents();
                app.getFeatureFlags().handleScanContent(getActivity(), scanData);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
