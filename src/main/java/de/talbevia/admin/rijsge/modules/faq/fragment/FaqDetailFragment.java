/*
 * Shows one FAQ entry's question, answer and optional link on a scrolling screen. newInstance
 * stores the entry as JSON text in the fragment arguments, and onCreate turns it back into a
 * FeedItem. onCreateView then inflates the layout and calls populateViews, which needs both steps
 * to have run. Headings come from the list's meta titles and are hidden when absent. onResume
 * reports the screen under the question title.
 */
package de.talbevia.admin.rijsge.modules.faq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.news.model.FeedItem;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDetailFragment extends Fragment {
    /**
     * Static, so every instance shares it; populateViews finds its views through it and therefore
     * depends on onCreateView having just set it.
     */
    private static ScrollView scrollView;
    private String fragTitle;
    private FeedItem item;
    private TitanApp app;
    private String questionTitle;
    private String answerTitle;

    public static FaqDetailFragment newInstance(String title, FeedItem item, String questionTitle, String answerTitle) {
        FaqDetailFragment fragment = new FaqDetailFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // Bundles hold only simple values, so the item travels as its JSON text; the item must
        // carry JSON, which the adapter checks before calling.
        args.putString("faqListItem", item.getJson().toString());
        args.putString("titleQuestion", questionTitle);
        args.putString("titleAnswer", answerTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("faqListItem");
            try {
                // Rebuilt from the JSON text with type code -1; if parsing fails, item stays null.
                item = new FeedItem(new JSONObject(jsonString), -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.fragTitle = getArguments().getString("fragTitle");
            this.questionTitle = getArguments().getString("titleQuestion");
            this.answerTitle = getArguments().getString("titleAnswer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.app = TitanApp.getInstance();
        scrollView = (ScrollView) inflater.inflate(
                R.layout.fragment_module_faq_detail, container, false);
        populateViews();

        return scrollView;
    }

    private void populateViews() {
        // The highlight color is used for both headings and the link button.
        int textColor = app.getThemeColors().getHighlightColor();

        // question
        ApptitanTextView questionTitleView = (ApptitanTextView) scrollView.findViewById(R.id.faq_question_title);
        // A null heading, which comes from a missing meta title, hides the view instead of showing
        // empty text.
        if(this.questionTitle != null){
            questionTitleView.setText(this.questionTitle);
            questionTitleView.setTextColor(textColor);
        } else {
            questionTitleView.setVisibility(View.GONE);
        }

        ApptitanTextView questionView = (ApptitanTextView) scrollView.findViewById(R.id.faq_question_value);
        questionView.setString(item.getQuestion());

        // answer
        ApptitanTextView answerTitleView = (ApptitanTextView) scrollView.findViewById(R.id.faq_answer_title);
        if(this.answerTitle != null){
            answerTitleView.setText(this.answerTitle);
            answerTitleView.setTextColor(textColor);
        } else {
            answerTitleView.setVisibility(View.GONE);
        }

        ApptitanTextView answerView = (ApptitanTextView) scrollView.findViewById(R.id.faq_answer_value);
        answerView.setText(item.getAnswer());

        // button
        ApptitanButtonFlat button = (ApptitanButtonFlat) scrollView.findViewById(R.id.weblink_button);

        // The button is set up only when the entry has link text; otherwise it keeps its layout
        // defaults.
        if (app.hasText(item.getLink())) {

            button.setTextColor(textColor);
            button.setText("LINK ÖFFNEN");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read at click time from the stored item.
                    new LinkOpener().open(app.getActivity(), item.getLink());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) this.getActivity();
        // The title passed in, which is the question text when opened from the list, is the
        // tracked screen name.
        mainActivity.getTracker().trackScreen(this.fragTitle);
    }
}
