/*
 * Robolectric tests of the video calls on the page's JavaScript interface: create, show, maximise,
 * minimise, and pause and resume. Each test launches the splash activity, takes the WebView's
 * "app" interface and calls it directly. It then idles the main looper so posted view changes run
 * before the layout is checked.
 */
package com.dranorix.nativeplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gallania.intelligentHome.SplashScreenActivity;
import com.gallania.intelligentHome.wrapper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoPlayerTest {
	private static final String URL = "rtsp://127.0.0.1:8554/camera";
	private ActivityController<SplashScreenActivity> controller;
	private ViewGroup layout;
	private wrapper.Page page;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// The content view's first child is the activity layout. Its first child is the WebView,
		// and each shown video is appended after it as a frame.
		layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		page = (wrapper.Page) shadowOf((WebView) layout.getChildAt(0)).getJavascriptInterface("app");
	}

	/** The video's frame in the activity's layout; its child is the fragment's layout holding the video view. */
	private ViewGroup show(String id, int r, int g, int b) {
		page.createVideo(id, false, URL, false, r, g, b);
		page.showVideo(id, 0, 100, 320, 240);
		// Without idling, the frame would not be added yet and the last child would be the wrong
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
	}

	private static FullscreenVideoView video(ViewGroup frame) {
		return (FullscreenVideoView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void createdVideoShowsItsPathOnItsBackgroundOrBlack() {
		ViewGroup frame = show("a", 10, 20, 30);
		assertEquals(URL, shadowOf(video(frame)).getVideoPath());
		assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) frame.getChildAt(0).getBackground()).getColor());
		// A red value of 300 is out of range, so the background falls back to black.
		frame = show("b", 300, 0, 0);
		assertEquals(Color.BLACK, ((ColorDrawable) frame.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void repeatedShowBeforeTheUiTurnsAddsOneFrame() {
		page.createVideo("a", false, URL, false, 0, 0, 0);
		int children = layout.getChildCount();
		page.showVideo("a", 0, 100, 320, 240);
		page.showVideo("a", 0, 100, 320, 240);
		shadowOf(Looper.getMainLooper()).idle();
		// Two shows queued before the looper runs must add only one frame.
		assertEquals(children + 1, layout.getChildCount());
	}

	@Test
	public void maximiseThenMinimiseTogglesFullscreen() {
		ViewGroup frame = show("a", 0, 0, 0);
		page.maximiseVideo("a");
		// idleFor also runs tasks posted with a delay of up to 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		WindowManager.LayoutParams window = controller.get().getWindow().getAttributes();
		assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertNotEquals(240, frame.getLayoutParams().height);
		page.minimiseVideo("a");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Minimising must restore the height of 240 and the y of 100 that were given to showVideo.
		assertEquals(240, frame.getLayoutParams().height);
		assertEquals(100f, frame.getY(), 0f);
	}

	@Test
	public void pauseThenResumeRestoresThePositionAndPassesOverVideosNotShown() {
		// This created but unshown video checks that pause and resume pass over it.
		page.createVideo("hidden", false, URL, false, 0, 0, 0);
		FullscreenVideoView video = video(show("a", 0, 0, 0));
		video.seekTo(1500);
		controller.pause();
		// Seeking to 0 after pausing shows that resume sets the video back to the 1500 saved at
		// pause.
		video.seekTo(0);
		controller.resume();
		assertEquals(1500, video.getCurrentPosition());
	}
}
