package de.talbevia.admin.rijsge.content;

import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Map;

import de.talbevia.admin.rijsge.AppTestBase;

/**
 * Helpers of the content module tests: find a shown view by its class, pull a list to refresh.
 */
public abstract class ContentTestBase extends AppTestBase {

    /** FileProvider keeps its roots in a static map: a device's folders never change, each test's do. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // A private field of the support library: if it were renamed, every test here would fail
        // with NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The first visible view of the class in the shown fragment. */
    protected <T extends View> T find(Class<T> type) {
        return find(shown().getView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Hidden subtrees are skipped. The first visible match in depth-first child order is
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls the visible list down as the user's swipe does, then lets the screen settle. */
    protected void pull() throws Exception {
        // Calls the private refresh listener directly. If no visible SwipeRefreshLayout exists,
        // find returns null and get throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(find(SwipeRefreshLayout.class))).onRefresh();
        settle();
    }
}
