package com.normetro.http.parser;

/**
 * Token type ids for {@link Lexer#match(int)}. An id below {@link #START} is a
 * single character (its own code, e.g. 47 for '/'); ids from START up to
 * {@link #SAFE} are keywords, read as a token ({@link #ID}) and typed with
 * the keyword id; {@link #ID} is a token, {@link #SAFE} a token that may also
 * hold URI characters.
 */
public interface TokenTypes {
    int START = 2048;
    int PROTOCOL_NAME = 2051;
    int METHOD_KEYWORD = 2053;
    int METHOD_KEYWORD_2 = 2054;
    int SAFE = 4093;
    int ID = 4095;
    int END = 4096;
    int SLASH = '/';
}
