/*
 * Reads a host, and optionally a port, from a Lexer's input. parseHost takes one of two paths by
 * the first character: a bracketed run of hex digits, dots and colons, or dot-separated labels of
 * letters, digits and hyphens built by repeated domainLabel calls. parseHostPort calls parseHost,
 * then reads an optional colon and number into a HostPort. Error messages and the lexer name come
 * from hostStrings, which the static initializer fills before any constructor can run. The
 * do-while loops also stop when Parser.controlFlag is true.
 */
package com.normetro.http.parser;

import com.normetro.http.address.Host;
import com.normetro.http.address.HostPort;

import java.text.ParseException;

public class HostNameParser extends Parser
{
/**
 * Index 0 names the lexer to select; indexes 1 to 3 are the messages for a bad bracketed host, an
 * empty host and a bad port.
 */
private static final String[] hostStrings;
    /**
     * Shares a lexer that is already positioned in its input and switches it to the host lexer, so
     * the caller's lexer state changes.
     */
    public HostNameParser(Lexer lexer)
    {
        m_lexer = lexer;
        m_lexer.selectLexer(hostStrings[0]);
    }

    /**
     * Builds its own lexer over the given text, selected by the same name the other constructor
     * uses.
     */
    public HostNameParser(String buffer)
    {
        m_lexer = new Lexer(hostStrings[0], buffer);
    }

    /**
     * Consumes characters while they are letters, digits or hyphens and returns them, stopping
     * before the first other character or at end of input; it returns an empty string when the
     * first character is none of these and never throws on its own.
     */
    private String domainLabel()
        throws ParseException
    {
        StringBuilder builder = new StringBuilder();
        do
        {
            if(!m_lexer.hasMoreChars())
                break;
            char c = m_lexer.lookAhead(0);
            if(Lexer.isAlpha(c))
            {
                m_lexer.consume(1);
                builder.append(c);
            } else
            if(Lexer.isDigit(c))
            {
                m_lexer.consume(1);
                builder.append(c);
            } else
            if(c == '-')
            {
                m_lexer.consume(1);
                builder.append(c);
            } else
            {
                // The stopping character is left unconsumed so that parseHost can test it for a
                // dot.
                return builder.toString();
            }
        } while(!Parser.controlFlag);
        return builder.toString();
    }

    /**
     * Expects the lexer at '['. For "[::1]" it takes '[', ':', ':', '1', then ']' and returns
     * "[::1]" with both brackets.
     */
    private String ipv6Reference()
        throws ParseException
    {
        StringBuilder builder = new StringBuilder();
        do
        {
            if(!m_lexer.hasMoreChars())
                break;
            char c = m_lexer.lookAhead(0);
            if(Lexer.isHexDigit(c))
            {
                m_lexer.consume(1);
                builder.append(c);
            } else
            if(c == '.' || c == ':' || c == '[')
            {
                m_lexer.consume(1);
                builder.append(c);
            } else
            {
                // The closing bracket ends the reference; it is consumed and kept in the result.
                if(c == ']')
                {
                    m_lexer.consume(1);
                    builder.append(c);
                    return builder.toString();
                }
                // Any character outside hex digits, '.', ':', '[' and ']' is an error rather than
                // an end of the reference.
                throw createParseException(hostStrings[1]);
            }
        } while(!Parser.controlFlag);
        // Reached when input runs out, or controlFlag stops the loop, before a ']' is seen, so an
        // unclosed reference is an error.
        throw createParseException(hostStrings[1]);
    }

    public Host parseHost()
        throws ParseException
    {
        StringBuilder builder = new StringBuilder();
        if(m_lexer.lookAhead(0) == '[')
        {
            builder.append(ipv6Reference());
        } else
        {
            builder.append(domainLabel());
            boolean done;
            do
            {
                done = false;
                // The dot is consumed only when one is present; any other character or end of
                // input ends the name.
                if(m_lexer.hasMoreChars() && m_lexer.lookAhead(0) == '.')
                {
                    m_lexer.consume(1);
                } else
                {
                    done = true;
                    continue;
                }
                // The label is read before the dot is appended, so the dot and the following label
                // go into the builder together.
                String label = domainLabel();
                builder.append(".");
                builder.append(label);
            } while(!done && !Parser.controlFlag);
        }
        String hostName = builder.toString();
        // An empty result means neither path read any character, which is reported as an error
        // instead of building a Host.
        if(hostName.equals(""))
            throw createParseException(hostStrings[2]);
        else
            return new Host(hostName);
    }

