package com.normetro.http.address;

/**
 * A host: a domain name, an IPv4 address or an [IPv6] reference.
 */
public class Host {

    public Host(String hostName) {
        m_hostName = hostName;
    }

    @Override
    public String toString() {
        return m_hostName;
    }

    protected String m_hostName;
}
