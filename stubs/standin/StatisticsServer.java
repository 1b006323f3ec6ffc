package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the statistics server (stats.example and test1.stats.example), not part of the SDK.
 * /stats/uploadData decodes the body (Base64), decompresses it (GZIP) and parses it with the layout
 * of HeaderBuilder and EventSubPackage, keeps the records of each accepted upload, and answers in
 * the header "status": 4001 for an app key it does not know, 900 when its config is newer than the
 * client's, else 901. /stats/sysncfg answers its config as JSON. An upload carries no config
 * version, so the client's version is the one this server last handed it (0, the SDK's default,
 * before any sync).
 */
public final class StatisticsServer {
    public static final int SESSION = 1;
    public static final int ACTIVITY = 2;
    public static final int EVENT = 3;
    public static final int ERROR = 4;
    /** The 4-byte integers that follow each type tag. */
    private static final int[] NUMBER_COUNTS = {0, 4, 2, 0, 1};

    /** One record as an upload carried it. */
    public static final class Record {
        public final int type;
        /** Seconds. */
        public final int time;
        public final int[] numbers;
        public final String[] texts;
        /** Network type, app version, Wi-Fi BSSID and base station of its sub-package. */
        public final String[] key;

        Record(int type, int time, int[] numbers, String[] texts, String[] key) {
            this.type = type;
            this.time = time;
            this.numbers = numbers;
            this.texts = texts;
            this.key = key;
        }
    }

    private final Set<String> appKeys;
    private final JSONObject config;
    private int clientVersion = 0;
    private final List<List<Record>> uploads = new ArrayList<List<Record>>();

    /**
     * Serves both paths on StandInHttp's TLS listener.
     *
     * @param config  the config /stats/sysncfg answers; its "version" decides between 900 and 901
     * @param appKeys the app keys whose uploads are accepted
     */
    public StatisticsServer(JSONObject config, String... appKeys) throws IOException {
        this.config = config;
        this.appKeys = new HashSet<String>(Arrays.asList(appKeys));
        StandInHttp.handleTls("/stats/uploadData", this::upload);
        StandInHttp.handleTls("/stats/sysncfg", this::sync);
    }

    /** The records of each accepted upload, in the order they came. */
    public synchronized List<List<Record>> uploads() {
        return new ArrayList<List<Record>>(uploads);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHttp.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = Base64.getDecoder().decode(StandInHttp.readBody(exchange));
        DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(body)));
        if ("1".equals(query.get("d"))) {
            readString(in); // the public info
        }
        in.readUnsignedByte(); // format version
        in.readUnsignedByte(); // public-info flag
        in.readInt(); // creation time
        String appId = readString(in);
        readString(in); // channel id
        readString(in); // SDK version
        readString(in); // IMEI
        int subPackages = in.readUnsignedShort();
        List<Record> records = new ArrayList<Record>();
        for (int p = 0; p < subPackages; p++) {
            String[] key = {readString(in), readString(in), readString(in), readString(in)};
            int count = in.readUnsignedShort();
            for (int r = 0; r < count; r++) {
                int time = in.readInt();
                int type = in.readUnsignedByte();
                int[] numbers = new int[NUMBER_COUNTS[type]];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = in.readInt();
                }
                String[] texts = readString(in).split("\u001f", -1);
                records.add(new Record(type, time, numbers, texts, key));
            }
        }
        int status;
        synchronized (this) {
            if (!appKeys.contains(appId)) {
                status = 4001;
            } else {
                uploads.add(records);
                status = config.optInt("version") > clientVersion ? 900 : 901;
            }
        }
        exchange.getResponseHeaders().set("status", String.valueOf(status));
        StandInHttp.respond(exchange, 200, new byte[0]);
    }

    private void sync(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            clientVersion = config.optInt("version");
            body = config.toString().getBytes("UTF-8");
        }
        StandInHttp.respond(exchange, 200, body);
    }

    /** A 2-byte length, then that many UTF-8 bytes. */
    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
