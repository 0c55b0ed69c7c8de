/*
 * Hands callers Glide's request manager for a context, so image loads go through Glide.
 */
package core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The app's image loading: Glide. */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
