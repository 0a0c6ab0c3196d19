package com.normetro.rtsp;

import android.util.Log;

import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.impl.RequestLine;
import com.normetro.rtsp.header.impl.StatusLine;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;
import com.normetro.rtsp.parser.HeaderParser;
import com.normetro.rtsp.parser.ParserFactory;
import com.normetro.rtsp.parser.RequestLineParser;
import com.normetro.rtsp.parser.StatusLineParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * MessageParser parses the RTSP protocol messages and returns the messages in
 * Message objects.
 */
public class MessageParser {
	// //////////////////////////////////////////////////////////////////////////
	// Member Variables
	// //////////////////////////////////////////////////////////////////////////
	/**	Indicates the number of characters that were contained in the parsed messages (if any) */
	private int m_bufferPosition;
	
	private static final String LOG_TAG;

	// //////////////////////////////////////////////////////////////////////////
	// Public Functions
	// //////////////////////////////////////////////////////////////////////////

	/* START AUTO STRING DECODE */
	private static final String[] decodedStrings;
	static {
char[] buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
LOG_TAG = new String(buf).intern();

String[] strings = new String[6];
buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[0] = new String(buf).intern();

buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[1] = new String(buf).intern();

buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[2] = new String(buf).intern();

buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[3] = new String(buf).intern();

buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[4] = new String(buf).intern();

buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?8:i%5==1?61:i%5==2?45:i%5==3?4:24));
}
strings[5] = new String(buf).intern();

decodedStrings = strings;
}

