/*
 * Shows the PDF entries of one content module in a pull-to-refresh list. The arguments carry a
 * title and a JSON config: its uuid keys a locally cached array and its parameter is sent to a
 * JsonLoadTask. onCreateView shows any cached entries at once, and every onResume and swipe starts
 * a download whose result comes back through onContentLoaded. showItems turns the array into
 * PdfItem rows, and updateAdapter installs a new adapter and stops both progress indicators. The
 * fetched flag tells loadItems whether a download has already finished.
 */
package de.talbevia.admin.rijsge.modules.pdf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.pdf.adapter.PdfListAdapter;
import de.talbevia.admin.rijsge.modules.pdf.model.PdfItem;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

	private TitanApp app;
	private String title, parameter, uuid;
	private JSONObject itemJson;
	/**
	 * fetched becomes true after the first download callback; the other two flags are recomputed
	 * on each showItems call.
	 */
	private boolean fetched, hasHeaderImage, sharingEnabled;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private List<PdfItem> items;

	/**
	 * The JSON is stored as a string because a Bundle cannot hold a JSONObject; onCreate parses it
	 * back.
	 */
	public static PdfListFragment newInstance(String title, JSONObject itemJson) {
		final PdfListFragment pdfListFragment = new PdfListFragment();
		final Bundle args = new Bundle();
		args.putString("fragTitle", title);
		args.putString("itemJsonObject", itemJson.toString());
		pdfListFragment.setArguments(args);
		return pdfListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If parsing fails, itemJson, uuid and parameter stay null; optString gives an empty
		// string for a missing key.
		if(getArguments() != null){
			String itemJsonString = getArguments().getString("itemJsonObject");
			try {
				this.itemJson = new JSONObject(itemJsonString);
				this.uuid = itemJson.optString("uuid");
				this.parameter = itemJson.optString("parameter");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			title = getArguments().getString("fragTitle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_module_pdf, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.pdf_module_list_view);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(getActivity());
		recyclerView.addItemDecoration(itemDecoration);
		app = TitanApp.getInstance();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PdfListFragment.this.refresh(true);
			}
		});
		// The indicator stays visible until updateAdapter hides it, which only happens once some
		// rows are shown.
		LoadingIndicator.show(app.getActivity());

		// Displays cached data immediately; with no cache and no finished download, nothing is
		// shown yet and the indicator keeps spinning.
		loadItems();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
		// Refreshes on every resume, with pull false; the swipe listener passes true instead.
		refresh(false);
	}

	private void showItems(JSONArray jsonArray) {
		items = new ArrayList<>();
		// Both flags are reset so values from an earlier call cannot survive a reload with
		// different meta.
		hasHeaderImage = false;
		sharingEnabled = false;
		JSONObject meta = itemJson.optJSONObject("meta");
		if(meta != null){

			Object sharingNode = meta.opt("sharing");
			// meta.opt returns non-null for any present key, so a "sharing" entry of any value,
			// even false, turns sharing on for every row.
			if(sharingNode != null) sharingEnabled = true;
			Object headerNode = meta.optJSONObject("header_image");
			// The whole meta object becomes the first row, but only when header_image has a src
			// key.
			if(headerNode != null && meta.optJSONObject("header_image").optString("src", null) != null) {
				items.add(new PdfItem(meta, sharingEnabled));
				hasHeaderImage = true;
			}
		}

		if(jsonArray != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject yields null for a non-object entry, so such an entry becomes a row
				// with null JSON.
				JSONObject itemObj = jsonArray.optJSONObject(i);
				items.add(new PdfItem(itemObj, sharingEnabled));

			}
		}
		updateAdapter();
	}

	private void loadItems(){
		JsonFileReader reader = new JsonFileReader();
		// A null result means there is no cache for this uuid.
		JSONArray cachedArray = reader.readArray(uuid);
		if(cachedArray != null){
			this.showItems(cachedArray);
		} else if(fetched){
			this.showItems(null);
		}
	}

	private void refresh(boolean pull) {
		refreshLayout.setRefreshing(true);
		JsonLoadTask loadTask = new JsonLoadTask(app, uuid, pull);
		loadTask.listener = this;
		loadTask.execute(parameter);
	}

	private void updateAdapter() {
		// The adapter always gets at least one row; with no header and no entries it receives a
		// single item whose JSON is null.
		if (items.size() == 0) {
			items.add(new PdfItem(null, sharingEnabled));
		}
		// A new adapter is built on every update rather than refreshing the old one.
		PdfListAdapter dataAdapter = new PdfListAdapter(app, R.layout.item_module_pdf_list, items, hasHeaderImage);
		recyclerView.setAdapter(dataAdapter);
		if(refreshLayout != null){
			refreshLayout.setRefreshing(false);
		}
		LoadingIndicator.hide();
	}

	@Override
	public void onContentLoaded(JSONArray jsonArray) {
		// Set before loadItems so a failed download can end loading. Example, first launch
		// offline: there is no cache and fetched is false in onCreateView, so nothing shows. The
		// task then returns null, fetched becomes true, loadItems finds no cache and calls
		// showItems(null), which shows the placeholder row and hides the indicator.
		fetched = true;
		if(jsonArray != null){
			showItems(jsonArray);
		} else {
			if(refreshLayout != null){
				refreshLayout.setRefreshing(false);
			}
			loadItems();
		}
	}

	@Override
	public void onContentLoaded(JSONObject jsonObject){
	}
}
