package com.gallania.intelligentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		for (int i = 0; i < 250 && (js == null || !js.startsWith(prefix)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			js = shadowOf(webView).getLastEvaluatedJavascript();
		}
		return js;
	}

	@Test
	public void launchShowsThePageWithItsCallbacksAndTheInterface() throws Exception {
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(page != null);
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
	public void cameraCaptureWritesTheFileAndTellsThePage() throws Exception {
		File file = new File(activity.getCacheDir(), "picture.jpg");
		page.startCamera(file.getPath(), 640, 480, "");
		CameraLayout camera = (CameraLayout) layout.getChildAt(1);
		CameraLayout.CameraPreview preview = (CameraLayout.CameraPreview) camera.getChildAt(0);
		preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		camera.getChildAt(1).performClick();
		shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
		assertTrue(file.exists());
		assertEquals("onPictureTaken(" + JSONObject.quote(file.getPath()) + ")", waitForJs("onPictureTaken("));
		page.stopCamera();
		assertEquals(1, layout.getChildCount());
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
}
