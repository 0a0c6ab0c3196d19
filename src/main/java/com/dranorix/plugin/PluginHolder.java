package com.dranorix.plugin;

/*
* This permits classes to execute Javascript.
* */
public interface PluginHolder extends ScriptEngine{
}
