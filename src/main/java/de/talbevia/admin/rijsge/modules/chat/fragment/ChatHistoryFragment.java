/*
 * Shows the chat history for one chat item in a RecyclerView, first from a file cache and then
 * from the server. newInstance packs a title and the item's JSON into the arguments, onCreate
 * parses them back, and onCreateView builds the list, the new-message button and swipe refresh.
 * Each onResume and each swipe calls loadMessages. It shows cached messages at once, then sends
 * GetMessagesRequest, whose callbacks store and show the answer, fall back to the cache, or show a
 * placeholder. showMessages rebuilds the adapter each time, puts an optional header on top,
 * scrolls to the end and stops the refresh spinner.
 */
package de.talbevia.admin.rijsge.modules.chat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnykov.fab.FloatingActionButton;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.chat.adapter.ChatListAdapter;
import de.talbevia.admin.rijsge.modules.chat.model.ChatMessage;
import de.talbevia.admin.rijsge.modules.chat.request.GetMessagesRequest;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.opwoco.android.lunamas.response.ResponseCallbacks;
import de.opwoco.android.lunamas.util.FileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryFragment extends Fragment {

    /**
     * The JSON travels as a string because a Bundle cannot hold a JSONObject; onCreate parses it
     * back under the same key.
     */
    public static ChatHistoryFragment newInstance(String fragTitle, JSONObject json) {
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", json.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private TitanApp app;
    private FloatingActionButton newMessageButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Handler handler;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    private JSONObject parameters;
    private String uuid;
    private JSONObject itemJson;
    private String fragTitle;
    private boolean hasLoadedFromServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsString = getArguments().getString("itemJsonObject");
            try {
                // On a parse error itemJson stays null and only the stack trace is printed.
                itemJson = new JSONObject(jsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fragTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_chat_history, container, false);
        // app must be set before setupRecyclerView, which reads the theme's button colour from it.
        app = TitanApp.getInstance();
        // The item's parameter object supplies uuid, the key for both the cache and the request,
        // and the optional header_text; it may be null.
        parameters = itemJson.optJSONObject("parameter");

        // A message with what equal to 1 scrolls the list to its end once the RecyclerView's
        // queued work has run; other codes are ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutManager != null) {
                                int adapterItemCount = recyclerView.getAdapter().getItemCount();

                                layoutManager.scrollToPosition(adapterItemCount);
                            }
                        }
                    });
                }
            }
        };

        // The indicator stays visible until a showMessages call hides it.
        LoadingIndicator.show(getActivity());

        setupRecyclerView();


        //Swipe to refresh
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.ptr_layout);
        // A swipe reruns the whole load: cache first, then server.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMessages();
            }
        });

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView means every return to this fragment reloads the
        // history, for example coming back from the new-message screen.
        loadMessages();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.chat_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its content don't change its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);

        newMessageButton = (FloatingActionButton) rootLayout.findViewById(R.id.chat_module_new_message_button);

        //Floatingbuttons layout properties
        int color = app.getThemeColors().getButtonColor();
        newMessageButton.setColorNormal(color);
        // The button is tied to the list's scrolling; showMessages calls show on it after each
        // rebuild.
        newMessageButton.attachToRecyclerView(recyclerView);
    }

    private void loadMessages() {

        if (parameters != null) {

            // The click listener and uuid are only set when parameters exist. Otherwise uuid keeps
            // its previous value, null on the first load, and the cache read and the request use
            // that value.
            newMessageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showFragment(ChatNewMessageFragment.newInstance(fragTitle, itemJson), TransitionMode.REPLACE_WITH_BACKSTACK);
                }
            });

            uuid = parameters.optString("uuid");
        }

        //OFFLINE Lade Nachrichten aus dem Cache zu erst
        refreshMessages();

        //ONLINE Lade Nachrichten vom Server
        GetMessagesRequest request = new GetMessagesRequest(getActivity(), uuid) {

            @Override
            public void onSuccess(ResponseCallbacks.ApiResponse response) {

                JSONObject requestData = response.getData();

                if (requestData != null) {
                    JSONArray messagesArray = requestData.optJSONArray("messages");

                    if (messagesArray != null) {

                        //OFFLINE Speichere Nachrichten für die Offlinedarstellung
                        FileCache fileCache = FileCache.getInstance(app.getDefaultConfig(), getActivity());
                        // The answer is written to the file cache under uuid with extension json
                        // before it is shown, so a later refresh or an offline failure can read it
                        // back.
                        fileCache.write(uuid, "json", messagesArray.toString().getBytes());

                        //ONLINE Refresh Nachrichtenanzeige mit Nachrichten aus dem Server
                        showMessages(messagesArray);
                        // Once this is set, a refresh that finds no cache file shows the
                        // placeholder instead of leaving the list unchanged.
                        hasLoadedFromServer = true;
                    }
                }

                // An answer without a messages array shows the placeholder, as an error does.
                if (requestData == null || requestData.optJSONArray("messages") == null) {
                    showMessages(null);
                }
            }

            @Override
            public void onError(ResponseCallbacks.ApiErrorResponse errorResponse) {
                // A server error replaces the list with the placeholder, even when cached messages
                // were already shown.
                showMessages(null);
            }

            @Override
            public void onFailure(ResponseCallbacks.ApiFailureResponse failureResponse) {
                // No answer (offline): the cached messages stay shown
                showMessages(new JsonFileReader().readArray(uuid));
            }
        };

        // The request runs on the app's default queue, so its callbacks arrive after
        // refreshMessages has already shown any cached messages.
        app.getDefaultConfig().getRequestQueue().add(request);
    }

    /**
     * Builds a fresh list and adapter on each call. Example: the array [a, b, c] becomes [c, b,
     * a]; with header_text in parameters it becomes [H, c, b, a], and the posted scroll goes to
     * index 3, message a. A null or all-invalid array gives one placeholder message, or [H,
     * placeholder] when there is a header.
     */
    private void showMessages(JSONArray messagesArray) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        if (messagesArray != null) {
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject object = messagesArray.optJSONObject(i);

                // Entries that are not JSON objects are skipped.
                if (object != null) {
                    ChatMessage message = new ChatMessage(object);
                    messages.add(message);
                }
            }
        }

        if (messages.size() == 0) {
            // A message built from null is added when nothing usable arrived, so the list always
            // has at least one row.
            ChatMessage message = new ChatMessage(null);
            messages.add(message);
        }

        // The order is reversed before the header is added, so the header stays first.
        Collections.reverse(messages);

        //Send parameters in dummy message as header
        String headlineString = parameters != null ? parameters.optString("header_text") : null;

        if (app.hasText(headlineString)) {
            // The header row is the parameters object itself wrapped as a message; its header_text
            // makes the adapter give it the header type.
            messages.add(0, new ChatMessage(parameters));
        }

        ChatListAdapter adapter = new ChatListAdapter(app, messages);
        recyclerView.setAdapter(adapter);

        // Posted so that the scroll runs after the new adapter is attached. Scrolling to the count
        // minus one lands on the last row, and the new-message button is then shown.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getAdapter() != null) {
                    int adapterItemCount = recyclerView.getAdapter().getItemCount();

                    layoutManager.scrollToPosition(adapterItemCount - 1);
                    newMessageButton.show();
                }
            }
        });

        // Each path through loading ends here, so the indicator and the swipe spinner stop
        // whichever source answered last.
        LoadingIndicator.hide();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void refreshMessages() {
        // The spinner is turned on before the cache is read; showMessages turns it off.
        refreshLayout.setRefreshing(true);

        JsonFileReader fileReader = new JsonFileReader();
        JSONArray array = fileReader.readArray(uuid);

        // When there is no cache file and no earlier server load, nothing is shown here and the
        // spinner keeps running until a request callback calls showMessages.
        if (array != null) {
            //OFFLINE Nachrichten für die Offlinedarstellung vorhanden? Refresh Nachrichtenanzeige
            showMessages(array);

        } else if (hasLoadedFromServer) {
            //OFFLINE Keine Nachrichten für die Offlinedarstellung vorhanden; Keine ONLINE Nachrichten vorhanden
            showMessages(null);
        }

    }

}
