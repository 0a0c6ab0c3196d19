package com.dranorix.plugin;

/**
 * Passed to ViewPluginFactory.create as the callback argument for new plugins.
 */
public interface ViewPluginCallback {

    int getId();

    void QueueJSCallback(boolean ok, int noargs, Object... args);
}
