package de.talbevia.admin.rijsge.modules.previewscanner.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.f;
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
 * Lists saved scans with a header of buttons, filters between all and favourite scans, starts the
 * QR scanner and opens, deletes or favourites scans.
 */
public class PreviewScanFragment extends m {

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
    private ScanListAdapter adapter;

    private String scanData;
    private List<PreviewScan> scans;
    private PreviewScanDao scanDao;

    private int scanListMode;

    public static PreviewScanFragment newInstance(String title) {
        PreviewScanFragment fragment = new PreviewScanFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // Mode 0 shows all scans, mode 1 only favourites.
        args.putInt("activeScanList", 0);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (g() != null) {
            scanListMode = g().getInt("activeScanList");
            title = g().getString("fragTitle");
        }
        d(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_previewscanner, container, false);
        headerView = View.inflate(i(), R.layout.fragment_module_previewscanner_headerview, null);

        app = TitanApp.getInstance();
        scanDao = app.getDao().getPreviewScanDao();

        // Show Loading Indicator
        LoadingIndicator.show(app.getActivity());

        // Handler that scrolls to the first entry below the header
        handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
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
    public void p() {
        super.p();

        ((MainActivity) i()).f().a(title);
    }

    private void initViews() {
        listView = (ApptitanListView) rootLayout.findViewById(R.id.previewscanner_listview);
        newScanButton = (FloatingActionButton) headerView.findViewById(R.id.scanner_new_scan_button);
        allScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.previewscanner_all_scans_button);
        favoriteScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.previewscanner_favorite_scans_button);
        buttonRow = (LinearLayout) headerView.findViewById(R.id.scan_buttonrow);
        bottomSeparator = (LinearLayout) headerView.findViewById(R.id.header_bottom_seperator);
    }

    private void setupList() {

        // Sort elements by scan date
        scans = scanDao.h().a(PreviewScanDao.Properties.Date).a().b();

        // Set list display
        adapter = new ScanListAdapter(app, this, R.layout.item_module_previewscanner_scanlist, scans);

        // The header must be added before setAdapter so list positions count it; this is why item
        // handlers subtract one.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // Change content dependent of scans list
        int color = app.getPreferences().getPrimaryColor();
        newScanButton.setColorNormal(color);
        bottomSeparator.setBackgroundColor(color);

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
                // Below API 23 the camera permission is granted at install, so the scanner can
                // start at once.
                if(Build.VERSION.SDK_INT < 23){
                    startScanner();
                } else {
                    // Permission check
                    final String permission = Manifest.permission.CAMERA;
                    if (i().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // Permission was denied before
                        if (a(permission)) {
                            Toast.makeText(i(), a(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                        } else {
                            // Request the permission
                            a(new String[]{permission}, 2);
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
                    // Dialog option 0 deletes the pressed scan, option 1 deletes every scan.
                    new f.a_2(i())
                            .a(R.string.previewitem_dialog_delete_select_title)
                            .c(R.array.previewitem_dialog_delete_options)
                            .a(new f.e() {
                                @Override
                                public void a(f dialog, View view, int which, CharSequence text) {
                                    if(which == 0) {
                                        deleteScan(position);
                                    }
                                    if(which == 1) {
                                        deleteAllScans();
                                    }
                                }
                            })
                            .a(new f.k() {
                                @Override
                                public void a(f dialog, com.afollestad.materialdialogs.b_2 which) {
                                    dialog.dismiss();
                                }
                            })
                            .c();
                    return true;
                }
            }
        });

    }

    public void openScan(final int position) {

        // Position 0 is the header, so list position n maps to scans index n - 1.
        if(position > 0) {
            PreviewScan scan = scans.get(position - 1);

            // Feature flags are reset before the scanned content sets them again.
            app.getFeatureFlags().setAllFlags(false);
            scanData = scan.getContent();

            // Show loading screen
            LoadingIndicator.show(i());

            // Process QR-Content
            app.getFeatureFlags().handleScanContent(i(), scanData);
        }

    }

    /**
     * The position comes from the adapter, which has no header, so it indexes scans directly.
     */
    public void toggleFavorite(int position) {
        PreviewScan currentScan = scans.get(position);
        currentScan.setFavorite(!currentScan.getFavorite());
        scanDao.b(currentScan);
        filterScans(scanListMode);
    }

    public void deleteScan(int position) {
        // --> position -1 as the header view takes the first list position
        if(position > 0) {
            PreviewScan currentScan = scans.get(position - 1);
            // Both delete paths refilter afterwards so the list matches the database.
            scanDao.c(currentScan);
            filterScans(scanListMode);
        }
    }

    public void deleteAllScans(){
        scanDao.g();
        filterScans(scanListMode);
    }

    void filterScans(int mode) {
        if (mode == 0) {
            scans = scanDao.h().a(PreviewScanDao.Properties.Date).a().b();
            favoriteScansButton.setSelected(false);
            allScansButton.setSelected(true);
            scanListMode = 0;
        } else {
            // Mode 1 keeps only scans whose Favorite is true, still sorted by date.
            scans = scanDao.h().a(PreviewScanDao.Properties.Favorite.a(true)).a(PreviewScanDao.Properties.Date).a().b();
            allScansButton.setSelected(false);
            favoriteScansButton.setSelected(true);
            scanListMode = 1;
        }

        // The adapter's list was given to it as scans in setupList, so it is refilled entry by
        // entry from the new query.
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
        LoadingIndicator.show(i());
        // Scan QR
        com.google.zxing.d.a.a_2 integrator = com.google.zxing.d.a.a_2.a(this);
        integrator.a("");
        integrator.b();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {

        // REQUESTS

        // ---- QR SCANNER ----
        com.google.zxing.d.a.b_2 result = com.google.zxing.d.a.a_2.a(requestCode, resultCode, data);
        if (result != null) {
            // A result without contents means the scan was cancelled, so the loading indicator
            // shown by startScanner is closed here.
            if (result.a() == null) {
                LoadingIndicator.hide();
                Toast.makeText(i(), R.string.previewscanner_scan_aborted_manually, Toast.LENGTH_SHORT).show();
            } else {
                scanData = result.a();
                app.getFeatureFlags().handleScanContent(i(), scanData);
            }
        }
    }

    @Override
    public void a(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    // Permission Denied
                    Toast.makeText(i(), a(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
