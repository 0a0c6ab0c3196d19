package com.normetro.http.header;

/**
 * A media type: type "/" sub type.
 */
public interface MediaType {

    String getContentType();

    String getContentSubType();

    void setContentType(String type);

    void setContentSubType(String type);
}
