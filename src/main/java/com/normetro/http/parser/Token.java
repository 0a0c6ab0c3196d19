package com.normetro.http.parser;

/**
 * A token read by the {@link Lexer}: its text and its type id (see
 * {@link TokenTypes}).
 */
public class Token {

    public Token() {
    }

    public Token(String value, int type) {
        m_tokenValue = value;
        m_tokenType = type;
    }

    public String getTokenValue() {
        return m_tokenValue;
    }

    public int getTokenType() {
        return m_tokenType;
    }

    @Override
    public String toString() {
        return m_tokenValue;
    }

    public String m_tokenValue;
    public int m_tokenType;
}
