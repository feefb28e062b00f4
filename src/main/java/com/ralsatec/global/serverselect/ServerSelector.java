/*
 * Matches a request url against the server bases from ServerRegistry: the current server first,
 * then every other HTTP url in the list. The first base that prefixes the url gives the path, and
 * all the remaining bases become retry hosts. A single shared instance is used, and it keeps no
 * state between calls.
 */
package com.ralsatec.global.serverselect;

import com.ralsatec.global.constants.ServerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds which configured server a request url goes to; the other configured servers are its
 * retry hosts.
 */
public class ServerSelector {
    /**
     * Passed as each ServerInfo's retryTimeout.
     */
    public static final long RETRY_TIMEOUT = 30000L;
    private static final ServerSelector instance = new ServerSelector();

    public static ServerSelector getInstance() {
        return instance;
    }

    /**
     * Null when the url starts with no configured server url.
     */
    public ServerInfo getServerInfo(String url) {
        if (url == null) {
            return null;
        }
        // The current server goes first so that it is matched before the others; duplicates and
        // non-HTTP entries are skipped.
        List<String> bases = new ArrayList<String>();
        String current = ServerRegistry.getCurrentServerUrl();
        if (current != null) {
            bases.add(current);
        }
        String[] urls = ServerRegistry.getServerUrls();
        if (urls != null) {
            for (String u : urls) {
                if (ServerRegistry.isHttpUrl(u) && !bases.contains(u)) {
                    bases.add(u);
                }
            }
        }
        for (String base : bases) {
            // Plain prefix match. For example, bases [A, B] and the url A + "/login" give the path
            // "/login" and the retry hosts [B].
            if (url.startsWith(base)) {
                List<String> others = new ArrayList<String>(bases);
                others.remove(base);
                return new ServerInfo(url.substring(base.length()), others, RETRY_TIMEOUT);
            }
        }
        // Also returned when no bases are configured at all.
        return null;
    }
}
