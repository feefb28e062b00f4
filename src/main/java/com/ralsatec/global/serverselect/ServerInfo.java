/*
 * The result of matching a request url against the known servers: the path after the matched base,
 * the other bases to try, their count and a retry timeout. Fields are public and can be changed
 * after construction.
 */
package com.ralsatec.global.serverselect;

import java.util.ArrayList;
import java.util.List;

/**
 * How a request url splits into a server base and a path, and which other servers may be tried.
 */
public class ServerInfo {
    public String path;
    public int retryCount;
    public long retryTimeout;
    public List<String> retryHosts;

    /**
     * retryHosts must not be null; retryCount is fixed at its size here and is not updated if the
     * list changes later.
     */
    public ServerInfo(String path, List<String> retryHosts, long retryTimeout) {
        this.path = path;
        this.retryHosts = retryHosts;
        this.retryCount = retryHosts.size();
        this.retryTimeout = retryTimeout;
    }

    public String getPath() {
        return path;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryTimeout() {
        return retryTimeout;
    }

    /**
     * A fresh copy on each call, so the caller may consume it.
     */
    public List<String> getRetryHosts() {
        // The copy lets callers remove hosts as they try them without changing this object.
        return new ArrayList<String>(retryHosts);
    }
}
