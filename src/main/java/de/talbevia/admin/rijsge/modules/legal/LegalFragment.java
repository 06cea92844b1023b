package de.talbevia.admin.rijsge.modules.legal;

import org.json.JSONObject;

import de.talbevia.admin.rijsge.modules.htmlview.HtmlViewFragment;

/**
 * Fragment that shows the legal text (imprint, privacy) of a LEGAL module: an HTML page whose
 * address is the module's "parameter", shown as the HTML view shows its page.
 */
public class LegalFragment extends HtmlViewFragment {

    /**
     * Creating a new instance.
     * @param fragTitle The title for the fragment.
     * @param data The module json object.
     * @return The new instance of the fragment.
     */
    public static LegalFragment newInstance(String fragTitle, JSONObject data) {
        LegalFragment fragment = new LegalFragment();
        // Reuses the Bundle built by HtmlViewFragment.newInstance, so both fragments read the same
        // keys. The helper instance itself is discarded.
        fragment.setArguments(HtmlViewFragment.newInstance(fragTitle, data).getArguments());
        return fragment;
    }
}
