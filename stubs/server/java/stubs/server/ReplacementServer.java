package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the servers that the app names (stubs/hosts points their names at this machine):
 * one server on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 with the key that the build makes
 * (target/stubs.jks). Each path is answered by its handler, from the data that it keeps under
 * target/server-data, copied afresh from stubs/server/data at each start.
 */
public final class ReplacementServer {

    public static final String KEYSTORE = "target/stubs.jks";
    public static final char[] PASSWORD = "changeit".toCharArray();
    public static final File SEED = new File("stubs/server/data");
    public static final File DATA = new File("target/server-data");

    private static boolean sStarted;

    private ReplacementServer() {
    }

    /** The handlers by path prefix. */
    static Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> routes = new LinkedHashMap<>();
        routes.put("/services/mobdrm/gateway.php", new GatewayHandler());
        routes.put(ThemeArchives.PATH, new ThemeArchives());
        routes.put("/ws/ws.php", new WebServiceHandler());
        routes.put(IssuePages.PATH, new IssuePages());
        return routes;
    }

    /** Starts the server once in this JVM, with fresh data. */
    public static synchronized void start() throws Exception {
        if (sStarted) {
            return;
        }
        resetData();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        SSLContext ssl = sslContext();
        // The JDK's TLS classes set themselves up now, before a test host adds its own provider.
        ssl.createSSLEngine().getSupportedCipherSuites();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (Map.Entry<String, HttpHandler> route : routes().entrySet()) {
            http.createContext(route.getKey(), route.getValue());
            https.createContext(route.getKey(), route.getValue());
        }
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        sStarted = true;
    }

    /** Puts back the data that stubs/server/data holds. */
    public static synchronized void resetData() throws IOException {
        if (DATA.exists()) {
            try (Stream<Path> files = Files.walk(DATA.toPath())) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        Path seed = SEED.toPath();
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = DATA.toPath().resolve(seed.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Reads a request's whole body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The pairs of a URL-encoded form or query (name=value&...), decoded. */
    public static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Sends an answer with its content type. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server and keeps it running. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement server on 127.0.0.1:80 and :443");
    }
}
