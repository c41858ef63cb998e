/*
 * Keeps one process-wide Application reference for code that has no Context at hand. configure()
 * sets it directly; otherwise getApplication() fills it once, on first use, from the running
 * ActivityThread through reflection, and both Context getters return that same object.
 */
package com.pelmetra.main;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;

public class AppConfigure {

    /**
     * Volatile so the unlocked null check in getApplication() sees a value fully published by
     * another thread.
     */
    private static volatile Application application;

    public static synchronized void configure(Application application){
        AppConfigure.application = application;
    }

    public static <T extends Application> T getApplication() {
        try {
            if (application == null) {
                synchronized (AppConfigure.class) {
                    if(application == null) {
                        // Reads the initial-application field first and falls back to the
                        // getApplication() method only when that field is null.
                        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                        Field mInitialApplication = activityThreadClass.getDeclaredField("mInitialApplication");
                        mInitialApplication.setAccessible(true);
                        application = (Application) mInitialApplication.get(activityThread);
                        if (application == null) {
                            application = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
                        }

                    }
                }
            }
            return (T) application;
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when a reflective step throws, so callers then get null.
        return null;
    }

    public static Context getContext(){
        return getApplicationContext();
    }

    public static Context getApplicationContext() {
        return getApplication();
    }

}
