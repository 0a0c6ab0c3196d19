package com.normetro.http.parser;

import java.text.ParseException;

/**
 * Reads a header (or message line) buffer character by character and in
 * tokens for the parsers. The position only moves on consume, match and the
 * reading methods; {@link #lookAhead(int)} gives '\0' past the end.
 * <p>
 * The lexer name given to the constructor or {@link #selectLexer(String)}
 * is only recorded: every lexer reads the same tokens, and a keyword id
 * (see {@link TokenTypes}) matches any token, which then has that type.
 * Subclasses may override {@link #createToken(String, int)} to hand out
 * their own Token class.
 */
public class Lexer implements TokenTypes {

    public Lexer(String lexerName, String buffer) {
        m_buffer = buffer == null ? "" : buffer;
        m_ptr = 0;
        selectLexer(lexerName);
    }

    /**
     * Selects the lexer (the keyword set) by name.
     */
    public void selectLexer(String lexerName) {
        m_lexerName = lexerName;
    }

    public String getBuffer() {
        return m_buffer;
    }

    public int getPosition() {
        return m_ptr;
    }

    public boolean hasMoreChars() {
        return m_ptr < m_buffer.length();
    }

    /**
     * Returns the character k places after the current one, or '\0' past the
     * end of the buffer.
     */
    public char lookAhead(int k) throws ParseException {
        int index = m_ptr + k;
        return index >= 0 && index < m_buffer.length() ? m_buffer.charAt(index) : '\0';
    }

    /**
     * Moves past k characters.
     * 
     * @exception ParseException
     *                If fewer than k characters are left.
     */
    public void consume(int k) throws ParseException {
        if (k < 0 || m_ptr + k > m_buffer.length())
            throw new ParseException(m_buffer + ": end of buffer", m_ptr);
        m_ptr += k;
    }

    /**
     * Moves past the token last returned by {@link #peekNextToken()}.
     */
    public void consume() {
        if (m_peekEnd > m_ptr)
            m_ptr = m_peekEnd;
    }

    /**
     * Returns the next token without moving: a token ({@link TokenTypes#ID})
     * or else the single character typed with its own code.
     * 
     * @exception ParseException
     *                At the end of the buffer.
     */
    public Token peekNextToken() throws ParseException {
        int start = m_ptr;
        if (!hasMoreChars())
            throw new ParseException(m_buffer + ": end of buffer", m_ptr);
        Token token;
        if (isTokenChar(m_buffer.charAt(start))) {
            int end = scan(start, false);
            token = createToken(m_buffer.substring(start, end), ID);
            m_peekEnd = end;
        } else {
            char c = m_buffer.charAt(start);
            token = createToken(String.valueOf(c), c);
            m_peekEnd = start + 1;
        }
        return token;
    }

    /**
     * Reads a token of the given type and moves past it: a single character
     * for an id below {@link TokenTypes#START}, else a token (a URI-safe one
     * for {@link TokenTypes#SAFE}).
     * 
     * @exception ParseException
     *                If the buffer does not hold such a token here.
     */
    public Token match(int tokenType) throws ParseException {
        Token token;
        if (tokenType < START) {
            if (!hasMoreChars() || m_buffer.charAt(m_ptr) != (char)tokenType)
                throw new ParseException(m_buffer + ": expected '" + (char)tokenType + "' at " + m_ptr, m_ptr);
            token = createToken(String.valueOf((char)tokenType), tokenType);
            m_ptr++;
        } else {
            int end = scan(m_ptr, tokenType == SAFE);
            if (end == m_ptr)
                throw new ParseException(m_buffer + ": expected a token at " + m_ptr, m_ptr);
            token = createToken(m_buffer.substring(m_ptr, end), tokenType);
            m_ptr = end;
        }
        m_currentMatch = token;
        return token;
    }

    /**
     * Returns the token last read by {@link #match(int)}.
     */
    public Token getMatch() {
        return m_currentMatch;
    }

