/*
 * Builds a ViewPlugin from an Android Context, a dpi value, a callback, a parent plugin and JSON
 * parameters.
 */
package com.dranorix.plugin;

import android.content.Context;

import org.json.JSONObject;

public interface ViewPluginFactory {
    ViewPlugin create(Context context, int dpi, ViewPluginCallback callback, ViewPlugin parent, JSONObject params);
}
