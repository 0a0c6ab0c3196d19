package com.normetro.rtsp.header;

import java.text.ParseException;

/**
 * A header holding one option tag.
 */
public interface OptionTag extends Header {

	String getOptionTag();

	void setOptionTag(String optionTag) throws ParseException;
}
