/*
 * Shows a list of audio streams, marks which row is currently playing, and starts or stops
 * playback through the shared AudioPlayer singleton. onCreate registers this fragment as the
 * list-data listener and sets up the player notification. onCreateView then builds the
 * RecyclerView and adapter and starts the first load. Loaded JSON arrives in onItemsLoaded, which
 * parses rows, puts a null header entry at index 0 and hands the list to the adapter. Row taps
 * arrive as an event-bus PlayAudioEvent, which clears every playing flag and then stops or starts
 * a stream; pausing the fragment always stops playback.
 */
package de.talbevia.admin.rijsge.modules.audio.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.modules.audio.model.AudioItem;
import de.talbevia.admin.rijsge.modules.audio.viewholder.AudioViewholder;
import de.talbevia.admin.rijsge.modules.audio.event.PlayAudioEvent;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;
import de.talbevia.admin.rijsge.uielements.titanList.ListItem;
import de.talbevia.admin.rijsge.uielements.titanList.TitanListAdapter;
import de.talbevia.admin.rijsge.uielements.titanList.TitanListFragment;
import de.talbevia.admin.rijsge.uielements.titanList.ViewHolderInfo;
import de.opwoco.android.toolbox.media.audio.NotificationOptions;
import de.opwoco.android.toolbox.media.audio.AudioPlayer;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioFragment extends TitanListFragment implements TitanListFragment.ListDataListener, AudioPlayer.Listener
{
	private RecyclerView.LayoutManager layoutManager;

	private TitanListAdapter adapter;

	private RecyclerView recyclerView;

	private List<ListItem> items;

	private SwipeRefreshLayout refreshLayout;

	private boolean firstLoad = true;

	/**
	 * The token and module JSON are passed to initModule right after construction, before the
	 * fragment is attached.
	 */
	public static AudioFragment newInstance (String accessToken, JSONObject moduleJson)
	{
		AudioFragment fragment = new AudioFragment();
		fragment.initModule(accessToken, moduleJson);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//create listener to TitanListFragment (methods below)
		listDataListener = this;

		// Text starts empty and controls are hidden; the text is replaced with the item title each
		// time a stream starts in onAudioItemClickEvent.
		NotificationOptions notificationOptions = NotificationOptions.getInstance()
			.setActivity(app.getActivity())
			.setSmallIcon(R.drawable.ic_play_arrow_white)
			.setTitle(app.getString(R.string.app_name_apptitan))
			.setText("")
			.setHideControls(true);

		// The same singleton is queried in parseItems and onResume and driven in
		// onAudioItemClickEvent and onPause.
		AudioPlayer.getInstance().setListener(this).setContext(app).setNotificationOptions(notificationOptions);

		//only to be sure
		items = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_module_audio, container, false);

		recyclerView = (RecyclerView)layout.findViewById(R.id.audio_module_list_view);

		//use LinearLayoutManager
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		//add item spacing
		ItemSpacingDecoration itemSpacing = new ItemSpacingDecoration(getActivity());
		recyclerView.addItemDecoration(itemSpacing);

		//prepare adapter
		adapter = new TitanListAdapter();

		// A single row type with id 1, the same type that parseItems gives each ListItem.
		adapter.setViewHolderInfos(new ViewHolderInfo[] {
			new ViewHolderInfo(AudioViewholder.class, R.layout.item_module_audio_list, 1)
		});

		// refreshLayout is still unassigned at this point; onItemsLoaded checks it for null before
		// use.
		loadInitialData();

		//refresh layout
		refreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh passes true, while onResume reloads with false.
				AudioFragment.this.loadData(true);
			}
		});

		// The indicator shown here is hidden in onItemsLoaded or onLoadFinished.
		LoadingIndicator.show(app.getActivity());

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//reload items on list and get state for row-items about playing audio
		if (!AudioPlayer.getInstance().isPlaying() && !isLoading)
			loadData(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the screen ends playback, so onResume on return finds the player idle and
		// reloads the list.
		AudioPlayer.getInstance().stop();
	}

	/**
	 * A null array keeps the previous list untouched, while a non-null array rebuilds it. For
	 * example, two items where the second one's url equals the player's current url while playing
	 * come out with playing flags false and true.
	 */
	private void parseItems(JSONArray itemsJson)
	{
		if (itemsJson != null)
		{
			items = new ArrayList<>();

			for (int i = 0; i < itemsJson.length(); i++)
			{
				JSONObject itemJsonData = itemsJson.optJSONObject(i);
				AudioItem item = new AudioItem(itemJsonData);

				//mark the item whose stream is currently playing
				if (item.getUrl() != null)
				{
					if (AudioPlayer.getInstance().isPlaying() && item.getUrl().equals(AudioPlayer.getInstance().getCurrentUrl()))
					{
						item.setPlaying(true);
					}
					else
					{
						item.setPlaying(false);
					}
				}

				items.add(new ListItem(item, 1));
			}
		}

		//empty list -> show placeholder
		if (items.size() == 0)
		{
			items.add(new ListItem(true));
		}
	}

	@Override
	public void onItemsLoaded(JSONArray data)
	{
		parseItems(data);

		// For a newly parsed real list, the first item's file id feeds the header image, then a
		// null entry at index 0 marks the header row; a kept list has its header already.
		if (data != null && !items.get(0).placeholder)
		{
			AudioItem item = (AudioItem)items.get(0).data;
			adapter.setHeaderImageId(item.getFileId());

			//null entry is the list header
			items.add(0, null);
		}

		adapter.setItems(items);

		recyclerView.setAdapter(adapter);

		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
		}

		LoadingIndicator.hide();
	}

	@Override
	public void onObjectLoaded(JSONObject data)
	{

	}


	/**
	 * The tapped item's file id becomes the header image. If its url is the one now playing, the
	 * stream stops; otherwise the new url plays.
	 */
	@Subscribe
	public void onAudioItemClickEvent(PlayAudioEvent event)
	{
		AudioItem item = event.item;
		adapter.setHeaderImageId(item.getFileId());

		for (ListItem listItem : items)
		{
			// Skips the null header entry at index 0.
			if (listItem != null)
			{
				AudioItem audioItem = (AudioItem)listItem.data;
				audioItem.setPlaying(false);
			}
		}

		adapter.notifyDataSetChanged();

		//stop if same item is playing
		if (item.getUrl() != null && item.getUrl().equals(AudioPlayer.getInstance().getCurrentUrl()) && AudioPlayer.getInstance().isPlaying())
		{
			AudioPlayer.getInstance().stop();
		}
		else
		{
			//start new audio stream; without network the row stays marked as not playing
			item.setPlaying(NetworkUtils.isNetworkAvailable(app));
			adapter.notifyDataSetChanged();

			if (NetworkUtils.isNetworkAvailable(app))
			{
				LoadingIndicator.show(app.getActivity());

				// The notification is updated before play so that it shows the new title.
				AudioPlayer.getInstance().updateNotification(
					NotificationOptions.getInstance().setText("Spiele: "+item.getTitle())
				);
				AudioPlayer.getInstance().setUrl(item.getUrl()).play();
			}
			else
			{
				Toast.makeText(app, R.string.network_unavailable_short, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoadStarted()
	{

	}

	@Override
	public void onLoadFinished()
	{
		LoadingIndicator.hide();
	}

	@Override
	public void onLoadCancelled()
	{

	}

	@Override
	public void onRetry()
	{

	}

	@Override
	public void onEmptyState()
	{

	}

	@Override
	public void onFooterShown()
	{

	}

	/**
	 * Clears the playing flag on every real row, skipping the null header, then refreshes through
	 * the adapter singleton and hides the indicator.
	 */
	@Override
	public void onListCleared()
	{
		if (items != null)
		{
			for (ListItem item : items)
			{
				if (item != null && item.data != null)
				{
					AudioItem audioItem = (AudioItem)item.data;
					audioItem.setPlaying(false);
				}
			}
		}

		TitanListAdapter.getInstance().notifyDataSetChanged();
		LoadingIndicator.hide();
	}

	/**
	 * Same flag reset as onListCleared, but it leaves the loading indicator as it is.
	 */
	@Override
	public void onListReset()
	{
		if (items != null)
		{
			for (ListItem item : items)
			{
				if (item != null && item.data != null)
				{
					AudioItem audioItem = (AudioItem)item.data;
					audioItem.setPlaying(false);
				}
			}
		}

		TitanListAdapter.getInstance().notifyDataSetChanged();
	}
}
