/*
 * Application subclass whose onCreate only runs the framework's own startup.
 */
package com.eldevex.jdsdk.app;

import android.app.Application;

public class JDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
