/*
 * Plugin contract: supplies an Android View, says whether it wants gestures, and closes.
 */
package com.dranorix.plugin;

import android.view.View;

public interface ViewPlugin {
    void close();
    boolean wantGestures();
    View getView();
}
