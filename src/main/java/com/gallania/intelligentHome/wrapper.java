/*
 * onCreate places a WebView in a FrameLayout, registers a Page object as window.app and loads the
 * page. Calls from the page arrive on Page, which posts its view work with runOnUiThread. Image
 * views are kept by int id in mViewPlugins; the camera layout and the upload are single shared
 * objects, and video goes to one NativeVideoPlayer. Results return to the page as scripts passed
 * to QueueJavascript, which call the page's global on... functions. Lifecycle callbacks are passed
 * on to the registered listeners.
 */
package com.gallania.intelligentHome;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dranorix.nativeplugins.NativeVideoPlayer;
import com.dranorix.plugin.Plugin;
import com.dranorix.plugin.PluginHolder;
import com.dranorix.plugin.ViewPlugin;
import com.dranorix.plugin.ViewPluginCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main activity: shows the page www/index.html in a WebView and runs the native plug-ins
 * that the page drives through its JavaScript interface window.app (see Page).
 */
public class wrapper extends Activity implements PluginHolder
{
	public static boolean altMode;
	public static boolean branchFlag;

	private FrameLayout mLayout;
	private WebView mWebView;
	private final ImageViewPlugin mImageViewPlugin = new ImageViewPlugin();
	/**
	 * Holds the current image view for each page id; showImageView replaces or updates the entry
	 * and closeImageView removes it.
	 */
	private final SparseArray<ViewPlugin> mViewPlugins = new SparseArray<ViewPlugin>();
	private CameraLayout mCameraLayout;
	/**
	 * The single current upload; upload() replaces it. The other upload calls need it to be set,
	 * or they throw NullPointerException.
	 */
	private SendFile mUpload;
	private NativeVideoPlayer mVideoPlayer;
	private final List<Plugin.LifeCycleListener> mLifeCycleListeners = new ArrayList<Plugin.LifeCycleListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLayout = new FrameLayout(this);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Registered before loadUrl, because an injected object only becomes visible to the page
		// from its next load.
		mWebView.addJavascriptInterface(new Page(), "app");
		mWebView.loadUrl("file:///android_asset/www/index.html");
		// The WebView is child 0; views added later stack above it.
		mLayout.addView(mWebView);
		setContentView(mLayout);
		mVideoPlayer = new NativeVideoPlayer();
		mVideoPlayer.Init(this, this);
		mLifeCycleListeners.add(mVideoPlayer);
	}

	@Override
	public void QueueJavascript(final String frag)
	{
		// evaluateJavascript must run on the UI thread, and callers may be on other threads, so
		// the script is posted.
		runOnUiThread(() -> mWebView.evaluateJavascript(frag, null));
	}

	public void onSendProgress(int sent, int total)
	{
		QueueJavascript("onSendProgress(" + sent + "," + total + ")");
	}

	/**
	 * Example: ok true, code 200, type text/plain, response ok and headers
	 * {Content-Type=[text/plain]} give
	 * onSendCompleted(true,200,"text/plain","ok",{"Content-Type":["text/plain"]}). A null key,
	 * which HttpURLConnection uses for the status line, is skipped.
	 */
	public void onSendCompleted(boolean ok, int code, String contentType, String response, Map<String, List<String>> headers)
	{
		JSONObject h = new JSONObject();
		if (headers != null)
			for (Map.Entry<String, List<String>> e : headers.entrySet())
				if (e.getKey() != null)
					try { h.put(e.getKey(), new JSONArray(e.getValue())); } catch (JSONException x) { }
		QueueJavascript("onSendCompleted(" + ok + "," + code + "," + JSONObject.quote(contentType) + ","
			+ JSONObject.quote(response) + "," + h + ")");
	}

	private ViewPluginCallback viewCallback(final int id)
	{
		return new ViewPluginCallback()
		{
			@Override
			public int getId() { return id; }

			@Override
			public void QueueJSCallback(boolean ok, int noargs, Object... args)
			{
				// Example: id 2, ok false, noargs 1 and args {"bad"} give
				// onViewCallback(2,false,1,["bad"]).
				QueueJavascript("onViewCallback(" + id + "," + ok + "," + noargs + "," + new JSONArray(Arrays.asList(args)) + ")");
			}
		};
	}

	/** What the page calls, as window.app.NAME(...); results come back through the page's on... functions. */
	public class Page
	{
		/** Shows (or updates) the camera image view under id; params is ImageViewPlugin's JSON. */
		@JavascriptInterface
		public void showImageView(final int id, final String params)
		{
			// JavaScript interface calls arrive on a WebView background thread, so the view
			// changes run on the UI thread.
			runOnUiThread(() -> {
				ViewPlugin old = mViewPlugins.get(id);
				ViewPlugin view;
				try
				{
					// The old view is passed in so the plugin may update it. If the plugin returns
					// the same object, the layout is left as it is; otherwise the old view is
					// closed and replaced. Params that are not JSON are reported as
					// onViewCallback(id,false,1,[message]), and the old view stays.
					view = mImageViewPlugin.create(wrapper.this, getResources().getDisplayMetrics().densityDpi,
						viewCallback(id), old, new JSONObject(params));
				}
				catch (JSONException e)
				{
					viewCallback(id).QueueJSCallback(false, 1, e.toString());
					return;
				}
				if (view != old)
				{
					if (old != null)
					{
						old.close();
						mLayout.removeView(old.getView());
					}
					mLayout.addView(view.getView());
				}
				mViewPlugins.put(id, view);
			});
		}

		@JavascriptInterface
		public void closeImageView(final int id)
		{
			runOnUiThread(() -> {
				ViewPlugin view = mViewPlugins.get(id);
				if (view != null)
				{
					// An unknown id does nothing.
					mViewPlugins.remove(id);
					view.close();
					mLayout.removeView(view.getView());
				}
			});
		}

		/** Shows the camera preview; its capture button saves a JPEG to fileName and calls onPictureTaken. */
		@JavascriptInterface
		public void startCamera(final String fileName, final int x, final int y, final String overlay)
		{
			runOnUiThread(() -> {
				// One CameraLayout serves repeated startCamera calls until stopCamera drops it.
				if (mCameraLayout == null)
				{
					mCameraLayout = new CameraLayout(wrapper.this);
					mLayout.addView(mCameraLayout);
				}
				mCameraLayout.StartPreview(fileName, x, y, overlay,
					filename -> QueueJavascript("onPictureTaken(" + JSONObject.quote(filename) + ")"));
			});
		}

		@JavascriptInterface
		public void stopCamera()
		{
			runOnUiThread(() -> {
				if (mCameraLayout != null)
				{
					mCameraLayout.StopPreview();
					mLayout.removeView(mCameraLayout);
					// Cleared so that the next startCamera builds and adds a new layout.
					mCameraLayout = null;
				}
			});
		}

		/** Starts an upload to url: uploadHeader and uploadPart add to it, uploadSend or uploadRaw sends it. */
		@JavascriptInterface
		public void upload(String url)
		{
			// Runs on the bridge thread, not posted, and drops any earlier upload object.
			mUpload = new SendFile(wrapper.this, url);
		}

		@JavascriptInterface
		public void uploadHeader(String name, String value)
		{
			mUpload.setHeader(name, value);
		}

		/** type: text, file, asset or base64; headers: the part's header lines. */
		@JavascriptInterface
		public void uploadPart(String type, String headers, String value)
		{
			// Any other type is ignored.
			switch (type)
			{
			case "text": mUpload.addText(headers, value); break;
			case "file": mUpload.addFile(headers, value); break;
			case "asset": mUpload.addAsset(headers, value); break;
			case "base64": mUpload.addBase64(headers, value); break;
			}
		}

		@JavascriptInterface
		public void uploadSend()
		{
			mUpload.send();
		}

		@JavascriptInterface
		public void uploadRaw(String method, String contentType, String text)
		{
			mUpload.sendRaw(method, contentType, text);
		}

		/** Creates (or updates) the video under id; r, g, b: its background (black when out of 0-255). */
		@JavascriptInterface
		public void createVideo(final String id, final boolean local, final String path, final boolean autoFullscreen,
			final int r, final int g, final int b)
		{
			runOnUiThread(() -> mVideoPlayer.create(id, local, path, autoFullscreen, new int[] {r, g, b}));
		}

		/** Shows the video under id at x, y, width x height pixels. */
		@JavascriptInterface
		public void showVideo(final String id, final int x, final int y, final int width, final int height)
		{
			runOnUiThread(() -> {
				Fragment fragment = mVideoPlayer.getView(id);
				// A fragment that is already added is left as it is, so a second showVideo neither
				// moves nor resizes it; an unknown id does nothing. Example: showVideo("v", 0,
				// 100, 320, 240) places a 320x240 frame at x 0, y 100.
				if (fragment != null && !fragment.isAdded())
				{
					FrameLayout frame = new FrameLayout(wrapper.this);
					frame.setId(View.generateViewId());
					frame.setX(x);
					frame.setY(y);
					mLayout.addView(frame, new FrameLayout.LayoutParams(width, height));
					getFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
					// commit is asynchronous, so this runs the add now and the fragment's view
					// exists when the call returns.
					getFragmentManager().executePendingTransactions();
				}
			});
		}

		@JavascriptInterface
		public void minimiseVideo(final String id)
		{
			runOnUiThread(() -> mVideoPlayer.minimise(id));
		}

		@JavascriptInterface
		public void maximiseVideo(final String id)
		{
			runOnUiThread(() -> mVideoPlayer.maximise(id));
		}
	}

	/**
	 * Each lifecycle callback calls super first, then the listeners in the order they were added.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		for (Plugin.LifeCycleListener l : mLifeCycleListeners) l.onConfigurationChanged(newConfig);
	}
}
