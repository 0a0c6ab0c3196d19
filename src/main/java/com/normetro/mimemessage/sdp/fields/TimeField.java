package com.normetro.mimemessage.sdp.fields;

/**
 * "t=start stop"; "t=0 0" is a session that is not bounded in time.
 */
public class TimeField extends SDPField {
	public TimeField() {
		super("t", "0 0");
	}
}
