/*
 * Checks HttpUtil.request against a local UnionServer. A POST and a GET with the same params
 * return the same JSON, and a path the server does not serve yields an empty string rather than an
 * exception.
 */
package com.norvofen.union.extend.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

import standin.UnionServer;

public class HttpUtilTest {

    @Test
    public void postAndGetSendTheParamsAndAnErrorStatusGivesEmpty() throws Exception {
        UnionServer union = new UnionServer();
        String url = "http://127.0.0.1:" + union.port();
        try {
            HashMap<String, String> login = new HashMap<>();
            login.put("plat_type", "demo");
            login.put("plat_data", "{\"user_name\":\"admin2\"}");
            JSONObject posted = new JSONObject(HttpUtil.request(url + "/user/platlogin", login, "post"));
            assertEquals(1, posted.getInt("status"));
            JSONObject got = new JSONObject(HttpUtil.request(url + "/user/platlogin", login, "GET"));
            assertEquals(posted.toString(), got.toString());
            assertEquals("", HttpUtil.request(url + "/user/nothing", login, "post"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server's port
            // bound.
            union.stop();
        }
    }
}