    /**
     * Skips spaces and horizontal tabs.
     */
    public void SPorHT() {
        while (hasMoreChars() && (m_buffer.charAt(m_ptr) == ' ' || m_buffer.charAt(m_ptr) == '\t'))
            m_ptr++;
    }

    /**
     * Skips white space including the line end. Declared to throw so that
     * subclasses may check what follows.
     */
    public void trailingWS() throws ParseException {
        while (hasMoreChars() && Character.isWhitespace(m_buffer.charAt(m_ptr)))
            m_ptr++;
    }

    /**
     * Reads a quoted string starting at the current '"' and returns its text
     * without the quotes; a backslash takes the next character literally.
     * 
     * @exception ParseException
     *                If there is no quoted string here or it is not closed.
     */
    public String quotedString() throws ParseException {
        if (lookAhead(0) != '"')
            throw new ParseException(m_buffer + ": expected '\"' at " + m_ptr, m_ptr);
        StringBuilder sb = new StringBuilder();
        int index = m_ptr + 1;
        while (index < m_buffer.length()) {
            char c = m_buffer.charAt(index++);
            if (c == '"') {
                m_ptr = index;
                return sb.toString();
            }
            if (c == '\\' && index < m_buffer.length())
                c = m_buffer.charAt(index++);
            sb.append(c);
        }
        throw new ParseException(m_buffer + ": unclosed quoted string", m_ptr);
    }

    /**
     * Reads the digits from here on (none gives an empty string).
     */
    public String number() {
        int start = m_ptr;
        while (hasMoreChars() && isDigit(m_buffer.charAt(m_ptr)))
            m_ptr++;
        return m_buffer.substring(start, m_ptr);
    }

    /**
     * Returns the text up to the given character and stops on it.
     * 
     * @exception ParseException
     *                If the character does not follow.
     */
    public String getNextToken(char delimiter) throws ParseException {
        int end = m_buffer.indexOf(delimiter, m_ptr);
        if (end < 0)
            throw new ParseException(m_buffer + ": expected '" + delimiter + "'", m_ptr);
        String s = m_buffer.substring(m_ptr, end);
        m_ptr = end;
        return s;
    }

    /**
     * Returns the text up to the given character and moves past it.
     * 
     * @exception ParseException
     *                If the character does not follow.
     */
    public String getString(char delimiter) throws ParseException {
        String s = getNextToken(delimiter);
        m_ptr++;
        return s;
    }

    /**
     * Returns the rest of the line including its '\n' (or the rest of the
     * buffer) and moves past it.
     */
    public String getLine() {
        int end = m_buffer.indexOf('\n', m_ptr);
        end = end < 0 ? m_buffer.length() : end + 1;
        String s = m_buffer.substring(m_ptr, end);
        m_ptr = end;
        return s;
    }

    public static boolean isAlpha(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isHexDigit(char c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * A character of a token (RFC 2616 token, without separators).
     */
    public static boolean isTokenChar(char c) {
        return isAlpha(c) || isDigit(c) || TOKEN_MARKS.indexOf(c) >= 0;
    }

    /**
     * Makes the tokens this lexer hands out.
     */
    protected Token createToken(String value, int type) {
        return new Token(value, type);
    }

    private int scan(int index, boolean safe) {
        while (index < m_buffer.length()) {
            char c = m_buffer.charAt(index);
            if (!isTokenChar(c) && !(safe && SAFE_MARKS.indexOf(c) >= 0))
                break;
            index++;
        }
        return index;
    }

    private static final String TOKEN_MARKS = "-.!%*_+`'~";
    private static final String SAFE_MARKS = "/:?@[]{}^|#$&=";

    protected String m_buffer;
    protected int m_ptr;
    protected String m_lexerName;
    protected Token m_currentMatch;
    private int m_peekEnd = -1;
}
