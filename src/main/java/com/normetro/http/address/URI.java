package com.normetro.http.address;

/**
 * A URI; its text form is given by toString().
 */
public interface URI {
}
