/*
 * Plugin entry point keeping one VideoFragment per string id. The host calls Init first to supply
 * the context, create to register or reconfigure a fragment, getView to fetch it for display and
 * minimise or maximise to switch its mode. Configuration changes and pause or resume are forwarded
 * from here to the stored fragments.
 */
package com.dranorix.nativeplugins;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;

import com.dranorix.plugin.Plugin;
import com.dranorix.plugin.PluginHolder;

import java.util.HashMap;

public class NativeVideoPlayer implements Plugin, Plugin.UiComponent, Plugin.LifeCycleListener {
	/**
	 * Static, so it is shared by all instances and the last Init call wins.
	 */
	private static PluginHolder mEngine = null;
	private Context mContext;
	private HashMap<String, VideoFragment> fragments = new HashMap<String, VideoFragment>();

	@Override
	public void Init(Context ctx, PluginHolder holder) {
		mContext = ctx;
		mEngine = holder;
	}
	
	/**
	 * The first call for an id builds and configures a new fragment; a later call with the same id
	 * reconfigures the existing one. An rgb array that is not three values from 0 to 255 gives a
	 * black background.
	 */
	public void create(String id, boolean local, String path, boolean autoFullscreen, int[] rgb) {
		int skip = VideoFragment.skipFlag;
		if(fragments.get(id) == null) {
			VideoFragment videoFragment = new VideoFragment();
			videoFragment.setParameters(mContext, local, path, autoFullscreen, rgb);
			fragments.put(id, videoFragment);
			if (skip == 0) {
				return;
			}
		}
		fragments.get(id).setParameters(mContext, local, path, autoFullscreen, rgb);
	}

	/**
	 * Returns null for an id never passed to create.
	 */
	public Fragment getView(String id) {
		return fragments.get(id);
	}
	
	/**
	 * An unknown id throws NullPointerException here and in maximise; asking for the mode already
	 * shown does nothing.
	 */
	public void minimise(String id) {
		fragments.get(id).toggleFullscreen(false);
	}
	
	public void maximise(String id) {
		fragments.get(id).toggleFullscreen(true);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		int skip = VideoFragment.skipFlag;
		for(VideoFragment fragment : fragments.values()) {
			fragment.onConfigurationChanged(newConfig);
			if (skip != 0) {
				break;
			}
		}
	}

	public void onDestroy() {
		
	}

	/**
	 * Saves each video's position and playing state so onResume can seek back to it.
	 */
	public void onPause() {
		int skip = VideoFragment.skipFlag;
		for(VideoFragment fragment : fragments.values()) {
			fragment.saveState();
			if (skip != 0) {
				break;
			}
		}
	}

	public void onRestart() {
		
	}

	public void onResume() {
		int skip = VideoFragment.skipFlag;
		for(VideoFragment fragment : fragments.values()) {
			fragment.restoreState();
			if (skip != 0) {
				break;
			}
		}
	}

	public void onStart() {
		
	}

	public void onStop() {
		
	}
}
