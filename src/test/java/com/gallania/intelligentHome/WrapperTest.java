/*
 * Robolectric tests of the main activity's page interface, launched through the splash activity:
 * the page load and its JavaScript callbacks, the image view, camera capture and upload. Tests
 * call the "app" interface directly and read back the JavaScript the activity evaluates through
 * the WebView shadow. They wait with waitForJs because results arrive from other threads. Layout
 * child 0 is the WebView, and a view opened by a call is child 1.
 */
package com.gallania.intelligentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
	private wrapper activity;
	private ViewGroup layout;
	private WebView webView;
	private wrapper.Page page;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		webView = (WebView) layout.getChildAt(0);
		page = (wrapper.Page) shadowOf(webView).getJavascriptInterface("app");
	}

	private String waitForJs(String prefix) throws InterruptedException {
		String js = null;
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper each time so posted
		// evaluations run. It returns the last script seen even if that script never matched.
		for (int i = 0; i < 250 && (js == null || !js.startsWith(prefix)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			js = shadowOf(webView).getLastEvaluatedJavascript();
		}
		return js;
	}

	/** The camera preview that startCamera shows, its surface ready. */
	private CameraLayout.CameraPreview startCamera(String fileName) {
		page.startCamera(fileName, 640, 480, "");
		CameraLayout.CameraPreview preview = (CameraLayout.CameraPreview) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		// surfaceChanged is called by hand so the preview starts as if its surface were ready.
		preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
		return preview;
	}

	@Test
	public void launchShowsThePageWithItsCallbacksAndTheInterface() throws Exception {
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(page != null);
		// The page must define each callback the activity evaluates, as "function name(" in its
		// asset.
		try (InputStream in = activity.getAssets().open("www/index.html")) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String f : new String[] {"onViewCallback", "onPictureTaken", "onSendProgress", "onSendCompleted"})
				assertTrue(f, html.contains("function " + f + "("));
		}
	}

	@Test
	public void imageViewWithoutItsParametersReportsFailureToThePage() throws Exception {
		// ImageViewPlugin's parameter names are hidden (empty) literals: "{}" lacks them
		page.showImageView(3, "{}");
		assertEquals("onViewCallback(3,false,2,[\"\"])", waitForJs("onViewCallback("));
	}

	@Test
	public void imageViewLaysItsImageOutInItsOwnCoordinates() {
		page.showImageView(4, "{}");
		ViewGroup view = (ViewGroup) layout.getChildAt(1);
		// Laid out at 100,50 with size 320x240, the image must sit at 0,0 relative to its parent
		// and keep the same size.
		view.layout(100, 50, 420, 290);
		View image = view.getChildAt(0);
		assertEquals("0,0 320x240", image.getLeft() + "," + image.getTop() + " " + image.getWidth() + "x" + image.getHeight());
	}

	@Test
	public void cameraCaptureWritesTheFileAndTellsThePage() throws Exception {
		// a camera that can also take raw YUY2 pictures
		Camera.open().getParameters().set("picture-format-values", "yuv422i-yuyv,jpeg");
		File file = new File(activity.getCacheDir(), "picture.jpg");
		CameraLayout.CameraPreview preview = startCamera(file.getPath());
		// Even with the raw format listed first, the preview must choose JPEG.
		assertEquals(ImageFormat.JPEG, preview.mCamera.getParameters().getPictureFormat());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		((ViewGroup) layout.getChildAt(1)).getChildAt(1).performClick();
		// Firing the autofocus callback with success is what takes the picture, so the file must
		// exist right after.
		shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
		assertTrue(file.exists());
		assertEquals("onPictureTaken(" + JSONObject.quote(file.getPath()) + ")", waitForJs("onPictureTaken("));
		// Stopping the camera removes its view, leaving only the WebView.
		page.stopCamera();
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void secondTapBeforeFocusStartsNoSecondCaptureAndAFailedSaveIsReported() throws Exception {
		// The missing directory makes saving fail, and that failure must reach the page as
		// onPictureTaken with an empty path.
		CameraLayout.CameraPreview preview = startCamera(new File(activity.getCacheDir(), "missing/picture.jpg").getPath());
		View button = ((ViewGroup) layout.getChildAt(1)).getChildAt(1);
		button.performClick();
		// The shadow's stored autofocus callback is read by reflection. A second tap must leave
		// the same callback in place, so no second focus began.
		Object focusing = ReflectionHelpers.getField(shadowOf(preview.mCamera), "autoFocusCallback");
		button.performClick();
		assertSame(focusing, ReflectionHelpers.getField(shadowOf(preview.mCamera), "autoFocusCallback"));
		shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
		assertEquals("onPictureTaken(\"\")", waitForJs("onPictureTaken("));
	}

	@Test
	public void uploadReportsItsCompletionToThePage() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			page.upload("http://127.0.0.1:" + server.getLocalPort() + "/upload");
			page.uploadPart("text", "Content-Disposition: form-data; name=\"note\"", "hello");
			page.uploadSend();
			// SendFile's method name is a hidden (empty) literal: the connection refuses it before sending
			String js = waitForJs("onSendCompleted(");
			assertTrue(js, js.startsWith("onSendCompleted(false,0,\"\",\"java.net.ProtocolException"));
		}
	}

	@Test
	public void uploadErrorStatusReachesThePageWithItsCode() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Answers one request with a 404 and an empty body, after reading up to 1 KB of the
			// request.
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[1024]);
					s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/upload";
			// readResponse is called directly on a fresh connection, so the 404 path is tested
			// without going through the upload calls.
			new SendFile(activity, url).readResponse((HttpURLConnection) new URL(url).openConnection());
			String js = waitForJs("onSendCompleted(");
			assertTrue(js, js.startsWith("onSendCompleted(false,404,"));
		}
	}
}