/* END AUTO STRING DECODE */
	/**
	 * Parses a message with headers, content-length specified, and content
	 * body.
	 * 
	 * @param stream
	 *            the message to parse.
	 * @return a Request or a Response object depending on whether the message
	 *         being parsed is a request or a response.
	 */
	public Message parse(String stream) throws ParseException {
		List<Message> messages = parseStream(stream);
		return (messages == null) ? null : messages.get(0);
	}

	/**
	 * Parses 0 or more messages, each with headers, content-length specified,
	 * and content body. If parseStream returns successfully, the parsed
	 * message(s) will be contained in the returned List, and getCharsConsumed
	 * can be called to discover the number of message characters that were 
	 * contained in the parsed message(s).
	 * 
	 * @param stream
	 *            the stream to parse
	 * @return a List containing Request or Response objects, depending on
	 *         whether each message being parsed is a request or a response.
	 */
	public List<Message> parseStream(String stream) throws ParseException {
		m_bufferPosition = 0;
		
		StringBuilder split = new StringBuilder(stream);
		List<Message> messages = new LinkedList<Message>();
		int consumed = 0;

		while (split.length() != 0) {
			while ((split.length() != 0) && (split.charAt(0) == '\r' || split.charAt(0) == '\n' || split.charAt(0) == ' ' || split.charAt(0) == '\t')) {
				/* throw away white spaces before the message */
				consumed++;
				split.deleteCharAt(0);
			}

			if (split.length() == 0) {
				/* everything is just whitespace */
				break;
			}
			
			/* try to isolate out the headers */
			int headerEnd = split.indexOf(decodedStrings[2]);
			if (headerEnd == -1) {
				/* could be headers haven't been fully received (maybe)*/
				break;
			}

			/* entire header is available so far */
			String header = split.substring(0, headerEnd + 2);
			int headerLength = headerEnd;
			String messageContent = null;

			// prepare the headers for parsing
			LinkedList<String> preparedHeader = prepareMessage(header);

			Message message = parseHeaders(preparedHeader);

			/* let's see if we have any message content */
			ContentLengthHeader contentLengthHeader = message.getContentLength();

			if (contentLengthHeader != null && contentLengthHeader.getContentLength() != 0) {
				/* we have content to look for; it begins right after the header terminator */
				if ((messageContent = this.getMessageBody(split, headerLength + 4, contentLengthHeader.getContentLength())) == null) {
					/*
					 * we've received the headers, but maybe we've not received
					 * the content?
					 */
					break;
				}

				message.setMessageContent(messageContent);
				headerLength += messageContent.length();
			}

			/* we successfully parsed a message */
			m_bufferPosition += consumed + 4 + headerLength;
			consumed = 0;

			/* add the message to our list */
			messages.add(message);

			/* update our split input buffer */
			split = new StringBuilder(split.subSequence(headerLength + 4, split.length()));
		}

		/* no complete message parsed */
		if (messages.size() == 0) {
			return null;
		}

		return messages;
	}

	public int getCharsConsumed() {
		return m_bufferPosition;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Private Functions
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the message body of the given length starting at startIndex, or
	 * null if the buffer doesn't contain the entire body yet.
	 * 
	 * @param requestBuffer the buffer holding the message
	 * @param startIndex where the message body begins
	 * @param length the length of the message body
	 * @return the message body, or null if it is empty or incomplete
	 */
	private String getMessageBody(StringBuilder requestBuffer, int startIndex, int length) throws ParseException {
		String messageBody = null;
		
		if (length < 0) {
			throw new ParseException("Invalid Content-Length: " + length, startIndex);
		}
		
		if (length != 0) {
			if (startIndex <= requestBuffer.length() && length <= requestBuffer.length() - startIndex) {
				messageBody = requestBuffer.substring(startIndex, startIndex + length);
			} else {
				Log.d(LOG_TAG, decodedStrings[4] + (startIndex + length) + decodedStrings[3] + requestBuffer.length());
			}
		}
		
		return messageBody;
	}
	
	/**
	 * parses ALL the headers
	 */
	private Message parseHeaders(LinkedList<String> headers) throws ParseException {
		Message message;
		String requestLine = headers.get(0);

		if (requestLine.startsWith(decodedStrings[1])) {
			/* Status Line means we're dealing with a response */
			message = new Response();
			StatusLine statusLine = new StatusLineParser(requestLine).parse();
			((Response) message).setStatusLine(statusLine);
		} else {
			message = new Request();
			/* Request-Line means we're dealing with a request */
			RequestLine request = new RequestLineParser(requestLine).parse();
			/* Parse the first line of the request */
			((Request) message).setRequestLine(request);
		}

		for (int i = 1; i < headers.size(); i++) {
			String header = headers.get(i);

			if (header == null || header.trim().equals(""))
				continue;

			/* Get the parser for the header */
			HeaderParser headerParser = null;

			try {
				headerParser = ParserFactory.createParser(header);
			} catch (ParseException ex) {
				Log.d(LOG_TAG, decodedStrings[0] + ex.getMessage());
				continue;
			}

			/* parse the header and add it to the headers */
			message.addHeader(headerParser.parse());
		}

		return message;
	}

	/**
	 * An RTSP header can be spread on several lines. prepareMessage will
	 * separate the message into separate header strings.
	 */
	private LinkedList<String> prepareMessage(String inMessage) throws ParseException {
		StringBuilder message = new StringBuilder(inMessage);

		/* take away leading white spaces */
		while ( (message.charAt(0) == '\r') || (message.charAt(0) == '\n') || (message.charAt(0) == ' ') || (message.charAt(0) == '\t') ){
			message.deleteCharAt(0);
		}

		/* prepare the message */
		LinkedList<String> preparedHeaders = new LinkedList<String>();
		int startPos = 0;
		final String delimiter = decodedStrings[5];

		while (startPos < message.length()) {
			/* find next line of text */
			int index = message.indexOf(delimiter, startPos);

			if (index == -1) {
				/* this means we've reached the end of the headers */
				index = message.length();
			}

			String header = message.substring(startPos, index + 2);
			startPos = index + 2;
			if (header.length() == 0)
				break;

			/* looking at an empty line */
			if (header.equals(delimiter))
				break;

			if ((header.charAt(0) == ' ') || (header.charAt(0) == '\t')) {
				/* continuation line - take away its leading whitespace and join it to the previous line */
				while ((header.charAt(0) == ' ') || (header.charAt(0) == '\t')) {
					header = header.substring(1, header.length());
				}
				if (preparedHeaders.size() != 0) {
					String previousHeader = preparedHeaders.remove(preparedHeaders.size() - 1);
					previousHeader = previousHeader.substring(0, previousHeader.length() - 2) + " " + header;
					header = previousHeader;
				}
			}
			preparedHeaders.add(header);
		}

		return preparedHeaders;
	}

}
