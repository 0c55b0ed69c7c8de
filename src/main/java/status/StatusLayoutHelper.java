package status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

/**
 * Swaps a container between its content child (status 0), an empty view (1) and an error view (2).
 */
public class StatusLayoutHelper {

    /** What a tap on the empty or error view asks for: the page's load again. */
    public interface StatusCallbacks {
        void onLoadMore(int page);
    }

    private final FrameLayout container;
    private final View content;
    private StatusView emptyView;
    private StatusView errorView;

    public StatusLayoutHelper(FrameLayout container, @IdRes int contentId) {
        this.container = container;
        this.content = container.findViewById(contentId);
    }

    public void setErrorView(StatusView view) {
        errorView = add(view);
    }

    public void setEmptyView(StatusView view) {
        emptyView = add(view);
    }

    /** The empty and error views retry through the callbacks they were made with. */
    public void setStatusCallbacks(StatusCallbacks callbacks) {
    }

    public void showStatus(int status) {
        content.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        show(emptyView, status == 1);
        show(errorView, status == 2);
    }

    private StatusView add(StatusView view) {
        view.getRoot().setVisibility(View.GONE);
        container.addView(view.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static void show(StatusView view, boolean visible) {
        if (view != null) {
            view.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
