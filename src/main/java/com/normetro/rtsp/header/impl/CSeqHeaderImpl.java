package com.normetro.rtsp.header.impl;

/**
 * The CSeq header: the sequence number a response repeats from its request.
 */
public class CSeqHeaderImpl extends RTSPHeader {

	public static final String NAME = "CSeq";

	private int m_sequenceNumber;

	public CSeqHeaderImpl(int sequenceNumber) {
		super(NAME);
		m_sequenceNumber = sequenceNumber;
	}

	protected String encodeBody() {
		return Integer.toString(m_sequenceNumber);
	}
}
