/*
 * Checks that the app's Glide module, through the class Glide generates from it, sets up a disk
 * cache in a "glide" folder under the external cache directory. Options are applied to a fresh
 * GlideBuilder only, so no Glide instance is built.
 */
package com.evdanix.ssx.lib_common;

import static org.junit.Assert.*;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.module.AppGlideModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideAppModuleTest {
    @Test
    public void generatedModuleAppliesTheDiskCacheUnderTheExternalCacheDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the class Glide.get(context) looks up: generated from @GlideModule GlideAppModule
        Constructor<?> ctor = Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl")
                .getDeclaredConstructor(Context.class);
        ctor.setAccessible(true);
        AppGlideModule generated = (AppGlideModule) ctor.newInstance(context);
        GlideBuilder builder = new GlideBuilder();
        generated.applyOptions(context, builder);

        // GlideBuilder keeps the factory that applyOptions set in a private field, so reflection
        // reads it back.
        Field f = GlideBuilder.class.getDeclaredField("diskCacheFactory");
        f.setAccessible(true);
        // Building the cache creates its directory, which the last assertion checks for.
        DiskCache cache = ((DiskCache.Factory) f.get(builder)).build();
        assertNotNull(cache);
        assertTrue(new File(context.getExternalCacheDir(), "glide").isDirectory());
    }
}
