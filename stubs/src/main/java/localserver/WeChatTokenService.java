/*
 * Stand-in for WeChat's token exchange (GET .../sns/oauth2/access_token?appid=&secret=&code=&grant_type=):
 * a code that the WeChat app stand-in (WXApp) issued for that app id is exchanged once for the user's
 * open id and a token; any other code gets errcode and errmsg.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.mm.sdk.openapi.WXApp;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatTokenService implements HttpHandler {

    public static final String PATH = "/sns/oauth2/access_token";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (null != raw) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
        }
        String[] issued = WXApp.take(query.get("code"));
        JSONObject answer = new JSONObject();
        try {
            // Only the code and appid are checked here, and scope is always snsapi_userinfo, while
            // WeChat also rejects a wrong secret and answers with the scope the user actually
            // granted.
            if (null == issued || !issued[0].equals(query.get("appid"))) {
                answer.put("errcode", 40029);
                answer.put("errmsg", "invalid code");
            } else {
                answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                answer.put("expires_in", 7200);
                answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                answer.put("openid", issued[1]);
                answer.put("scope", "snsapi_userinfo");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        LocalServer.reply(exchange, 200, answer.toString().getBytes("utf-8"));
    }
}
