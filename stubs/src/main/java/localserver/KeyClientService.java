/*
 * Stand-in: the key-client service (BliUrlConstant.DKH_BASE_URL) that IflytekKeyClient orders
 * transcriptions from with its own session id and app secret. Requests are posted to PATH + name with
 * a Session-Id header; the body is a 4-byte big-endian length, the JSON AES'd with the session's app
 * secret, then (uploadFilePart only) the block, itself AES'd when encrypt is 1. Replies are the JSON
 * {status, descInfo, content} AES'd with the same secret, raw. An unknown session or a body that
 * doesn't decrypt is refused with an HTTP error. Orders, audios and uploaded blocks live in memory;
 * the human transcription can't be had, so an order's result is computed from its stored audios.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyClientService implements HttpHandler {

    public static final String PATH = "/DKHService/v1/";

    /** Order states: created, then submitted by submitOrder. */
    public static final int ORDER_CREATED = 0;
    public static final int ORDER_SUBMITTED = 1;

    /** The block size the service asks uploads to use. */
    public int blockSize = 16 * 1024;

    private final Map<String, String> mAccounts = new ConcurrentHashMap<String, String>();
    private final Map<String, Order> mOrders = new HashMap<String, Order>();
    private final Map<Long, Audio> mAudios = new HashMap<Long, Audio>();
    private long mNextId = 1000;

    private static class Order {
        String session;
        String code;
        JSONObject fields;
        int state = ORDER_CREATED;
        final List<Audio> audios = new ArrayList<Audio>();
    }

    private static class Audio {
        String session;
        String code;
        JSONObject fields;
        final TreeMap<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
        boolean complete;
    }

    /** Registers a key-client account: requests carrying this session id must be encrypted with appSecret (Base64 AES key). */
    public void addAccount(String sessionId, String appSecret) {
        mAccounts.put(sessionId, appSecret);
    }

    /** The bytes stored for an audio so far, blocks in index order. */
    public synchronized byte[] uploadedBytes(long audioId) {
        Audio audio = mAudios.get(audioId);
        return audio == null ? null : join(audio.blocks);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = LocalServer.readBody(exchange);
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String session = exchange.getRequestHeaders().getFirst("Session-Id");
        String secret = session == null ? null : mAccounts.get(session);
        if (secret == null) {
            LocalServer.reply(exchange, 401, "unknown session".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject request;
        byte[] block;
        try {
            int length = ByteBuffer.wrap(body, 0, 4).getInt();
            request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, secret,
                    Arrays.copyOfRange(body, 4, 4 + length)), StandardCharsets.UTF_8));
            block = Arrays.copyOfRange(body, 4 + length, body.length);
            if ("uploadFilePart".equals(name) && request.optInt("encrypt") == 1) {
                block = aes(Cipher.DECRYPT_MODE, secret, block);
            }
        } catch (Exception e) {
            LocalServer.reply(exchange, 400, "bad body".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(name, session, request, block);
            }
        } catch (JSONException e) {
            answer = status("100005", "bad request: " + e.getMessage());
        }
        if (answer == null) {
            LocalServer.reply(exchange, 404, ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            LocalServer.reply(exchange, 200, aes(Cipher.ENCRYPT_MODE, secret,
                    answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String name, String session, JSONObject req, byte[] block) throws JSONException {
        if ("createOrder".equals(name)) {
            Order order = new Order();
            order.session = session;
            order.code = req.optString("securityCode");
            order.fields = copy(req);
            order.fields.put("orderId", "KC" + (mNextId++));
            mOrders.put(order.fields.getString("orderId"), order);
            return ok("order created", orderJson(order));
        }
        if ("getOrders".equals(name)) {
            JSONArray ids = req.getJSONArray("orderIds");
            JSONArray codes = req.optJSONArray("securityCode");
            JSONArray orders = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                Order order = mOrders.get(ids.getString(i));
                if (order == null || !session.equals(order.session)) {
                    return status("100002", "no such order: " + ids.getString(i));
                }
                if (codes != null && !order.code.equals(codes.optString(i))) {
                    return status("100003", "wrong securityCode for " + ids.getString(i));
                }
                orders.put(orderJson(order));
            }
            return ok("orders", new JSONObject().put("orders", orders));
        }
        if ("getAudio".equals(name) || "uploadFilePart".equals(name)) {
            Audio audio = mAudios.get(req.getLong("audioId"));
            if (audio == null || !session.equals(audio.session)) {
                return status("100002", "no such audio: " + req.getLong("audioId"));
            }
            if (!audio.code.equals(req.optString("securityCode"))) {
                return status("100003", "wrong securityCode");
            }
            return "getAudio".equals(name) ? ok("audio", audioJson(audio)) : upload(audio, req, block);
        }
        if (!Arrays.asList("getOrder", "createAudio", "submitOrder", "getOrderResult").contains(name)) {
            return null;
        }
        Order order = mOrders.get(req.getString("orderId"));
        if (order == null || !session.equals(order.session)) {
            return status("100002", "no such order: " + req.getString("orderId"));
        }
        if (!order.code.equals(req.optString("securityCode"))) {
            return status("100003", "wrong securityCode");
        }
        if ("getOrder".equals(name)) {
            return ok("order", orderJson(order));
        }
        if ("createAudio".equals(name)) {
            if (order.state != ORDER_CREATED) {
                return status("100004", "order already submitted");
            }
            Audio audio = new Audio();
            audio.session = session;
            audio.code = req.optString("securityCode");
            audio.fields = copy(req);
            audio.fields.put("audioId", mNextId++);
            mAudios.put(audio.fields.getLong("audioId"), audio);
            order.audios.add(audio);
            return ok("audio created", audioJson(audio));
        }
        if ("submitOrder".equals(name)) {
            if (order.state != ORDER_CREATED || order.audios.isEmpty()) {
                return status("100004", order.audios.isEmpty() ? "order has no audio" : "order already submitted");
            }
            order.state = ORDER_SUBMITTED;
            return ok("order submitted", orderJson(order));
        }
        // getOrderResult
        if (order.state != ORDER_SUBMITTED) {
            return status("100004", "order not submitted");
        }
        JSONArray results = new JSONArray();
        for (Audio audio : order.audios) {
            JSONObject result = audioJson(audio);
            result.put("text", audio.fields.optString("fileName") + ": " + join(audio.blocks).length
                    + " bytes, " + audio.fields.optLong("duration") + " ms");
            results.put(result);
        }
        return ok("order result", orderJson(order).put("results", results));
    }

    /** Keeps the block under its index; the last block completes the audio. */
    private JSONObject upload(Audio audio, JSONObject req, byte[] block) throws JSONException {
        if (audio.complete) {
            return status("100004", "audio already uploaded");
        }
        int index = req.getInt("blockIndex");
        audio.blocks.put(index, block);
        audio.complete = req.getInt("isLastBlock") == 1;
        JSONObject content = new JSONObject()
                .put("blockSize", blockSize)
                .put("lastIndex", index)
                .put("uploadedSize", join(audio.blocks).length);
        return ok(audio.complete ? "upload complete" : "block " + index + " stored", content);
    }

    private JSONObject orderJson(Order order) throws JSONException {
        JSONObject json = copy(order.fields).put("orderStatus", order.state);
        JSONArray audioIds = new JSONArray();
        for (Audio audio : order.audios) {
            audioIds.put(audio.fields.getLong("audioId"));
        }
        return json.put("audioIds", audioIds);
    }

    private static JSONObject audioJson(Audio audio) throws JSONException {
        return copy(audio.fields).put("uploadedSize", join(audio.blocks).length).put("complete", audio.complete ? 1 : 0);
    }

    /** The request's fields without the client info and security code, which are not handed back. */
    private static JSONObject copy(JSONObject json) throws JSONException {
        JSONObject copy = new JSONObject(json.toString());
        copy.remove("clientInfo");
        copy.remove("securityCode");
        return copy;
    }

    private static byte[] join(TreeMap<Integer, byte[]> blocks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] block : blocks.values()) {
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    private static JSONObject status(String status, String descInfo) {
        try {
            return new JSONObject().put("status", status).put("descInfo", descInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String descInfo, JSONObject content) throws JSONException {
        return status("000000", descInfo).put("content", content);
    }

    private static byte[] aes(int mode, String secret, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(secret), "AES"));
        return cipher.doFinal(data);
    }
}
