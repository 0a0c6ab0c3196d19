package com.normetro.rtsp;

/**
 * The states of a server session.
 */
public enum RtspState {
	IDLE, SETUP_AUDIO_COMPLETE, SETUP_VIDEO_COMPLETE, PLAYING, PAUSED
}
