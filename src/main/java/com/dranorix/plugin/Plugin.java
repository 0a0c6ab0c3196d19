package com.dranorix.plugin;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A native plug-in, initialised by the activity that holds it.
 */
public interface Plugin {
    void Init(Context ctx, PluginHolder holder);

    /** A plug-in that shows a fragment per id. */
    interface UiComponent {
        Fragment getView(String id);
    }

    /** A plug-in told of its activity's lifecycle. */
    interface LifeCycleListener {
        void onConfigurationChanged(Configuration newConfig);
        void onDestroy();
        void onPause();
        void onRestart();
        void onResume();
        void onStart();
        void onStop();
    }
}
