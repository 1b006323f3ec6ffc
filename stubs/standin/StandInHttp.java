package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in plumbing, not part of the SDK: the one HTTP listener on 127.0.0.1:80 that the order and
 * upgrade server stand-ins share, and the TLS listener on 127.0.0.1:443 of the statistics server
 * stand-in, with the key of the keystore that surefire also hands the JVM as its trust store. The
 * SDK reaches them by their host names, which the hosts file handed to the JVM points at this
 * machine; each stand-in owns its own paths.
 */
public final class StandInHttp {
    private static HttpServer sServer;
    private static HttpsServer sTlsServer;

    private StandInHttp() {
    }

    /** Serves {@code path} with {@code handler}, starting the listener on first use. */
    public static synchronized void handle(String path, HttpHandler handler) throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
        }
        try {
            sServer.removeContext(path);
        } catch (IllegalArgumentException notServedYet) {
            // first handler for this path
        }
        sServer.createContext(path, handler);
    }

    /** Serves {@code path} over TLS with {@code handler}, starting the TLS listener on first use. */
    public static synchronized void handleTls(String path, HttpHandler handler) throws IOException {
        if (sTlsServer == null) {
            sTlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            sTlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            sTlsServer.setExecutor(Executors.newCachedThreadPool());
            sTlsServer.start();
        }
        try {
            sTlsServer.removeContext(path);
        } catch (IllegalArgumentException notServedYet) {
            // first handler for this path
        }
        sTlsServer.createContext(path, handler);
    }

    /** The key and certificate (stats.example, test1.stats.example) of the JVM's trust store. */
    private static SSLContext tlsContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("stand-in TLS key", e);
        }
    }

    /** Closes the listeners and forgets every path. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        if (sTlsServer != null) {
            sTlsServer.stop(0);
            sTlsServer = null;
        }
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses {@code a=1&b=2} (a query string or a form body), URL-decoding names and values. */
    public static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    public static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
