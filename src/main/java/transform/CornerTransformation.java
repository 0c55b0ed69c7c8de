/*
 * transform optionally centre-crops to the target size. It then paints the image through a shader
 * onto a pooled ARGB bitmap, filling a rounded rectangle whose radius applies only to the chosen
 * corners. A single key string built from every setting feeds the disk cache key, equals and
 * hashCode. Glide therefore treats two instances with the same settings as the same transformation
 * and reuses cached results.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Rounds the chosen corners of an image by a radius in pixels, after a centre crop if set. */
public class CornerTransformation extends BitmapTransformation {

    private final int radius;
    private final boolean topLeft;
    private final boolean topRight;
    private final boolean bottomLeft;
    private final boolean bottomRight;
    /**
     * Not final, and part of the key: changing it after the transformation reaches Glide changes
     * its cache identity.
     */
    private boolean centerCrop;

    public CornerTransformation(int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.radius = radius;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        // Glide's pool hands back a cleared bitmap, so pixels outside the path stay transparent;
        // setHasAlpha stops them from being treated as opaque.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: radius 10 with only topLeft and bottomRight gives {10,10,0,0,10,10,0,0}, x and
        // y pairs clockwise from the top left.
        float tl = topLeft ? radius : 0, tr = topRight ? radius : 0, br = bottomRight ? radius : 0, bl = bottomLeft ? radius : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    private String key() {
        return "transform.CornerTransformation(" + radius + "," + topLeft + "," + topRight + "," + bottomLeft + ","
                + bottomRight + "," + centerCrop + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds every field, so any change of setting gives a different disk cache entry.
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransformation && key().equals(((CornerTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
