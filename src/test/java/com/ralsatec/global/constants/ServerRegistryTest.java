/*
 * Checks how ServerRegistry turns a Config into server URLs. The first configured server becomes
 * the base of every endpoint and setAvailableServer can switch that base. A direct-address text
 * becomes a list of named entries, and the app manifest is the fallback when the config gives no
 * server at all. Because ServerRegistry keeps static state, each test begins with applyConfig to
 * set it afresh.
 */
package com.ralsatec.global.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.ralsatec.global.Config;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.serverselect.ServerEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerRegistryTest {

    @Test
    public void endpointUrlsJoinTheCurrentServerWithTheirPath() {
        ServerRegistry.applyConfig(new Config().setUrlServer("http://a.example/", "http://b.example/"));
        assertEquals("http://a.example/v1/login/qklgn.lg", ServerRegistry.ApiEndpoint.TOURIST_LOGIN.getFullUrl());
        // The base and the path are joined as plain strings, so a path that starts with a slash
        // yields a double slash.
        assertEquals("http://a.example//v1/email/login", ServerRegistry.ApiEndpoint.EMAIL_LOGIN.getFullUrl());

        // the server that answered becomes the base of every later url; non-http values are ignored
        ServerRegistry.setAvailableServer("http://b.example/");
        ServerRegistry.setAvailableServer("ftp://c.example/");
        assertEquals("http://b.example/v1/sys/init.lg", ServerRegistry.ApiEndpoint.INIT.getFullUrl());
        // The __NULL endpoint yields null instead of a URL.
        assertNull(ServerRegistry.ApiEndpoint.__NULL.getFullUrl());

        // a new config starts again from its first url
        ServerRegistry.applyConfig(new Config().setUrlServer("http://d.example/"));
        assertEquals("http://d.example/v1/sys/init.lg", ServerRegistry.ApiEndpoint.INIT.getFullUrl());
    }

    @Test
    public void directAddressListDropsBlankLinesAndDuplicates() {
        ServerRegistry.applyConfig(new Config().setUrlServer("http://a.example/").setDirectAddress(
                "http://x.example/\n\n  main;http://y.example/ \nhttp://x.example/\nmain;http://y.example/\nother;http://y.example/"));
        List<ServerEntry> list = ServerRegistry.getServerList();
        assertEquals(3, list.size());
        assertEquals("http://x.example/", list.get(0).getUrl());
        assertNull(list.get(0).getName());
        assertEquals("main", list.get(1).getName());
        assertEquals("http://y.example/", list.get(1).getUrl());
        assertEquals("other", list.get(2).getName());

        // A config without a direct address leaves the list empty.
        ServerRegistry.applyConfig(new Config().setUrlServer("http://a.example/"));
        assertEquals(0, ServerRegistry.getServerList().size());
    }

    @Test
    public void withoutServerUrlsTheGamesManifestSettingIsUsed() {
        Application app = RuntimeEnvironment.getApplication();
        Global.getInstance().setContext(app);
        ServerRegistry.applyConfig(new Config().setUrlServer("http://a.example/"));
        // A config with neither server URLs nor a manifest value keeps the previous current
        // server.
        ServerRegistry.applyConfig(new Config());
        assertEquals("http://a.example/", ServerRegistry.getCurrentServerUrl());

        Bundle meta = new Bundle();
        // A comma-separated list with spaces after the commas; both URLs are kept, and the first
        // becomes the current server.
        meta.putString("hgsdk_server_url", "http://m1.example/, http://m2.example/");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        ServerRegistry.applyConfig(new Config());
        assertEquals("http://m1.example/v1/sys/init.lg", ServerRegistry.ApiEndpoint.INIT.getFullUrl());
        assertEquals(2, ServerRegistry.getServerUrls().length);
    }
}
