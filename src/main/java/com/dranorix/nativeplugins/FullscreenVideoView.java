/*
 * VideoView that records its playback position and playing state in saveState and reapplies them
 * in restoreState, and tells its fragment to clean up when it leaves the window. setParameters
 * must be called before it is detached.
 */
package com.dranorix.nativeplugins;

import android.content.Context;
import android.widget.VideoView;

public class FullscreenVideoView extends VideoView {
	private VideoFragment videoFragment;
	private int savedPosition;
	private boolean savedPlaying;
	
	public FullscreenVideoView(Context context) {
		super(context);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Lets the fragment reset the activity orientation once the video is gone.
		videoFragment.cleanUp();
	}
	
	public void restoreState() {
		// Seeks back to the saved position, and restarts playback only if it was playing at save
		// time.
		seekTo(savedPosition);
		if(savedPlaying){
			start();
		}
	}
	
	public void saveState(){
		savedPosition = getCurrentPosition();
		savedPlaying = isPlaying();
	}
	
	public void setParameters(VideoFragment videoFragmentParam) {
		videoFragment = videoFragmentParam;
	}
}
