/*
 * Declares one method that takes a JavaScript fragment, as a string, to queue.
 */
package com.dranorix.plugin;

public interface ScriptEngine {
    void QueueJavascript(String frag);
}
