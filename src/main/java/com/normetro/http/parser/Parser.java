/*
 * Base class for the parsers: it holds the Lexer that subclasses read from, builds ParseExceptions
 * that carry the whole input and the current position, and offers shared steps for name-value
 * parameters, an HTTP version and a method token. Expected strings and error messages come from
 * parserStrings, filled by the static initializer. The public static controlFlag is shared by
 * every parser and is read by the parsing loops of its subclasses, such as HostNameParser.
 */
package com.normetro.http.parser;

import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;

public class Parser
implements TokenTypes
{
/**
 * Set by each subclass constructor; every method here reads it, so it must be assigned before any
 * of them is called.
 */
protected Lexer m_lexer;
/**
 * Index 1 is the expected protocol name, 3 and 5 the accepted version tokens, and 2 the value
 * parseHTTPVersion returns; 0, 4 and 6 are error messages.
 */
private static final String[] parserStrings;

    public Parser()
    {
    }

    /**
     * The message is the full lexer buffer, a newline, then the given text; the error offset is
     * the lexer's current position.
     */
    protected ParseException createParseException(String message)
    {
		return new ParseException(m_lexer.getBuffer() + "\n" + message, m_lexer.getPosition());
    }

    /**
     * Reads one parameter and stores it in nameValues. With '=' as terminator, "ttl=5" stores ttl
     * with "5", "lr" stores lr with null, and a quoted value is stored as a QuotedObject. The name
     * is matched outside the try, so a missing name still throws to the caller.
     */
    protected void nameValue(char terminator, NameValueList nameValues, boolean safe)
        throws ParseException
    {
        Token name = m_lexer.match(ID);
        m_lexer.SPorHT();
        try
        {
            // Without the terminator the name is stored with a null value and nothing after it is
            // consumed.
            if(m_lexer.lookAhead(0) != terminator)
            {
                nameValues.setValue(name.m_tokenValue, null);
                return;
            }
            // The terminator and any following whitespace are consumed before the value is
            // examined.
            m_lexer.consume(1);
            m_lexer.SPorHT();
            if(m_lexer.lookAhead(0) == '"')
            {
                nameValues.setValue(name.m_tokenValue, new QuotedObject(m_lexer.quotedString()));
                return;
            }
            // The safe flag chooses which token type may form an unquoted value, SAFE or ID.
            if(safe)
            {
                Token value = m_lexer.match(SAFE);
                nameValues.setValue(name.m_tokenValue, value.m_tokenValue);
                return;
            } else
            {
                Token value = m_lexer.match(ID);
                nameValues.setValue(name.m_tokenValue, value.m_tokenValue);
                return;
            }
        }
        catch(ParseException e)
        {
            // A failure while reading the value is not passed on; the name is still recorded, with
            // a null value, and parsing carries on from wherever the lexer stopped.
            nameValues.setValue(name.m_tokenValue, null);
        }
    }

    /**
     * Matches protocol name, slash and version token in that order. Either accepted version token
     * gives the same return value, parserStrings[2], so callers cannot tell which one was read.
     */
    protected String parseHTTPVersion()
        throws ParseException
    {
        String protocol = m_lexer.match(PROTOCOL_NAME).getTokenValue();
        if(!protocol.equals(parserStrings[1]))
            throw createParseException(parserStrings[0]);
        m_lexer.match(SLASH);
        String version = m_lexer.match(ID).getTokenValue();
        if(!version.equals(parserStrings[3]) && !version.equals(parserStrings[5]))
            throw createParseException(parserStrings[4]);
        return parserStrings[2];
    }

    protected String parseMethod()
        throws ParseException
    {
        // The token is consumed only when its type is one of the three accepted ones; otherwise a
        // ParseException is thrown instead of consuming it.
        Token token = m_lexer.peekNextToken();
        if(token.getTokenType() == METHOD_KEYWORD || token.getTokenType() == METHOD_KEYWORD_2 || token.getTokenType() == ID)
        {
            m_lexer.consume();
            return token.getTokenValue();
        } else
        {
            throw createParseException(parserStrings[6]);
        }
    }

    // Each string is decoded by XOR with a five-value key cycle.
    static 
    {
        // Seven entries are built into a local array and the final field is assigned once, after
        // all are filled.
        String decoded[] = new String[7];


int length;
int decodeIndex;
char result;



  	char[] chars = "".toCharArray();
    length = chars.length;
    decodeIndex = 0;
    
    // The guard equals length > 0 and keeps the do-while from reading chars[0] on zero-length
    // input.
    if (length >= 1 || length > decodeIndex) {
        do {

        	result = chars[decodeIndex];
        	
	        // These five keys differ from HostNameParser's, and each of the seven blocks below
	        // uses the same five in the same positional cycle.
	        switch(decodeIndex % 5) {
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
	        }

        	chars[decodeIndex] = result;
            
            decodeIndex = decodeIndex + 1;

        } while(length > decodeIndex);
    }
	decoded[0] = new String(chars).intern();
	
    chars = "".toCharArray();
    length = chars.length;
    decodeIndex = 0;
    
    if (length >= 1 || length > decodeIndex) {
        do {

        	result = chars[decodeIndex];
        	
	        switch(decodeIndex % 5) {
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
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
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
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
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
	        }

        	chars[decodeIndex] = result;
            
            decodeIndex = decodeIndex + 1;

        } while(length > decodeIndex);
    }
	decoded[3] = new String(chars).intern();
    
    

  	chars = "".toCharArray();
    length = chars.length;
    decodeIndex = 0;
    
    if (length >= 1 || length > decodeIndex) {
        do {

        	result = chars[decodeIndex];
        	
	        switch(decodeIndex % 5) {
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
	        }

        	chars[decodeIndex] = result;
            
            decodeIndex = decodeIndex + 1;

        } while(length > decodeIndex);
    }
	decoded[4] = new String(chars).intern();
    
    

   	chars = "".toCharArray();
    length = chars.length;
    decodeIndex = 0;
    
    if (length >= 1 || length > decodeIndex) {
        do {

        	result = chars[decodeIndex];
        	
	        switch(decodeIndex % 5) {
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
	        }

        	chars[decodeIndex] = result;
            
            decodeIndex = decodeIndex + 1;

        } while(length > decodeIndex);
    }
	decoded[5] = new String(chars).intern();
    
    

  	chars = "".toCharArray();
    length = chars.length;
    decodeIndex = 0;
    
    if (length >= 1 || length > decodeIndex) {
        do {

        	result = chars[decodeIndex];
        	
	        switch(decodeIndex % 5) {
	            case 0: result = (char)(result ^ 53); break;
	            case 1: result = (char)(result ^ 9); break;
	            case 2: result = (char)(result ^ 117); break;
	            case 3: result = (char)(result ^ 110); break;
	            default: result = (char)(result ^ 86); break;
	        }

        	chars[decodeIndex] = result;
            
            decodeIndex = decodeIndex + 1;

        } while(length > decodeIndex);
    }
	decoded[6] = new String(chars).intern();
    
    // parserStrings is assigned here, after all seven entries are filled; the methods that read it
    // run only once class initialization has finished.
    parserStrings = decoded;
    }

	// Control-flow switch checked by the parsing loops.
	public static boolean controlFlag;
}
