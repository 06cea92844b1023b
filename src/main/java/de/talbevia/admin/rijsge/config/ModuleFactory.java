/*
 * Turns a dashboard item into the fragment that shows its module, and maps a type string from the
 * config onto a ModuleType. parseModuleType produces the types from raw strings and returns null
 * for names it does not know. createModule switches on the item's type and passes the item's title
 * and json to the matching fragment's newInstance. Each fragment's extra arguments are passed
 * through unchanged, so their meaning lies with that fragment.
 */
package de.talbevia.admin.rijsge.config;

import android.support.v4.app.Fragment;

import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.modules.audio.fragment.AudioFragment;
import de.talbevia.admin.rijsge.modules.chat.fragment.ChatHistoryFragment;
import de.talbevia.admin.rijsge.modules.contact.fragments.ContactListFragment;
import de.talbevia.admin.rijsge.modules.previewscanner.fragments.PreviewScanFragment;
import de.talbevia.admin.rijsge.modules.event.fragments.EventListFragment;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqListFragment;
import de.talbevia.admin.rijsge.modules.form.fragment.FormFragment;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryListFragment;
import de.talbevia.admin.rijsge.modules.garbage.fragment2.GarbageOverviewFragment;
import de.talbevia.admin.rijsge.modules.htmlview.HtmlViewFragment;
import de.talbevia.admin.rijsge.modules.legal.LegalFragment;
import de.talbevia.admin.rijsge.modules.news.detail.NewsListFragment;
import de.talbevia.admin.rijsge.modules.pdf.fragment.PdfListFragment;
import de.talbevia.admin.rijsge.modules.poi.fragments.PoiListFragment;
import de.talbevia.admin.rijsge.modules.qrcodescanner.fragment.ScanListFragment;
import de.talbevia.admin.rijsge.modules.remote.fragment.RemoteUiFragment;
import de.talbevia.admin.rijsge.modules.route.ui.RouteFragment;
import de.talbevia.admin.rijsge.modules.submenu.fragment.SubmenuFragment;
import de.talbevia.admin.rijsge.modules.twitter.ui.TwitterModuleFragment;
import de.talbevia.admin.rijsge.modules.voucher.fragment.VoucherListFragment;
import de.talbevia.admin.rijsge.modules.web2.WebViewFragment;
import de.talbevia.admin.rijsge.modules.web.WebModuleFragment;
import de.talbevia.admin.rijsge.modules.youtube.YoutubeModuleFragment;
import de.talbevia.admin.rijsge.transition.ModuleType;

/**
 * Class to create specific modules
 */
public class ModuleFactory {

    /**
     * This function returns a new module-fragment
     * @param item The DashboardItem to get the module from
     * @return The module-fragment
     */
    public Fragment createModule(DashboardItem item) {

        // This bare Fragment is what callers get when the item's type is null. A ModuleType
        // constant added without a matching case below would also fall through to it. The item
        // itself must not be null, since getTitle is called on it at once.
        Fragment fragment = new Fragment();
        String title = item.getTitle();
        ModuleType type = item.getType();

		// Create fragment from type
        if (type != null) {
            // The null check above is needed because a switch on a null enum reference throws
            // NullPointerException.
            switch (type) {
                case POI:
                    fragment = PoiListFragment.newInstance(title, item.getJson(), 0);
                    break;
                case GALLERY:
                    fragment = GalleryListFragment.newInstance(title, item.getJson());
                    break;
                case WEB:
                    fragment = WebModuleFragment.newInstance(title, item.getJson());
                    break;
                case REMOTE_UI:
                    // RemoteUiFragment is the only case here that takes a null and two zeros
                    // beyond title and json.
                    fragment = RemoteUiFragment.newInstance(title, item.getJson(), null, 0, 0);
                    break;
                case MENU:
                    // NavigationHandler builds the tabbar's overflow entry as a MENU item with an
                    // empty JSONObject and isMoreMenu set to true. This case is the only one that
                    // forwards that flag, so it is how SubmenuFragment learns it is the overflow
                    // menu.
                    fragment = SubmenuFragment.newInstance(title, item.getJson(), item.isMoreMenu());
                    break;
                case NEWS:
                    fragment = NewsListFragment.newInstance(title, item.getJson());
                    break;
                case CONTACT:
                    fragment = ContactListFragment.newInstance(title, item.getJson(), 0, false);
                    break;
                // CONTACT_EXT builds the same fragment with the same arguments as CONTACT, so both
                // types look the same from here.
                case CONTACT_EXT:
                    fragment = ContactListFragment.newInstance(title, item.getJson(), 0, false);
                    break;

                case EVENT:
                    fragment = EventListFragment.newInstance(title, item.getJson());
                    break;

                case FORM:
                    fragment = FormFragment.newInstance(title, item.getJson());
                    break;
                case TWITTER:
                    fragment = TwitterModuleFragment.newInstance(title, item.getJson());
                    break;
                case HTML_VIEW:
                    fragment = HtmlViewFragment.newInstance(title, item.getJson());
                    break;
                case CHAT:
                    fragment = ChatHistoryFragment.newInstance(title, item.getJson());
                    break;
                case PDF:
                    fragment = PdfListFragment.newInstance(title, item.getJson());
                    break;
                case ROUTE:
                    fragment = RouteFragment.newInstance(title, item.getJson());
                    break;
                // WEATHER has no fragment of its own and is shown through the generic
                // WebViewFragment.
                case WEATHER:
                    fragment = WebViewFragment.newInstance(title, item.getJson());
                    break;
                case LEGAL:
                    fragment = LegalFragment.newInstance(title, item.getJson());
                    break;
                case FAQ:
                    fragment = FaqListFragment.newInstance(title, item.getJson(), 0);
                    break;
                case CUSTOM:
                    // CUSTOM gets only the title, with no module json.
                    fragment = PreviewScanFragment.newInstance(title);
                    break;
                case QRCODE:
                    fragment = ScanListFragment.newInstance(title, item.getJson());
                    break;
                case YOUTUBE:
                    fragment = YoutubeModuleFragment.newInstance(title, item.getJson());
                    break;
                case AUDIO:
                    fragment = AudioFragment.newInstance(title, item.getJson());
                    break;
                case VOUCHER:
                    fragment = VoucherListFragment.newInstance(title, item.getJson());
                    break;
                case GARBAGE:
                    fragment = GarbageOverviewFragment.newInstance(title, item.getJson());
                    break;
            }
        }
        return fragment;
    }

    /**
     *
     * returns the ModuleType to a given string
     * @param string The String to convert
     * @return The ModuleType, which equals the string or null
     */
    public ModuleType parseModuleType(String string) {
        // Locale.US keeps the upper-casing independent of the device language. Under a Turkish
        // locale, "poi" would become a dotted capital İ and no longer match POI. A null string
        // throws NullPointerException here, while an empty string, such as optString gives for a
        // missing "type", upper-cases to "" and ends as null below.
        String name = string.toUpperCase(java.util.Locale.US);
        ModuleType type = null;

        // valueOf matches constant names, not the lowercase keys given to the constructors. It
        // works because each key upper-cased equals its name, e.g. "html_view" becomes HTML_VIEW.
        // Any other name throws IllegalArgumentException, which is swallowed so that type stays
        // null.
        try {
            type = ModuleType.valueOf(name);
        } catch (IllegalArgumentException e) {
        }

        // A null result is not filtered here. NavigationHandler hands it to the validator together
        // with the module json.
        return type;
    }
}
