/*
 * Stand-in: one local HTTP server (the JDK's com.sun.net.httpserver) for the services the SDK talks to
 * and that can't be had here. It listens on a loopback port that it picks, keeps its state in memory,
 * and is started and stopped by the runs and tests, which point the SDK at baseUrl().
 * Each service is a handler of its own in this package, registered on its path in start().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {

    /** The verification codes sent to each phone (the stand-in for SMS), read by runs and tests. */
    public final Map<String, String> outbox = new ConcurrentHashMap<String, String>();

    /** The order service stand-in, on OrderService.PATH. */
    public OrderService orders;
    /** The BLC operation service stand-in, on OperationService.PATH. */
    public OperationService operation;
    /** The key-client service; runs register their key-client accounts with it. */
    public final KeyClientService keyClient = new KeyClientService();

    private final HttpServer mServer;

    private LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    public static LocalServer start() throws IOException {
        LocalServer server = new LocalServer();
        server.handle(WeChatTokenService.PATH, new WeChatTokenService());
        server.handle(OrderService.PATH, server.orders = new OrderService(server));
        server.handle(OperationService.PATH, server.operation = new OperationService(server));
        server.handle("/transcription/", new TranscriptionService());
        server.handle(KeyClientService.PATH, server.keyClient);
        server.mServer.start();
        return server;
    }

    /** http://127.0.0.1:port, with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    void handle(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /** Answers with an exact Content-Length and no gzip, as the SDK's HttpClients wants. */
    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
