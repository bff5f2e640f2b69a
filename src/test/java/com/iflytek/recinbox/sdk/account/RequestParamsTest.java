/*
 * Checks how request parameters become JSON: LoginSpecParam.toJsonString keeps only the values
 * that are not empty, and BuildParams.buildParams wraps a BaseParam and a spec param into one
 * object under "base" and "param".
 */
package com.iflytek.recinbox.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void paramsUseTheOperationTagsAndLeaveOutEmptyValues() throws Exception {
        LoginSpecParam login = new LoginSpecParam();
        login.setAeskey("KEY");
        login.setType("1");
        login.setPhone("13800000000");
        login.setVerifycode("1234");
        // An empty password is left out, so the JSON holds just the four other values, type among
        // them.
        login.setPassword("");
        JSONObject json = new JSONObject(login.toJsonString());
        assertEquals("KEY", json.getString("aeskey"));
        assertEquals("13800000000", json.getString("phone"));
        assertEquals("1234", json.getString("verifycode"));
        assertFalse(json.has("password"));
        assertEquals(4, json.length());

        BaseParam base = new BaseParam();
        base.setAid("100RttSDK");
        // A null userid is left out of the base object in the same way.
        base.setUserid(null);
        base.setUa("ua");
        JSONObject request = new JSONObject(BuildParams.buildParams(base, login));
        assertEquals("100RttSDK", request.getJSONObject("base").getString("aid"));
        assertFalse(request.getJSONObject("base").has("userid"));
        assertEquals("1", request.getJSONObject("param").getString("type"));
    }
}
