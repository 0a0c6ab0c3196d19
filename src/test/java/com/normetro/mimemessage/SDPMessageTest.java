/*
 * Tests SDPMessage parsing and building. A parsed body exposes fields by type letter, a
 * session-level list, and media descriptions that start at each "m=" line. A message built field
 * by field must encode to the expected text and survive a parse-and-encode round trip. A blank
 * session name must be kept, and bodies missing required lines or holding malformed ones must be
 * refused.
 */
package com.normetro.mimemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.mimemessage.SDPMessage.MediaDescription;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.BandwidthField;
import com.normetro.mimemessage.sdp.fields.ConnectionField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.OriginField;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.sdp.fields.SessionNameField;
import com.normetro.mimemessage.sdp.fields.TimeField;
import com.normetro.mimemessage.sdp.fields.VersionField;

import java.text.ParseException;
import java.util.List;

import org.junit.Test;

public class SDPMessageTest {

	@Test
	public void parsesSessionAndTwoMediaDescriptions() throws ParseException {
		final String body = "v=0\r\no=- 7 8 IN IP4 127.0.0.1\r\ns=cam\r\ni=front door\r\nc=IN IP4 0.0.0.0\r\n"
				+ "b=AS:2000\r\nt=0 0\r\na=control:*\r\n"
				+ "m=video 0 RTP/AVP 96\nb=AS:1536\na=rtpmap:96 H264/90000\na=control:trackID=1\n"
				+ "m=audio 0 RTP/AVP 97 98\r\na=rtpmap:97 PCMU/8000\r\n";
		final SDPMessage sdp = (SDPMessage) MIMEMessage.parseMessage(body, "application", "sdp", null);

		// getGenericField looks fields up by their type letter and returns the matching typed
		// field class.
		assertTrue(sdp.getGenericField("o") instanceof OriginField);
		assertEquals("- 7 8 IN IP4 127.0.0.1", sdp.getGenericField("o").getValue());
		assertTrue(sdp.getGenericField("a") instanceof AttributeField);
		// Only the i= and b= lines appear in this list, in body order. The v, o, s, c, t and a
		// lines are reached through getGenericField.
		final List<SDPField> session = sdp.getSessionLevelFields();
		assertEquals(2, session.size());
		// The field encoding ends with CRLF.
		assertEquals("i=front door\r\n", session.get(0).encode());
		assertTrue(session.get(1) instanceof BandwidthField);

		final List<MediaDescription> media = sdp.getMediaDescriptions();
		assertEquals(2, media.size());
		// Each "m=" line starts a new MediaDescription, and its fields are looked up by letter
		// within that description.
		final SDPField video = media.get(0).getFields("m").get(0);
		assertTrue(video instanceof MediaDescriptionField);
		assertEquals("video 0 RTP/AVP 96", video.getValue());
		// The media-level bandwidth is returned here, not the session-level "AS:2000".
		assertEquals("AS:1536", media.get(0).getFields("b").get(0).getValue());
		assertEquals(2, media.get(0).getFields("a").size());
		assertEquals("audio 0 RTP/AVP 97 98", media.get(1).getFields("m").get(0).getValue());
		assertEquals("rtpmap:97 PCMU/8000", media.get(1).getFields("a").get(0).getValue());
	}

	@Test
	public void buildsDescribeBodyAndParsesItBack() throws ParseException {
		final SDPMessage sdp = new SDPMessage();
		sdp.addGenericField(new VersionField());
		final OriginField origin = new OriginField();
		origin.setSessionId(1234L);
		origin.setSessionVersion(1234L);
		// Only the ids and the address are set. The expected text shows "-" and "IN IP4" supplied
		// for the rest.
		origin.setAddress("127.0.0.1");
		sdp.addGenericField(origin);
		final SessionNameField name = new SessionNameField();
		name.setSessionName("cam");
		sdp.addGenericField(name);
		final ConnectionField connection = new ConnectionField();
		// An IPv6 literal is encoded as "IN IP6 ::1", so the address type follows the form of the
		// address.
		connection.setAddress("::1");
		sdp.addGenericField(connection);
		// A default TimeField encodes as "t=0 0".
		sdp.addGenericField(new TimeField());
		final AttributeField range = new AttributeField();
		range.setAttributeField("range:npt=0-");
		sdp.addGenericField(range);

		final MediaDescription video = new MediaDescription();
		final MediaDescriptionField m = new MediaDescriptionField();
		m.setMedia("video");
		// With only media, port and format set, the expected line shows "RTP/AVP" as the
		// transport.
		m.setPort(0);
		m.addFormat("96");
		video.addField(m);
		final BandwidthField b = new BandwidthField();
		// The bandwidth is encoded with the "AS:" modifier.
		b.setBandwidth(1536);
		video.addField(b);
		final AttributeField rtpmap = new AttributeField();
		rtpmap.setAttributeField("rtpmap:96 H264/90000");
		video.addField(rtpmap);
		sdp.addMediaDescription(video);

		// Session fields come out in the order they were added, followed by each media description
		// in order.
		final String expected = "v=0\r\no=- 1234 1234 IN IP4 127.0.0.1\r\ns=cam\r\nc=IN IP6 ::1\r\nt=0 0\r\n"
				+ "a=range:npt=0-\r\nm=video 0 RTP/AVP 96\r\nb=AS:1536\r\na=rtpmap:96 H264/90000\r\n";
		// Message.setContent takes the body through toString()
		assertEquals(expected, sdp.toString());
		// Parsing the expected text and encoding it again must give the same text back.
		assertEquals(expected, MIMEMessage.parseMessage(expected, "application", "sdp", null).encode());
	}

	@Test
	public void blankSessionNameEncodesBackUnchanged() throws ParseException {
		// "s= " holds only a space and must survive the round trip unchanged.
		final String body = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns= \r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n";
		assertEquals(body, MIMEMessage.parseMessage(body, "application", "sdp", null).encode());
	}

	@Test
	public void refusesMalformedBodies() {
		// The bodies are, in order: one with no t= line, one with no m= line, one with a short o=
		// line, and one with a line not in "x=value" form.
		final String[] bodies = {
				"v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=x\r\nm=video 0 RTP/AVP 96\r\n",
				"v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=x\r\nt=0 0\r\na=control:*\r\n",
				"v=0\r\no=- 1 IN IP4\r\ns=x\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n",
				"v=0\r\nno field here\r\ns=x\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n" };
		for (final String body : bodies) {
			try {
				MIMEMessage.parseMessage(body, "application", "sdp", null);
				fail("accepted: " + body);
			}
			catch (final ParseException expected) {
			}
		}
	}
}
