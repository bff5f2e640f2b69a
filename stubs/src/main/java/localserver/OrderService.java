/*
 * Stand-in: the order service (BliUrlConstant.LYB_ORDER_URL = baseUrl() + PATH) that the SDK's
 * OperationPaymentImpl and OperationUploadImpl talk to. It speaks the protocol the client builds and
 * parses: POST ?c=<code>&sid=<sid>, body and answer Base64 text.
 * - Login-type requests (2001 login, 2002 register, 2003 getCode, 2006 anonLogin) are RSA-encrypted
 *   with publicKey() (a key pair of its own, to be set as OperationPaymentImpl.publickey); 2001, 2003
 *   and 2006 carry the client's AES key and are answered in it; 2002 carries none and is answered in
 *   plain JSON.
 * - Session requests (1001 upload, 1002 autoSubmitOrderInfo, 1004 getPayInfo, 1005 getOrderList,
 *   1007 downloadFile, 1008 getH5Url, 1010 getNotice) are AES-encrypted with the key learnt at login
 *   for their sid, and answered in it; an unknown or expired sid gets the plain-text 220001.
 * - 3001 getPrompt is plain Base64 both ways and answers the public notices a run added.
 * State is in memory: users, sessions, orders with their uploaded bytes, notices. Verification
 * codes go to LocalServer.outbox (the stand-in for the SMS). Runs move an order on with
 * updateOrder (the transcribers' side), which also queues the order notice for 1010.
 * Order status: 0 uploading, 1 uploaded, 2 submitted, 3 transcribing, 4 finished.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService implements HttpHandler {

    public static final String PATH = "/OrderService/do";

    public static final String OK = "000000";
    public static final String ERR_PARAM = "210001";
    public static final String ERR_CODE = "210002";
    public static final String ERR_PASSWORD = "210003";
    public static final String ERR_USER_EXISTS = "210004";
    public static final String ERR_NO_ORDER = "210005";
    public static final String ERR_ORDER_STATE = "210006";
    public static final String UPLOAD_DONE = "210101";
    public static final String ERR_SESSION = "220001";

    static final int BLOCK_SIZE = 16 * 1024;
    static final long MAX_UPLOAD_SIZE = 200L * 1024 * 1024;
    private static final String[] STATUS_TEXT = {"上传中", "已上传", "已提交", "转写中", "转写完成"};

    private static class Session {
        String uid;
        String aesKey;
    }

    private static class Order {
        String id;
        String uid;
        String audioName;
        String title;
        long size;
        long time;
        String status = "0";
        int lastIndex;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String submitInfo;
        String text;
    }

    private final LocalServer mServer;
    private final PrivateKey mPrivateKey;
    private final String mPublicKey;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 100001;

    /** phone or "authfrom:authcode" -> uid; uid -> password (null when the user has none). */
    private final Map<String, String> mUsers = new HashMap<String, String>();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    /** imei -> anonymous uid */
    private final Map<String, String> mAnonUids = new HashMap<String, String>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
    private final List<JSONObject> mPublicNotices = new ArrayList<JSONObject>();
    /** uid -> that user's order notices */
    private final Map<String, List<JSONObject>> mOrderNotices = new HashMap<String, List<JSONObject>>();

    OrderService(LocalServer server) throws IOException {
        mServer = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, mRandom);
            KeyPair pair = generator.generateKeyPair();
            mPrivateKey = pair.getPrivate();
            mPublicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The public key (Base64 X.509) the SDK encrypts login-type requests with. */
    public String publicKey() {
        return mPublicKey;
    }

    /** Adds a public notice, answered by 3001; returns its msgid. */
    public synchronized String addPublicNotice(String title, String content, String actionId,
            String actionParams) {
        JSONObject notice = notice("1002", title, content, actionId, actionParams);
        mPublicNotices.add(notice);
        return notice.optString("msgid");
    }

    /**
     * The transcribers' side: moves an order to a status (and its text when finished) and queues
     * its order notice; returns the notice's msgid, or null for an unknown order.
     */
    public synchronized String updateOrder(String orderId, String status, String text) {
        Order order = mOrders.get(orderId);
        if (null == order) {
            return null;
        }
        order.status = status;
        if (null != text) {
            order.text = text;
        }
        List<JSONObject> notices = mOrderNotices.get(order.uid);
        if (null == notices) {
            notices = new ArrayList<JSONObject>();
            mOrderNotices.put(order.uid, notices);
        }
        String name = null != order.title ? order.title : order.audioName;
        JSONObject notice = notice("1001", "订单" + order.id, name + " " + statusText(status), "2002",
                "{\"orderid\":\"" + order.id + "\"}");
        notices.add(notice);
        return notice.optString("msgid");
    }

    /** Ends a session, as the service does when it times out; its requests then get 220001. */
    public synchronized boolean expireSession(String sid) {
        return null != mSessions.remove(sid);
    }

    /** The bytes uploaded so far for an order, or null for an unknown order. */
    public synchronized byte[] orderData(String orderId) {
        Order order = mOrders.get(orderId);
        return null == order ? null : order.data.toByteArray();
    }

    public synchronized String orderStatus(String orderId) {
        Order order = mOrders.get(orderId);
        return null == order ? null : order.status;
    }

    /** The order info the client submitted with 1002, or null. */
    public synchronized String submittedInfo(String orderId) {
        Order order = mOrders.get(orderId);
        return null == order ? null : order.submitInfo;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : null == raw ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = LocalServer.readBody(exchange);
        String answer;
        try {
            answer = answer(query.get("c"), query.get("sid"), new String(body, StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            answer = plain(ERR_PARAM, "bad request: " + e);
        }
        LocalServer.reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String answer(String c, String sid, String body) throws Exception {
        if ("2001".equals(c) || "2002".equals(c) || "2003".equals(c) || "2006".equals(c)) {
            JSONObject request = new JSONObject(new String(rsaDecrypt(Base64.getDecoder().decode(body)),
                    StandardCharsets.UTF_8));
            JSONObject param = request.optJSONObject("param");
            if (null == param) {
                param = new JSONObject();
            }
            if ("2002".equals(c)) {
                JSONObject result = register(param);
                return plain(result.getString("retcode"), result.getString("desc"));
            }
            String key = param.optString("aeskey");
            if (key.isEmpty()) {
                return plain(ERR_PARAM, "aeskey missing");
            }
            JSONObject result;
            if ("2001".equals(c)) {
                result = login(param, key);
            } else if ("2003".equals(c)) {
                result = getCode(param);
            } else {
                result = anonLogin(request.optJSONObject("base"));
            }
            return aesEncrypt(result.toString(), key);
        }
        if ("3001".equals(c)) {
            JSONObject result = result(OK, "ok");
            result.put("biz", new JSONObject().put("messages", new JSONArray(mPublicNotices)));
            return Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));
        }
        Session session = null == sid ? null : mSessions.get(sid);
        if (null == session) {
            return plain(ERR_SESSION, "会话已失效，请重新登录");
        }
        byte[] content;
        try {
            content = aesDecrypt(Base64.getDecoder().decode(body), session.aesKey);
        } catch (Exception e) {
            return plain(ERR_SESSION, "会话密钥不符，请重新登录");
        }
        JSONObject result;
        if ("1001".equals(c)) {
            result = upload(session, content);
        } else if ("1002".equals(c)) {
            result = submit(session, new String(content, StandardCharsets.UTF_8));
        } else {
            JSONObject request = new JSONObject(new String(content, StandardCharsets.UTF_8));
            JSONObject param = request.optJSONObject("param");
            if (null == param) {
                param = new JSONObject();
            }
            if ("1004".equals(c)) {
                result = payInfo(session, param.optString("orderid"));
            } else if ("1005".equals(c)) {
                result = orderList(session, param.optString("listtype", "0"), param.optString("lastorderid", "0"));
            } else if ("1007".equals(c)) {
                result = download(session, param.optString("orderid"));
            } else if ("1008".equals(c)) {
                result = pageUrls(param.optString("pageversion", "1.1"));
            } else if ("1010".equals(c)) {
                result = result(OK, "ok");
                List<JSONObject> notices = mOrderNotices.get(session.uid);
                result.put("biz", new JSONObject().put("messages",
                        new JSONArray(null == notices ? new ArrayList<JSONObject>() : notices)));
            } else {
                result = result(ERR_PARAM, "unknown c=" + c);
            }
        }
        return aesEncrypt(result.toString(), session.aesKey);
    }

    private JSONObject getCode(JSONObject param) throws JSONException {
        String phone = param.optString("phone");
        if (!phone.matches("\\d{11}")) {
            return result(ERR_PARAM, "手机号码不正确");
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mServer.outbox.put(phone, code);
        return result(OK, "验证码已发送");
    }

    /** Takes the phone's verification code if it matches; a code serves one login or register. */
    private boolean takeCode(String phone, String code) {
        return !code.isEmpty() && mServer.outbox.remove(phone, code);
    }

    private JSONObject login(JSONObject param, String key) throws JSONException {
        String type = param.optString("type");
        String phone = param.optString("phone");
        String user;
        if ("1".equals(type)) {
            if (!takeCode(phone, param.optString("verifycode"))) {
                return result(ERR_CODE, "验证码错误");
            }
            user = phone;
        } else if ("2".equals(type)) {
            String uid = mUsers.get(phone);
            String password = null == uid ? null : mPasswords.get(uid);
            if (null == password || !password.equals(param.optString("password"))) {
                return result(ERR_PASSWORD, "手机号或密码错误");
            }
            user = phone;
        } else if ("3".equals(type) && !param.optString("authfrom").isEmpty()
                && !param.optString("authcode").isEmpty()) {
            user = param.optString("authfrom") + ":" + param.optString("authcode");
        } else {
            return result(ERR_PARAM, "登录参数错误");
        }
        String uid = mUsers.get(user);
        if (null == uid) {
            uid = newUser(user, null);
        }
        Session session = new Session();
        session.uid = uid;
        session.aesKey = key;
        byte[] sid = new byte[16];
        mRandom.nextBytes(sid);
        String sidText = String.format(Locale.US, "%032x", new BigInteger(1, sid));
        mSessions.put(sidText, session);
        JSONObject result = result(OK, "登录成功");
        result.put("biz", new JSONObject().put("userid", uid).put("sid", sidText));
        return result;
    }

    private JSONObject register(JSONObject param) throws JSONException {
        String type = param.optString("type");
        String user;
        if ("1".equals(type) || "2".equals(type)) {
            user = param.optString("username");
            if (!user.matches("\\d{11}") || ("2".equals(type) && param.optString("password").isEmpty())) {
                return result(ERR_PARAM, "注册参数错误");
            }
            if (mUsers.containsKey(user)) {
                return result(ERR_USER_EXISTS, "用户已存在");
            }
            if (!takeCode(user, param.optString("verifycode"))) {
                return result(ERR_CODE, "验证码错误");
            }
        } else if ("3".equals(type) && !param.optString("authfrom").isEmpty()
                && !param.optString("authcode").isEmpty()) {
            user = param.optString("authfrom") + ":" + param.optString("authcode");
            if (mUsers.containsKey(user)) {
                return result(ERR_USER_EXISTS, "用户已存在");
            }
        } else {
            return result(ERR_PARAM, "注册参数错误");
        }
        newUser(user, param.optString("password", null));
        return result(OK, "注册成功");
    }

    private String newUser(String user, String password) {
        String uid = String.valueOf(mNextId++);
        mUsers.put(user, uid);
        if (null != password && !password.isEmpty()) {
            mPasswords.put(uid, password);
        }
        return uid;
    }

    private JSONObject anonLogin(JSONObject base) throws JSONException {
        String imei = null == base ? "" : base.optString("imei");
        String uid = mAnonUids.get(imei);
        if (null == uid) {
            uid = "anon" + mNextId++;
            mAnonUids.put(imei, uid);
        }
        JSONObject result = result(OK, "ok");
        result.put("biz", new JSONObject().put("uid", uid));
        return result;
    }

    /** 1001: [4-byte JSON length][JSON {base, param}][block bytes]. Block 0 opens or resumes the order. */
    private JSONObject upload(Session session, byte[] content) throws JSONException {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        int jsonLength = buffer.getInt();
        JSONObject request = new JSONObject(new String(content, 4, jsonLength, StandardCharsets.UTF_8));
        JSONObject param = request.optJSONObject("param");
        if (null == param) {
            return result(ERR_PARAM, "param missing");
        }
        int blockIndex = param.optInt("blockindex", 0);
        Order order = mOrders.get(param.optString("orderid"));
        if (param.has("orderid") && (null == order || !order.uid.equals(session.uid))) {
            return result(ERR_NO_ORDER, "订单不存在");
        }
        if (null == order) {
            if (0 != blockIndex || param.optString("audioname").isEmpty()) {
                return result(ERR_PARAM, "上传参数错误");
            }
            order = new Order();
            order.id = String.valueOf(mNextId++);
            order.uid = session.uid;
            order.audioName = param.optString("audioname");
            order.title = param.optString("audiotitle", null);
            order.size = param.optLong("audiosize", 0);
            order.time = param.optLong("audiotime", 0);
            if (order.size > MAX_UPLOAD_SIZE) {
                return result(ERR_PARAM, "文件过大");
            }
            mOrders.put(order.id, order);
        } else if (!"0".equals(order.status)) {
            return uploadState(result(UPLOAD_DONE, "已上传完成"), order);
        }
        int dataLength = content.length - 4 - jsonLength;
        if (blockIndex > 0) {
            if (blockIndex > order.lastIndex + 1) {
                return uploadState(result(ERR_PARAM, "分块不连续"), order);
            }
            if (blockIndex == order.lastIndex + 1) {
                order.data.write(content, 4 + jsonLength, dataLength);
                order.lastIndex = blockIndex;
            }
            boolean last = "1".equals(param.optString("islast"));
            if (last || (order.size > 0 && order.data.size() >= order.size)) {
                order.status = "1";
            }
        }
        return uploadState(result(OK, "ok"), order);
    }

    private JSONObject uploadState(JSONObject result, Order order) throws JSONException {
        JSONObject biz = new JSONObject();
        biz.put("orderid", order.id);
        biz.put("blocksize", String.valueOf(BLOCK_SIZE));
        biz.put("lastindex", String.valueOf(order.lastIndex));
        biz.put("uploadedsize", String.valueOf(order.data.size()));
        biz.put("maxupsize", String.valueOf(MAX_UPLOAD_SIZE));
        return result.put("biz", biz);
    }

    /** 1002: the page's saved order info, its orderid at the top or under "param". */
    private JSONObject submit(Session session, String info) throws JSONException {
        JSONObject json = new JSONObject(info);
        String orderId = json.optString("orderid", null == json.optJSONObject("param") ? ""
                : json.optJSONObject("param").optString("orderid"));
        Order order = mOrders.get(orderId);
        if (null == order || !order.uid.equals(session.uid)) {
            return result(ERR_NO_ORDER, "订单不存在");
        }
        if (!"1".equals(order.status)) {
            return result(ERR_ORDER_STATE, "订单" + statusText(order.status));
        }
        order.status = "2";
        order.submitInfo = info;
        JSONObject result = result(OK, "提交成功");
        return result.put("biz", new JSONObject().put("orderid", order.id));
    }

    private JSONObject payInfo(Session session, String orderId) throws JSONException {
        Order order = mOrders.get(orderId);
        if (null == order || !order.uid.equals(session.uid)) {
            return result(ERR_NO_ORDER, "订单不存在");
        }
        if (!"1".equals(order.status) && !"2".equals(order.status)) {
            return result(ERR_ORDER_STATE, "订单" + statusText(order.status));
        }
        // One yuan per started minute of audio (audiotime in milliseconds).
        long fee = Math.max(1, (order.time + 59999) / 60000);
        String payInfo = "out_trade_no=\"" + order.id + "\"&subject=\"" + order.audioName
                + "\"&total_fee=\"" + fee + ".00\"";
        JSONObject result = result(OK, "ok");
        return result.put("biz", new JSONObject().put("payinfo", payInfo));
    }

    /** 1005: the user's orders after lastorderid ("0": from the first); listtype "0" all, else that status. */
    private JSONObject orderList(Session session, String listType, String lastOrderId) throws JSONException {
        JSONArray list = new JSONArray();
        boolean after = "0".equals(lastOrderId) || lastOrderId.isEmpty();
        for (Order order : mOrders.values()) {
            if (after && order.uid.equals(session.uid)
                    && ("0".equals(listType) || listType.equals(order.status))) {
                list.put(new JSONObject().put("orderid", order.id).put("audioname", order.audioName)
                        .put("audiotitle", null == order.title ? "" : order.title)
                        .put("orderstatus", order.status));
            }
            after |= order.id.equals(lastOrderId);
        }
        JSONObject result = result(OK, "ok");
        return result.put("biz", new JSONObject().put("orderlist", list));
    }

    private JSONObject download(Session session, String orderId) throws JSONException {
        Order order = mOrders.get(orderId);
        if (null == order || !order.uid.equals(session.uid)) {
            return result(ERR_NO_ORDER, "订单不存在");
        }
        if (!"4".equals(order.status) || null == order.text) {
            return result(ERR_ORDER_STATE, "订单" + statusText(order.status));
        }
        JSONObject result = result(OK, "ok");
        return result.put("biz", new JSONObject().put("text", order.text));
    }

    /** 1008: the order pages of this page version, pageid 00 login, 01 home, 02 list. */
    private JSONObject pageUrls(String version) throws JSONException {
        String base = mServer.baseUrl() + "/OrderService/sdk/" + version + "/";
        JSONArray pages = new JSONArray();
        pages.put(new JSONObject().put("pageid", "00").put("pageurl", base + "login.html").put("pagetitle", "登录"));
        pages.put(new JSONObject().put("pageid", "01").put("pageurl", base + "main.html").put("pagetitle", "下单"));
        pages.put(new JSONObject().put("pageid", "02").put("pageurl", base + "list.html").put("pagetitle", "我的订单"));
        JSONObject result = result(OK, "ok");
        return result.put("biz", new JSONObject().put("pageinfo", pages));
    }

    private JSONObject notice(String type, String title, String content, String actionId, String actionParams) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        JSONObject notice = new JSONObject();
        try {
            notice.put("msgid", String.valueOf(mNextId++)).put("typeid", type).put("title", title)
                    .put("content", content).put("starttime", format.format(new Date(now - 3600000L)))
                    .put("endtime", format.format(new Date(now + 7 * 86400000L)));
            if (null != actionId) {
                notice.put("actionid", actionId);
            }
            if (null != actionParams) {
                notice.put("actionparams", actionParams);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return notice;
    }

    private static String statusText(String status) {
        int i = "01234".indexOf(status);
        return status.length() == 1 && i >= 0 ? STATUS_TEXT[i] : status;
    }

    private static JSONObject result(String code, String desc) throws JSONException {
        return new JSONObject().put("retcode", code).put("desc", desc);
    }

    private static String plain(String code, String desc) {
        try {
            return result(code, desc).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private byte[] rsaDecrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, mPrivateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            byte[] block = cipher.doFinal(data, offset, Math.min(128, data.length - offset));
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    private static byte[] aesDecrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        return cipher.doFinal(data);
    }

    private static String aesEncrypt(String text, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
