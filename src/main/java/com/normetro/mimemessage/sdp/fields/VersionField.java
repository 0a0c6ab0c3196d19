package com.normetro.mimemessage.sdp.fields;

/**
 * "v=0", the protocol version.
 */
public class VersionField extends SDPField {
	public VersionField() {
		super("v", "0");
	}
}
