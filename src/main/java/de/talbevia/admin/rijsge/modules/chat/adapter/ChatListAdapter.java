/*
 * Feeds a RecyclerView from a list of ChatMessage objects and gives each message one of four row
 * kinds: empty placeholder, header card, moderator reply or user message. getItemViewType picks
 * the kind from the message's JSON. onCreateViewHolder inflates the matching layout and holder
 * class. onBindViewHolder then dispatches on that holder class to fill the row from the message at
 * the same position. The list is held by reference, so the item count, the types and the bindings
 * all read the same list.
 */
package de.talbevia.admin.rijsge.modules.chat.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.chat.model.ChatMessage;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list, not a copy; every position passed in by RecyclerView indexes straight
     * into it.
     */
    private List<ChatMessage> messages;
    private TitanApp app;

    public ChatListAdapter(Context mContext, List<ChatMessage> data) {
        this.app = TitanApp.getInstance();
        this.messages = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // The int view type is compared against enum ordinals, the same values getItemViewType
        // returns; any type not matched here, TYPE_CHAT_USER included, falls through to the user
        // layout.
        if (viewType == ViewType.TYPE_HEADER.ordinal()) {
            CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.apptitan_header_gridview_header, parent, false);
            holder = new ChatHeaderHolder(view);

        } else if (viewType == ViewType.TYPE_CHAT_MODERATOR.ordinal()) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_chat_list_moderator, parent, false);
            holder = new ChatModeratorHolder(view);

        } else if (viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            holder = new ChatEmptyHolder(view);

        } else {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_chat_list_user, parent, false);
            holder = new ChatUserHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class rather than on the view type; each holder class is only
        // created by one branch in onCreateViewHolder.
        if (holder instanceof ChatModeratorHolder) {
            ChatModeratorHolder moderatorHolder = (ChatModeratorHolder) holder;
            ChatMessage message = messages.get(position);
            // The moderator's name is the app-name string resource and the avatar is the launcher
            // icon cropped round; only the text and the date come from the message.
            moderatorHolder.moderatorTitle.setText(app.getApplicationContext().getString(R.string.app_name_apptitan));
            moderatorHolder.title.setString(message.getText());
            moderatorHolder.date.setString(message.getCreatedAt());
            moderatorHolder.avatar.load(R.drawable.ic_launcher_apptitan).round().show();

        } else if (holder instanceof ChatUserHolder) {
            ChatUserHolder userHolder = (ChatUserHolder) holder;
            ChatMessage message = messages.get(position);
            userHolder.title.setString(message.getText());
            userHolder.date.setString(message.getCreatedAt());

            String imageSrc = message.getFileSrc();
            // Visibility is set in both branches because holders are recycled, so a holder that
            // last showed an image must hide it when the new message has no file. The file source
            // is turned into a URL scaled to fit before it is loaded.
            if (imageSrc != null) {
                imageSrc = ImageUrlBuilder.buildUrl(imageSrc, ImageSize.SCALE_TO_FIT);
                userHolder.image.load(imageSrc).show();
                userHolder.image.setVisibility(View.VISIBLE);
            } else {
                userHolder.image.setVisibility(View.GONE);
            }
            userHolder.avatar.load(R.drawable.avatar_default).round().show();

        } else if (holder instanceof ChatEmptyHolder) {

        } else if (holder instanceof ChatHeaderHolder) {
            ChatHeaderHolder headerHolder = (ChatHeaderHolder) holder;

            ChatMessage message = messages.get(position);
            // The header type is only chosen when the JSON is non-null and has header_text, so the
            // JSON is present here.
            String headline = message.getJson().optString("header_text");

            if (app.hasText(headline)) {
                headerHolder.headerText.setString(headline);
            } else {
                // Without text the whole card is hidden, not just the text view.
                headerHolder.card.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Order matters: a null JSON wins, then header_text, then the moderator flag. Example: the
        // parameters object that the fragment inserts at index 0 has header_text, so it becomes a
        // header row before the moderator check is reached.
        ChatMessage message = messages.get(position);
        String headline = getHeaderText(message);

        if (message.getJson() == null) {
            return ViewType.TYPE_EMPTY.ordinal();

        } else if (app.hasText(headline)) {
            return ViewType.TYPE_HEADER.ordinal();

        } else if (message.isReplyFromModerator()) {
            return ViewType.TYPE_CHAT_MODERATOR.ordinal();

        } else {
            return ViewType.TYPE_CHAT_USER.ordinal();

        }
    }

    /**
     * Returns null for a message without JSON. Otherwise it returns header_text, which org.json's
     * optString gives as an empty string when the key is missing.
     */
    private String getHeaderText(ChatMessage message) {
        String headline = null;
        if (message.getJson() != null) {
            headline = message.getJson().optString("header_text");
        }

        return headline;
    }

    class ChatModeratorHolder extends RecyclerView.ViewHolder {

        ApptitanTextView moderatorTitle;
        ApptitanTextView title;
        ApptitanTextView date;
        TitanImageView avatar;

        /**
         * Looks up the four moderator row views once per holder, so binding never searches the
         * layout again.
         */
        public ChatModeratorHolder(LinearLayout itemView) {
            super(itemView);
            moderatorTitle = (ApptitanTextView) itemView.findViewById(R.id.chat_moderator_title);
            title = (ApptitanTextView) itemView.findViewById(R.id.item_title);
            date = (ApptitanTextView) itemView.findViewById(R.id.item_date);
            avatar = (TitanImageView) itemView.findViewById(R.id.chat_moderator_avatar);
        }
    }

    class ChatUserHolder extends RecyclerView.ViewHolder {

        ApptitanTextView title;
        ApptitanTextView date;
        TitanImageView image;
        TitanImageView avatar;

        public ChatUserHolder(LinearLayout itemView) {
            super(itemView);

            title = (ApptitanTextView) itemView.findViewById(R.id.item_title);
            date = (ApptitanTextView) itemView.findViewById(R.id.item_date);
            image = (TitanImageView) itemView.findViewById(R.id.item_image_view);
            avatar = (TitanImageView) itemView.findViewById(R.id.chat_user_avatar);
        }
    }

    class ChatHeaderHolder extends RecyclerView.ViewHolder {

        CardView card;
        ApptitanTextView headerText;

        /**
         * Keeps the inflated card itself so that binding can hide the whole row.
         */
        public ChatHeaderHolder(CardView itemView) {
            super(itemView);
            this.card = itemView;
            headerText = (ApptitanTextView) card.findViewById(R.id.header_text_view);

            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Header clicks are ignored
                }
            });

        }
    }

    class ChatEmptyHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyView;

        /**
         * The text colour is taken from the theme colours once, here, and binding never changes
         * it.
         */
        public ChatEmptyHolder(LinearLayout itemView) {
            super(itemView);
            emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
            emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }
}
