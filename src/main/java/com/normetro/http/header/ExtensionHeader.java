package com.normetro.http.header;

import java.text.ParseException;

/**
 * A header this implementation does not know: a name with a plain value.
 */
public interface ExtensionHeader extends Header {

    void setValue(String value) throws ParseException;
}
