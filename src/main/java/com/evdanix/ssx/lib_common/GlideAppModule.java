/*
 * Configures Glide app-wide so that its disk cache lives in a "glide" folder under the app's
 * external cache directory, capped at 80 MiB.
 */
package com.evdanix.ssx.lib_common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class GlideAppModule extends AppGlideModule{
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //设置加载的缓存目录和位置
        File internalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available; the builder is
        // then left alone and Glide keeps its default disk cache.
        if (internalCacheDir != null) {
            //80M
            builder.setDiskCache(new DiskLruCacheFactory(internalCacheDir.getPath(), "glide", 80 * 1024 * 1024));
        }
        super.applyOptions(context, builder);
    }
}
