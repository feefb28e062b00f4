/*
 * Value object for one server, with a display name, a base url and a host address. Equality and
 * the hash cover all three fields, so two entries with the same values count as the same server in
 * sets and maps.
 */
package com.ralsatec.global.serverselect;

import java.util.Objects;

/**
 * One server: a display name, its base url, and the IP address of its host when known.
 */
public class ServerEntry {
    public String name;
    public String url;
    public String host;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerEntry)) return false;
        ServerEntry other = (ServerEntry) o;
        // Fields are compared with Objects.equals, so two null fields count as equal.
        return Objects.equals(name, other.name) && Objects.equals(url, other.url)
                && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, host);
    }
}
