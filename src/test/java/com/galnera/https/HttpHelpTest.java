/*
 * Calls HttpHelp's static GET and POST against the stub server's base URL. Known actions return
 * their JSON body as a string and an unknown page returns null. The POST's parameters are checked
 * on the server side through what the server recorded under "joins".
 */
package com.galnera.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.lorrefen.life.consumer.Host;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Blocking GET and POST against the stub server: the body on 200, null otherwise. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpTest {

    @Test
    public void getAndPostReturnTheBodyOn200AndNullOtherwise() {
        String base = Host.server().baseUrl();
        // GET takes a parameter map; the one-argument form is used for the page that needs none.
        String version = HttpHelp.GET(base + "version!getVersionInfo.action", Collections.singletonMap("appType", "android"));
        assertTrue(version, version.startsWith("{\"isValid\":true") && version.contains("\"versionCode\":\"1\""));
        assertNull(HttpHelp.GET(base + "no-such-page.html"));

        String joined = HttpHelp.POST(base + "join!join.action", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("name", "赵六"), new BasicNameValuePair("tel", "13700007777"),
                new BasicNameValuePair("desc", "社区团购合作")));
        assertTrue(joined, joined.contains("\"isValid\":true"));
        // The stub records every join request; the last entry is this POST's, and its name reads
        // back intact with its Chinese characters.
        JsonArray joins = Host.server().received("joins");
        assertEquals("赵六", joins.get(joins.size() - 1).getAsJsonObject().get("name").getAsString());
        assertNull(HttpHelp.POST(base + "no-such-page.html", Collections.<NameValuePair>emptyList()));
    }
}
