/*
 * Fragment that builds a frame holding a video view and the custom media controller, plays either
 * an app resource named by path or the path itself, and switches between inline and fullscreen by
 * resizing and moving the frame's parent view. setParameters must be called before the view is
 * created. The first toggle records the parent's inline position and size, and every return to
 * inline reapplies them. On phones fullscreen unlocks orientation and inline pins it to portrait;
 * tablets keep their orientation.
 */
package com.dranorix.nativeplugins;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.normetro.rtsp.header.impl.RTSPHeader;

public class VideoFragment extends Fragment {
	// Resource type and video path prefix for local videos, decoded when the class loads
	private static final String[] RESOURCE_STRINGS;

	private Context context;
	private boolean local;
	private String path;
	private FrameLayout layout;
	private FullscreenVideoView videoView;
	private FullscreenMediaController controller;
	private boolean autoFullscreen = false;
	/**
	 * The inline geometry is captured only on the first toggle, so later toggles always go back to
	 * the original size and place.
	 */
	private boolean firstTime = true;
	private float savedX, savedY;
	private float inlineWidth, inlineHeight;
	private boolean fullscreen = false;
	private Handler handler;
	private boolean isTablet = false;
	private int backgroundColor;
	/**
	 * Set when the video itself is touched, so the click that reaches the frame afterwards is
	 * ignored once.
	 */
	private boolean blockLayoutHandler = false;

