/*
 * Stand-in: the BLC operation service that blc.operation.impl.OperationImpl talks to (its base URL is
 * baseUrl() + PATH). It speaks the protocol the client builds: POST ?c=<code>&v=2.0&t=<yyyyMMddHHmmss>,
 * the body an XML <request> (cmd, base, param) gzipped, whose first bytes are XOR'd with the key
 * t + body length; it answers an XML <response> with status and desc the same way.
 * - sendcode (c=2005): a phone of 11 digits gets a 6-digit code in LocalServer.outbox (the SMS stand-in,
 *   shared with the order service); any other phone is refused.
 * - getconfig (c=1016): answers the config kept for the type and childtype asked (putConfig), or refuses.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OperationService implements HttpHandler {

    public static final String PATH = "/operation/do";

    public static final String OK = "000000";
    public static final String ERR_PARAM = "800001";
    public static final String ERR_NO_CONFIG = "800002";

    private final LocalServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** "type:childtype" -> the config's items. */
    private final Map<String, Map<String, String>> mConfigs = new ConcurrentHashMap<String, Map<String, String>>();

    OperationService(LocalServer server) {
        mServer = server;
        Map<String, String> login = new LinkedHashMap<String, String>();
        login.put("loginmode", "sms");
        login.put("codelength", "6");
        putConfig("0", "2006", login);
    }

    /** Sets the config that getconfig answers for this type and childtype. */
    public void putConfig(String type, String childType, Map<String, String> items) {
        mConfigs.put(type + ":" + childType, items);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String time = query(exchange.getRequestURI().getRawQuery(), "t");
        byte[] body = LocalServer.readBody(exchange);
        Element request;
        try {
            byte[] xml = gunzip(xor(body, (time + body.length).getBytes(StandardCharsets.UTF_8)));
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml));
            request = doc.getDocumentElement();
        } catch (Exception e) {
            LocalServer.reply(exchange, 400, new byte[0]);
            return;
        }
        String cmd = text(request, "cmd");
        Element param = child(request, "param");
        StringBuilder answer = new StringBuilder();
        if ("sendcode".equals(cmd)) {
            String phone = text(param, "username");
            if (phone.matches("\\d{11}")) {
                mServer.outbox.put(phone, String.format(Locale.US, "%06d", mRandom.nextInt(1000000)));
                status(answer, OK, "验证码已发送");
            } else {
                status(answer, ERR_PARAM, "手机号码不正确");
            }
        } else if ("getconfig".equals(cmd)) {
            String type = text(param, "type");
            String childType = text(param, "childtype");
            Map<String, String> items = mConfigs.get(type + ":" + childType);
            if (null == items) {
                status(answer, ERR_NO_CONFIG, "没有该类型的配置");
            } else {
                status(answer, OK, "成功");
                answer.append("<config><type>").append(escape(type)).append("</type><childtype>")
                        .append(escape(childType)).append("</childtype>");
                for (Map.Entry<String, String> item : items.entrySet()) {
                    answer.append("<item><name>").append(escape(item.getKey())).append("</name><value>")
                            .append(escape(item.getValue())).append("</value></item>");
                }
                answer.append("</config>");
            }
        } else {
            status(answer, ERR_PARAM, "unknown cmd " + cmd);
        }
        byte[] out = gzip(("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>" + answer + "</response>")
                .getBytes(StandardCharsets.UTF_8));
        LocalServer.reply(exchange, 200, xor(out, (time + out.length).getBytes(StandardCharsets.UTF_8)));
    }

    private static void status(StringBuilder answer, String status, String desc) {
        answer.append("<status>").append(status).append("</status><desc>").append(escape(desc)).append("</desc>");
    }

    /** XORs the first key.length bytes of data with the key, as the client does. */
    private static byte[] xor(byte[] data, byte[] key) {
        for (int i = 0; i < key.length && i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i]);
        }
        return data;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Element child(Element parent, String name) {
        if (null != parent) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && name.equals(n.getNodeName())) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return null == e ? "" : e.getTextContent().trim();
    }

    private static String query(String query, String name) {
        if (null != query) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
