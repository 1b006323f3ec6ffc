package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the upgrade server (http://upgrade.example), not part of the SDK. It holds the
 * newest version of the plugin package com.obtatec.gsp: checkUpgrade.do answers the update JSON
 * when the asked version is older than it, else an empty body, and the package bytes are served at
 * the path that JSON names.
 */
public final class UpgradeServer {
    public static final String PRODUCT = "com.obtatec.gsp";

    private static final String PACKAGES = "/packages/";

    private static String sVersion;
    private static byte[] sPackage;
    private static int sDownloads;

    private UpgradeServer() {
    }

    /** Serves {@code packageBytes} as version {@code version} of the plugin package. */
    public static void start(String version, byte[] packageBytes) throws IOException {
        sVersion = version;
        sPackage = packageBytes;
        sDownloads = 0;
        StandInHttp.handle("/checkUpgrade.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = StandInHttp.parseForm(exchange.getRequestURI().getRawQuery());
                String body = "";
                if (PRODUCT.equals(query.get("product")) && isOlder(query.get("version"), sVersion)) {
                    body = updateInfo();
                }
                StandInHttp.respond(exchange, 200, body.getBytes("UTF-8"));
            }
        });
        StandInHttp.handle(PACKAGES, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals(packagePath())) {
                    StandInHttp.respond(exchange, 404, new byte[0]);
                    return;
                }
                synchronized (UpgradeServer.class) {
                    sDownloads++;
                }
                StandInHttp.respond(exchange, 200, sPackage);
            }
        });
    }

    /** How many times the package was fetched since start. */
    public static synchronized int downloads() {
        return sDownloads;
    }

    private static String packagePath() {
        return PACKAGES + PRODUCT + "-" + sVersion + ".apk";
    }

    private static String updateInfo() {
        try {
            JSONObject model = new JSONObject();
            model.put("path", "http://upgrade.example" + packagePath());
            model.put("size", String.valueOf(sPackage.length));
            JSONObject json = new JSONObject();
            json.put("releaseNote", "Version " + sVersion + " of the plugin");
            json.put("displayVersion", sVersion);
            json.put("version", sVersion);
            json.put("productName", PRODUCT);
            json.put("models", new JSONArray().put(model));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions part by part as numbers; no version at all is older than any. */
    private static boolean isOlder(String asked, String newest) {
        if (asked == null || asked.isEmpty()) {
            return true;
        }
        String[] a = asked.split("\\.");
        String[] b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
