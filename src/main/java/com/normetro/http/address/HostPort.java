package com.normetro.http.address;

/**
 * A host with an optional port (-1 when none was given).
 */
public class HostPort {

    public Host getHost() {
        return m_host;
    }

    public void setHost(Host host) {
        m_host = host;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(int port) {
        m_port = port;
    }

    protected Host m_host;
    protected int m_port = -1;
}
