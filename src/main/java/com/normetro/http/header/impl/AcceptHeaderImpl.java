package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;

/**
 * The Accept header: a media range "type/subtype;name=value...", in the form of Content-Type.
 */
public class AcceptHeaderImpl extends ContentTypeHeaderImpl implements AcceptHeader {

    public AcceptHeaderImpl() {
        super(NAME);
    }

    public static final String NAME = "Accept";
}
