package com.alibaba.android.arouter.launcher;

import android.app.Application;

import com.alibaba.android.arouter.facade.Postcard;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alibaba's ARouter, whose route tables load only from an APK's dex or its Gradle
 * plug-in: the app registers its routes (path to activity) once at start, and a postcard's
 * navigation() opens the activity registered for its path.
 */
public class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static Application application;
    private final Map<String, Class<?>> routes = new HashMap<>();

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public void register(String path, Class<?> destination) {
        routes.put(path, destination);
    }

    public Postcard build(String path) {
        return new Postcard(application, path, routes.get(path));
    }
}
