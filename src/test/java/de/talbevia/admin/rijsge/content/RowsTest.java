/*
 * Builds the news, gallery, PDF and FAQ list adapters directly, without an activity, and checks
 * the row type each one reports for each position against the ordinals of ViewType. A meta object
 * with a header_image src gives the first row TYPE_HEADER. An item built from an object with a
 * title and images gives TYPE_ITEM. An item built from null gives the single TYPE_EMPTY
 * placeholder row.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.faq.adapter.FaqListAdapter;
import de.talbevia.admin.rijsge.modules.gallery.adapter.GalleryRecyclerAdapter;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryItem;
import de.talbevia.admin.rijsge.modules.news.list.NewsListAdapter;
import de.talbevia.admin.rijsge.modules.news.model.FeedItem;
import de.talbevia.admin.rijsge.modules.news.model.NewsItem;
import de.talbevia.admin.rijsge.modules.pdf.adapter.PdfListAdapter;
import de.talbevia.admin.rijsge.modules.pdf.model.PdfItem;

import static de.talbevia.admin.rijsge.transition.ViewType.TYPE_EMPTY;
import static de.talbevia.admin.rijsge.transition.ViewType.TYPE_HEADER;
import static de.talbevia.admin.rijsge.transition.ViewType.TYPE_ITEM;

public class RowsTest extends AppTestBase {

    @Test
    public void theHeaderIsTheFirstRowAndAnEmptyListShowsOnePlaceholderRow() throws Exception {
        TitanApp app = TitanApp.getInstance();
        // A header_image with a src is what makes a header row here. The other tests show that a
        // null one or one without src does not.
        JSONObject meta = new JSONObject("{\"header_image\":{\"src\":\"/images/h.png\"}}");
        JSONObject item = new JSONObject("{\"title\":\"A\",\"images\":[]}");

        // A list of a header item and one null item: row 0 is the header and row 1 the empty
        // placeholder, so the placeholder comes after the header.
        NewsListAdapter news = new NewsListAdapter(app, Arrays.asList(new NewsItem(meta), new NewsItem(null)),
                R.layout.item_module_news_list_default, true, true);
        assertEquals(TYPE_HEADER.ordinal(), news.getItemViewType(0));
        assertEquals(TYPE_EMPTY.ordinal(), news.getItemViewType(1));
        // Swapping the null item for a real one turns row 1 into an item row.
        news = new NewsListAdapter(app, Arrays.asList(new NewsItem(meta), new NewsItem(item)),
                R.layout.item_module_news_list_default, true, true);
        assertEquals(TYPE_ITEM.ordinal(), news.getItemViewType(1));

        GalleryRecyclerAdapter gallery = new GalleryRecyclerAdapter(app, R.layout.item_module_gallery_list,
                Arrays.asList(new GalleryItem(meta, true), new GalleryItem(item, true)), true, "gallery-1", "/content/gallery.json");
        assertEquals(TYPE_HEADER.ordinal(), gallery.getItemViewType(0));
        assertEquals(TYPE_ITEM.ordinal(), gallery.getItemViewType(1));
        // With only a null item, row 0 is the empty placeholder and no header is reported.
        gallery = new GalleryRecyclerAdapter(app, R.layout.item_module_gallery_list,
                Arrays.asList(new GalleryItem(null, false)), false, "gallery-1", "/content/gallery.json");
        assertEquals(TYPE_EMPTY.ordinal(), gallery.getItemViewType(0));

        // The PDF adapter reports its single null item as the placeholder.
        PdfListAdapter pdf = new PdfListAdapter(app, R.layout.item_module_pdf_list, Arrays.asList(new PdfItem(null, true)), true);
        assertEquals(TYPE_EMPTY.ordinal(), pdf.getItemViewType(0));

        // The FAQ adapter is given a mutable list holding one null FeedItem, and it also reports
        // that row as empty.
        FaqListAdapter faq = new FaqListAdapter(app, R.layout.item_module_faq_list,
                new ArrayList<>(Arrays.asList(new FeedItem(null, 0))), new ArrayList<FeedItem>(), false, new JSONObject());
        assertEquals(TYPE_EMPTY.ordinal(), faq.getItemViewType(0));
    }
}
