/*
 * Turns one "Name: value" header line into a header object. parse reads the name up to the colon,
 * skips the colon and the blanks after it, and then picks a branch by comparing the name without
 * regard to case. Content-Length reads digits. Content-Type and Accept read the type, then call
 * subType and parameters. Connection and unknown names keep the rest of the line, trimmed. Every
 * step reads from the one Lexer and moves its position forward, so the helpers only work in this
 * order.
 */
package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.ParametersHeader;
import com.normetro.http.header.impl.AcceptHeaderImpl;
import com.normetro.http.header.impl.ConnectionHeaderImpl;
import com.normetro.http.header.impl.ContentLengthHeaderImpl;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.header.impl.ExtensionHeaderImpl;
import com.normetro.http.util.NameValueList;

import java.text.ParseException;

/**
 * Parses one HTTP header line, "Name: value", into its header: Accept,
 * Connection, Content-Length and Content-Type into their own classes, any
 * other name into an extension header.
 */
public class HeaderParser extends Parser {

    public HeaderParser(Lexer lexer) {
        m_lexer = lexer;
    }

    public HeaderParser(String header) {
        m_lexer = new Lexer(null, header);
    }

    /**
     * Parses the given header line.
     */
    public static Header parseHTTPHeader(String header) throws ParseException {
        return new HeaderParser(header).parse();
    }

    public Header parse() throws ParseException {
        // getNextToken stops on the ':' without passing it, hence the consume(1). A line without
        // any ':' fails here with a ParseException.
        String name = m_lexer.getNextToken(':').trim();
        m_lexer.consume(1);
        m_lexer.SPorHT();
        // The check comes after the trim, so a name of only blanks, as in "  : x", is rejected
        // too.
        if (name.length() == 0)
            throw createParseException("missing header name");
        if (name.equalsIgnoreCase(ContentLengthHeaderImpl.NAME)) {
            ContentLengthHeaderImpl header = new ContentLengthHeaderImpl();
            try {
                // number() returns "" when no digit follows, and Integer.parseInt then throws
                // NumberFormatException, a subclass of IllegalArgumentException. An empty value,
                // or one too large for an int such as "99999999999", is therefore reported as a
                // bad content length.
                header.setContentLength(Integer.parseInt(m_lexer.number()));
            } catch (IllegalArgumentException e) {
                throw createParseException("bad content length");
            }
            // This branch only skips white space; unlike the media-type branches, it does not call
            // end().
            m_lexer.trailingWS();
            return header;
        } else if (name.equalsIgnoreCase(ContentTypeHeaderImpl.NAME)) {
            ContentTypeHeaderImpl header = new ContentTypeHeaderImpl();
            // subType skips blanks on both sides of the '/', so "text / html" is accepted as type
            // "text" and subtype "html".
            header.setContentType(m_lexer.match(ID).getTokenValue());
            header.setContentSubType(subType());
            parameters(header);
            return header;
        } else if (name.equalsIgnoreCase(AcceptHeaderImpl.NAME)) {
            AcceptHeaderImpl header = new AcceptHeaderImpl();
            header.setContentType(m_lexer.match(ID).getTokenValue());
            header.setContentSubType(subType());
            parameters(header);
            return header;
        } else if (name.equalsIgnoreCase(ConnectionHeaderImpl.NAME)) {
            // getLine returns the line with its CRLF, which trim removes.
            return new ConnectionHeaderImpl(m_lexer.getLine().trim());
        }
        ExtensionHeaderImpl header = new ExtensionHeaderImpl(name);
        header.setValue(m_lexer.getLine().trim());
        return header;
    }

    /**
     * Reads "/" subtype.
     */
    private String subType() throws ParseException {
        // Blanks are allowed around the '/'. match(SLASH) throws if the next character is anything
        // else, including the end of the buffer.
        m_lexer.SPorHT();
        m_lexer.match(SLASH);
        m_lexer.SPorHT();
        return m_lexer.match(ID).getTokenValue();
    }

    /**
     * Reads the ";name=value" parameters up to the end of the line.
     */
    protected void parameters(ParametersHeader header) throws ParseException {
        parameterList(header.getParameters());
        end();
    }

    /**
     * Reads the ";name=value" parameters that follow.
     */
    protected void parameterList(NameValueList parameters) throws ParseException {
        m_lexer.SPorHT();
        // lookAhead gives '\0' at the end of the buffer, which ends the loop when there are no
        // more parameters.
        while (m_lexer.lookAhead(0) == ';') {
            m_lexer.consume(1);
            m_lexer.SPorHT();
            nameValue('=', parameters, false);
            m_lexer.SPorHT();
        }
    }

    /**
     * Checks that nothing but white space is left.
     */
    protected void end() throws ParseException {
        m_lexer.trailingWS();
        // Any text left after the parameters, such as a stray word, makes the whole header fail.
        if (m_lexer.hasMoreChars())
            throw createParseException("unexpected text");
    }
}