	public static int skipFlag = 0;

	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 23;
					break;
				default:
					mask = 66;
					break;
				}
				chars[i] = (char) (mask ^ chars[i]);
			}
			decoded[n] = new String(chars).intern();
		}
		RESOURCE_STRINGS = decoded;
	}

	/**
	 * Returns black when the array is not three long or a value falls outside 0 to 255, so {255,
	 * 0, 0} gives opaque red and {300, 0, 0} gives black. A null array throws
	 * NullPointerException.
	 */
	private int initBackgroundColor(int[] rgb) {
		int skip = skipFlag;
		int black = Color.BLACK;
		if (rgb.length != 3) {
			return black;
		}
		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] < 0 || 255 < rgb[i]) {
				return black;
			}
			if (skip != 0) {
				break;
			}
		}
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		int skip = skipFlag;
		super.onConfigurationChanged(newConfig);
		// Only phones in fullscreen react; a rotation reruns displayFullscreen so the view is
		// resized to the new display width and height.
		if (isTablet || !fullscreen) {
			return;
		}

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
		case Configuration.ORIENTATION_PORTRAIT:
			displayFullscreen();
			if (skip == 0) {
				return;
			}
			break;
		case Configuration.ORIENTATION_SQUARE:
		case Configuration.ORIENTATION_UNDEFINED:
			return;
		}
	}

	public void setParameters(Context ctx, boolean localParam, String pathParam, boolean autoFullscreenParam, int[] rgbParam) {
		context = ctx;
		local = localParam;
		path = pathParam;
		autoFullscreen = autoFullscreenParam;
		backgroundColor = initBackgroundColor(rgbParam);
	}

	/**
	 * Posted 1 ms later on the handler made in onCreateView, so the move runs on a later pass of
	 * the message queue after the caller's layout change; the controller is shown again after the
	 * caller hid it.
	 */
	private void setParentPosition(final int x, final int y) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View parent = (View) layout.getParent();
				parent.setX(x);
				parent.setY(y);
				controller.show();
			}
		}, 1);
	}

	/**
	 * Hides the status and navigation bars, sizes the frame's own layout params to the full
	 * display in pixels, applies that object to the parent and moves the parent to the top-left
	 * corner.
	 */
	private void displayFullscreen() {
		Activity activity = getActivity();
		if (!isTablet) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		FrameLayout.LayoutParams fullscreenLayout = (FrameLayout.LayoutParams) layout.getLayoutParams();
		fullscreenLayout.width = width;
		fullscreenLayout.height = height;
		fullscreenLayout.setMargins(0, 0, 0, 0);

		View parent = (View) layout.getParent();
		parent.setLayoutParams(fullscreenLayout);
		controller.hide();
		setParentPosition(0, 0);
	}

	private void displayInline() {
		int flags = View.SYSTEM_UI_FLAG_VISIBLE;

		Activity activity = getActivity();
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (!isTablet) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Restores the size and position captured by the first toggle.
		View parent = (View) layout.getParent();
		FrameLayout.LayoutParams parentLayout = (FrameLayout.LayoutParams) parent.getLayoutParams();
		parentLayout.width = (int) inlineWidth;
		parentLayout.height = (int) inlineHeight;
		parentLayout.setMargins(0, 0, 0, 0);
		controller.hide();
		setParentPosition((int) savedX, (int) savedY);
	}

	public void toggleFullscreen() {
		int skip = skipFlag;
		fullscreen = !fullscreen;
		// Reads the parent before any resize, so the saved values are the inline ones.
		if (firstTime) {
			View parent = (View) layout.getParent();
			savedX = parent.getX();
			savedY = parent.getY();
			inlineWidth = parent.getWidth();
			inlineHeight = parent.getHeight();
			firstTime = false;
		}

		if (fullscreen) {
			controller.showContractArrows();
			displayFullscreen();
			if (skip == 0) {
				return;
			}
		}

		controller.showExpandArrows();
		displayInline();
	}

	/**
	 * Does nothing when already in the requested mode; otherwise the toggle is queued on the
	 * handler's thread, and the Thread object is only used as a Runnable and never started.
	 */
	public void toggleFullscreen(boolean fullscreenParam) {
		if (fullscreen == fullscreenParam) {
			return;
		}

		handler.post(new Thread() {
			public void run() {
				toggleFullscreen();
			}
		});
	}

	/**
	 * Called from the video view's onDetachedFromWindow.
	 */
	public void cleanUp() {
		if (!isTablet) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void autoFullscreen() {
		final int waitMs = 10;
		// The short delay lets the frame be attached to a parent first, since toggleFullscreen
		// reads layout.getParent().
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleFullscreen();
			}
		}, waitMs);
	}

	public void restoreState() {
		if (videoView != null) {
			videoView.restoreState();
		}
	}
	
	public void saveState() {
		if (videoView != null) {
			videoView.saveState();
		}
	}

	public void discoverDeviceType() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// For example, 1080x1920 px at density 3.0 is 360x640 dp, a phone; 1600x2560 px at density
		// 2.0 is 800x1280 dp, a tablet.
		float widthDp = metrics.widthPixels / metrics.density;
		float heightDp = metrics.heightPixels / metrics.density;

		isTablet = (widthDp > 500 && heightDp > 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int skip = skipFlag;
		// The handler exists only from here on, so toggleFullscreen(boolean) before the view is
		// created throws NullPointerException.
		handler = new Handler();
		layout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams videoPlayerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layout.setBackgroundColor(backgroundColor);
		// A tap on the frame hides the controller when it is showing and shows it otherwise.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int skip = skipFlag;
				if (blockLayoutHandler) {
					blockLayoutHandler = false;
					if (skip == 0) {
						return;
					}
				}

				if (controller.isShowing()) {
					controller.hide();
					if (skip == 0) {
						return;
					}
				}

				controller.show();
			}
		});

		videoView = new FullscreenVideoView(context);
		videoView.setParameters(this);
		videoView.setLayoutParams(videoPlayerLayoutParams);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				blockLayoutHandler = true;
				// Returning false lets the video view still handle the touch.
				return false;
			}
		});

		if (local) {
			// For a local video, path is taken as a resource name in the app package and its id is
			// built into the video URI.
			int resID = getResources().getIdentifier(path, RESOURCE_STRINGS[0],
					getActivity().getPackageName());
			videoView.setVideoPath(RESOURCE_STRINGS[1] + getActivity().getPackageName() + "" + resID);
			if (skip != 0) {
				RTSPHeader.z = !RTSPHeader.z;
				videoView.setVideoPath(path);
			}
		} else {
			videoView.setVideoPath(path);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A 480 dpi screen gives an 80 px button.
		int buttonSize = metrics.densityDpi / 6;
		controller = new FullscreenMediaController(getActivity());
		controller.setParameters(context, this, buttonSize);
		
		controller.setMediaPlayer(videoView);
		videoView.setMediaController(controller);
		
		videoView.requestFocus();
		videoView.start();

		layout.addView(videoView);
		// Runs after controller.setParameters because the button needs the stored context and
		// size.
		controller.setAnchorView(videoView);
		
		// isTablet stays false until this runs, so the orientation calls above it treat the device
		// as a phone.
		discoverDeviceType();
		if (autoFullscreen) {
			autoFullscreen();
		}

		return layout;
	}
}
