package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the order server (billing, not rebuilt): POST http://pay.example/order/create. It
 * checks the order fields, verifies the SHA1withRSA signature over the first eight field values
 * with the public key it is started with (the test's own key pair), keeps each order it accepts
 * and answers {"status":"200010000",...}, else {"status":"<code>","description":"..."}.
 */
public final class OrderServer implements HttpHandler {
    public static final String PATH = "/order/create";
    public static final String STATUS_CREATED = "200010000";
    public static final String STATUS_MISSING_FIELD = "200010001";
    public static final String STATUS_BAD_SIGN = "200010002";

    private static final String[] SIGNED_FIELDS = { "api_key", "out_order_no", "subject", "user_id", "total_fee",
            "deal_price", "deliver_type", "submit_time" };

    private final PublicKey mPublicKey;
    private final List<Map<String, String>> mOrders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private OrderServer(PublicKey publicKey) {
        mPublicKey = publicKey;
    }

    /** Serves the order path on the shared listener, verifying with {@code publicKey}. */
    public static OrderServer start(PublicKey publicKey) throws IOException {
        OrderServer server = new OrderServer(publicKey);
        StandInHttp.handle(PATH, server);
        return server;
    }

    /** The fields of every order accepted so far. */
    public List<Map<String, String>> orders() {
        return mOrders;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = StandInHttp.parseForm(
                new String(StandInHttp.readBody(exchange), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        try {
            String status = check(fields);
            answer.put("status", status);
            if (STATUS_CREATED.equals(status)) {
                mOrders.add(fields);
                answer.put("out_order_no", fields.get("out_order_no"));
            } else {
                answer.put("description", STATUS_BAD_SIGN.equals(status) ? "签名验证失败" : "订单参数不全");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        StandInHttp.respond(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String check(Map<String, String> fields) throws Exception {
        StringBuilder content = new StringBuilder();
        for (String name : SIGNED_FIELDS) {
            String value = fields.get(name);
            if (value == null || (value.isEmpty() && !"user_id".equals(name))) {
                return STATUS_MISSING_FIELD;
            }
            content.append(value);
        }
        String sign = fields.get("sign");
        if (sign == null || sign.isEmpty()) {
            return STATUS_MISSING_FIELD;
        }
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(mPublicKey);
        verifier.update(content.toString().getBytes(StandardCharsets.UTF_8));
        try {
            return verifier.verify(Base64.getDecoder().decode(sign)) ? STATUS_CREATED : STATUS_BAD_SIGN;
        } catch (IllegalArgumentException | java.security.SignatureException notASignature) {
            return STATUS_BAD_SIGN;
        }
    }
}
