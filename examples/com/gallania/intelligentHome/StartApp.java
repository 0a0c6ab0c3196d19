/*
 * Starts the app's activity under Robolectric and finds its WebView and the Page object registered
 * as window.app. It then calls Page's methods directly, as the page's script would. After each
 * step printPage runs the main looper and prints each new script that the activity evaluated in
 * the WebView. The steps run in order: image views, a camera capture, an upload, and a video whose
 * frame size is printed after it is maximised and minimised.
 */
package com.gallania.intelligentHome;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gallania.intelligentHome.stub.CameraStandIn;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the camera stand-in running, drives the page's interface
 * (window.app) as the page would and prints what the page receives.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private WebView webView;
	/**
	 * Kept across printPage calls, so a script that was already printed is not printed again.
	 */
	private String lastJs;

	/**
	 * Runs waitMs/20 steps. Each step advances the main looper by 20 ms, which runs work posted to
	 * it such as QueueJavascript's runOnUiThread blocks, prints the latest script if it changed,
	 * and sleeps 20 ms so other threads can run. For example, printPage(200) makes 10 steps, and a
	 * waitMs below 20 makes none.
	 */
	private void printPage(int waitMs) throws InterruptedException {
		for (int i = 0; i < waitMs / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			String js = shadowOf(webView).getLastEvaluatedJavascript();
			if (js != null && !js.equals(lastJs)) {
				System.out.println("page <- " + js);
				lastJs = js;
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void start() throws Exception {
		try (CameraStandIn camera = new CameraStandIn()) {
			System.out.println("camera stand-in: " + camera.url());
			// The result is assigned to wrapper, so SplashScreenActivity is a wrapper; setup()
			// takes it through creation, start and resume.
			wrapper activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			// The content view's first child is the FrameLayout set in onCreate, and that layout's
			// first child is the WebView.
			ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			webView = (WebView) layout.getChildAt(0);
			System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
			wrapper.Page page = (wrapper.Page) shadowOf(webView).getJavascriptInterface("app");

			System.out.println("app.showImageView(1, '{}')");
			page.showImageView(1, "{}");
			printPage(200);

			// ImageViewPlugin's parameter names are hidden (empty), so the one key "" gives url, auth and path
			String params = new JSONObject().put("", camera.url()).toString();
			System.out.println("app.showImageView(2, '" + params + "')");
			page.showImageView(2, params);
			printPage(1500);
			// Id 2 had no earlier view, so showImageView added its view at the end of the layout.
			ImageView image = (ImageView) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0);
			System.out.println("image view 2 shows: " + (image.getDrawable() instanceof BitmapDrawable
				? "a " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight() + " frame" : "nothing"));
			page.closeImageView(2);
			page.closeImageView(1);

			File picture = new File(activity.getCacheDir(), "picture.jpg");
			System.out.println("app.startCamera('" + picture + "', 640, 480, '') and a press on its capture button");
			page.startCamera(picture.getPath(), 640, 480, "");
			// startCamera added the CameraLayout last; the surface size and the click on its
			// second child take the place of what a device would do.
			CameraLayout cameraLayout = (CameraLayout) layout.getChildAt(layout.getChildCount() - 1);
			CameraLayout.CameraPreview preview = (CameraLayout.CameraPreview) cameraLayout.getChildAt(0);
			preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
			cameraLayout.getChildAt(1).performClick();
			// Fires the autofocus callback that was set on the preview's camera and reports
			// success.
			shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
			printPage(200);
			page.stopCamera();

			System.out.println("app.upload(...), app.uploadPart('text', ...), app.uploadSend()");
			// upload must come first, because uploadPart and uploadSend use the SendFile object it
			// creates.
			page.upload(camera.url());
			page.uploadPart("text", "Content-Disposition: form-data; name=\"note\"", "hello");
			page.uploadSend();
			printPage(1000);

			System.out.println("app.createVideo('v', false, 'rtsp://127.0.0.1:8554/camera', false, 10, 20, 30), app.showVideo('v', 0, 100, 320, 240)");
			page.createVideo("v", false, "rtsp://127.0.0.1:8554/camera", false, 10, 20, 30);
			page.showVideo("v", 0, 100, 320, 240);
			printPage(100);
			ViewGroup frame = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
			System.out.println("video v: background #" + Integer.toHexString(((ColorDrawable) frame.getChildAt(0).getBackground()).getColor()) + ", " + frame.getLayoutParams().width + "x" + frame.getLayoutParams().height);
			page.maximiseVideo("v");
			printPage(100);
			System.out.println("app.maximiseVideo('v'): " + frame.getLayoutParams().width + "x" + frame.getLayoutParams().height);
			page.minimiseVideo("v");
			printPage(100);
			System.out.println("app.minimiseVideo('v'): " + frame.getLayoutParams().width + "x" + frame.getLayoutParams().height);
		}
	}
}