    /**
     * Whitespace is allowed on both sides of the colon; without a colon the HostPort carries only
     * its host.
     */
    public HostPort parseHostPort()
        throws ParseException
    {
        Host host = parseHost();
        HostPort hostport = new HostPort();
        hostport.setHost(host);
        m_lexer.SPorHT();
        if(m_lexer.hasMoreChars() && m_lexer.lookAhead(0) == ':')
        {
            m_lexer.consume(1);
            m_lexer.SPorHT();
            try
            {
                // Integer.parseInt throws NumberFormatException when the digits overflow an int,
                // for example "99999999999", and that is turned into a ParseException with the
                // port message.
                hostport.setPort(Integer.parseInt(m_lexer.number()));
            }
            catch(NumberFormatException e)
            {
                throw createParseException(hostStrings[3]);
            }
        }
        return hostport;
    }

    // Each string is decoded by XOR with a five-value key cycle.
    static 
    {
        // The four entries are built into a local array and assigned to the final field only at
        // the end, so hostStrings is set once.
        String decoded[] = new String[4];

int length;
int decodeIndex;
char result;


    	char[] chars = "".toCharArray();
        length = chars.length;
        decodeIndex = 0;
        
        // Since decodeIndex is 0 here both tests equal length > 0; the guard keeps the do-while,
        // which would otherwise read chars[0] before any check, from running on zero-length input.
        if (length >= 1 || length > decodeIndex) {
            do {

            	result = chars[decodeIndex];
            	
            	// The key is chosen by position modulo 5, so index 5 uses the same key as index 0.
            	switch(decodeIndex % 5) {
	                case 0: result = (char)(result ^ 34); break;
	                case 1: result = (char)(result ^ 32); break;
	                case 2: result = (char)(result ^ 100); break;
	                case 3: result = (char)(result ^ 80); break;
	                default: result = (char)(result ^ 73); break;
	            }

            	chars[decodeIndex] = result;
                
                decodeIndex = decodeIndex + 1;

            } while(length > decodeIndex);
        }
		// Interning makes each entry the canonical String instance for its contents.
		decoded[0] = new String(chars).intern();

    	// Same steps and same keys as the first entry, for index 1; the next two blocks do
    	// likewise for indexes 2 and 3.
    	chars = "".toCharArray();
        length = chars.length;
        decodeIndex = 0;
        
        if (length >= 1 || length > decodeIndex) {
            do {

            	result = chars[decodeIndex];
            	
            	switch(decodeIndex % 5) {
	                case 0: result = (char)(result ^ 34); break;
	                case 1: result = (char)(result ^ 32); break;
	                case 2: result = (char)(result ^ 100); break;
	                case 3: result = (char)(result ^ 80); break;
	                default: result = (char)(result ^ 73); break;
	            }

            	chars[decodeIndex] = result;
                
                decodeIndex = decodeIndex + 1;

            } while(length > decodeIndex);
        }
		decoded[1] = new String(chars).intern();
        
        

    	chars = "".toCharArray();
        length = chars.length;
        decodeIndex = 0;
        
        if (length >= 1 || length > decodeIndex) {
            do {

            	result = chars[decodeIndex];
            	
            	switch(decodeIndex % 5) {
	                case 0: result = (char)(result ^ 34); break;
	                case 1: result = (char)(result ^ 32); break;
	                case 2: result = (char)(result ^ 100); break;
	                case 3: result = (char)(result ^ 80); break;
	                default: result = (char)(result ^ 73); break;
	            }

            	chars[decodeIndex] = result;
                
                decodeIndex = decodeIndex + 1;

            } while(length > decodeIndex);
        }
		decoded[2] = new String(chars).intern();
        
        

    	chars = "".toCharArray();
        length = chars.length;
        decodeIndex = 0;
        
        if (length >= 1 || length > decodeIndex) {
            do {

            	result = chars[decodeIndex];
            	
            	switch(decodeIndex % 5) {
	                case 0: result = (char)(result ^ 34); break;
	                case 1: result = (char)(result ^ 32); break;
	                case 2: result = (char)(result ^ 100); break;
	                case 3: result = (char)(result ^ 80); break;
	                default: result = (char)(result ^ 73); break;
	            }

            	chars[decodeIndex] = result;
                
                decodeIndex = decodeIndex + 1;

            } while(length > decodeIndex);
        }
		decoded[3] = new String(chars).intern();

        hostStrings = decoded;
    }
}
