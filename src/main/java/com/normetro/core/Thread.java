package com.normetro.core;

/**
 * Runs the sessions' receive loops, each on a daemon thread of its own named
 * after this one.
 */
public class Thread {

	private final String m_name;

	public Thread(String name) {
		m_name = name;
	}

	public void execute(Runnable loop) {
		java.lang.Thread thread = new java.lang.Thread(loop, m_name);
		thread.setDaemon(true);
		thread.start();
	}
}
