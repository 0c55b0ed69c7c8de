package status;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

/** An empty or error view for {@link StatusLayoutHelper}: a tap on it retries through its callbacks. */
public class StatusView {

    private final View root;

    public StatusView(View root, @IdRes int msgId, @IdRes int imgId, StatusLayoutHelper.StatusCallbacks callbacks) {
        this.root = root;
        root.setOnClickListener(v -> callbacks.onLoadMore(1));
    }

    public StatusView(View root, @IdRes int msgId, @IdRes int imgId, @DrawableRes int image, StatusLayoutHelper.StatusCallbacks callbacks) {
        this(root, msgId, imgId, callbacks);
        ((ImageView) root.findViewById(imgId)).setImageResource(image);
    }

    public View getRoot() {
        return root;
    }
}
