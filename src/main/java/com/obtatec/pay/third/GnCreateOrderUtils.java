/*
 * Creates an order without an account. The eight order fields are built once and serve both as the
 * signed text and as the form body. The signature is appended as a ninth field, and the form is
 * posted through GnJsonUtil. getSubmitTime supplies the timestamp that callers pass in. The
 * returned string is the server's raw JSON; its status is not interpreted here.
 */
package com.obtatec.pay.third;

import android.content.Context;
import android.util.Base64;

import com.obtatec.gsp.util.GnJsonUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 无账号创建订单。
 * <p>
 * Request: POST http://pay.example/order/create, body application/x-www-form-urlencoded in UTF-8, fields in this
 * order: api_key, out_order_no, subject, user_id, total_fee, deal_price, deliver_type, submit_time, sign. A null
 * value is sent as "".
 * <p>
 * Signed text: the values of the first eight fields concatenated in that order with no separator (null as ""),
 * i.e. api_key + out_order_no + subject + user_id + total_fee + deal_price + deliver_type + submit_time, as UTF-8
 * bytes. sign = Base64 (no line breaks) of the SHA1withRSA signature of those bytes, made with the RSA private key
 * given to init (base64 of the PKCS#8 encoding). The server checks it with the matching public key.
 * <p>
 * Response: HTTP 200 with JSON, {"status":"200010000",...} on success, else {"status":"<code>","description":"<text>"}.
 */
public class GnCreateOrderUtils {
    private static final String ORDER_URL = "http://pay.example/order/create";

    /**
     * 当前线程的名字
     */
    public static String getThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * 订单提交时间，格式yyyyMMddHHmmss
     */
    public static String getSubmitTime() {
        // Fourteen digits on a 24-hour clock, in the device's default time zone. A new formatter
        // per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 向订单服务器提交签名的订单
     * 
     * @param rsaPrivate
     *            签名用的私钥，PKCS#8的base64
     * @param userId
     *            用户id，无账号时为""
     * @param dealPrice
     *            成交价格
     * @param deliverType
     *            交付类型
     * @param optionalFields
     *            其它可选字段，调用方都传null，不发送
     * @return 订单服务器返回的json
     * @throws Exception
     *             签名失败，或连接失败、状态码不是200
     */
    public static String getOrderByNoAccount(Context context, String rsaPrivate, String apiKey, String outOrderNo,
            String subject, String userId, String totalFee, String dealPrice, String deliverType, String submitTime,
            String... optionalFields) throws Exception {
        // The array order fixes both the concatenation order of the signed text and the field
        // order of the body, so reordering it changes the signature.
        String[][] fields = { { "api_key", apiKey }, { "out_order_no", outOrderNo }, { "subject", subject },
                { "user_id", userId }, { "total_fee", totalFee }, { "deal_price", dealPrice },
                { "deliver_type", deliverType }, { "submit_time", submitTime } };
        StringBuilder content = new StringBuilder();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (String[] field : fields) {
            // Null becomes the empty string in both places, so the signed text matches the sent
            // values. For example, apiKey k, outOrderNo 1 and all others null sign the text k1.
            String value = field[1] == null ? "" : field[1];
            content.append(value);
            nameValuePairs.add(new BasicNameValuePair(field[0], value));
        }
        // The signature covers only the eight values, not their names. A bad key throws here,
        // before any request is made.
        nameValuePairs.add(new BasicNameValuePair("sign", sign(content.toString(), rsaPrivate)));
        HttpPost request = new HttpPost(ORDER_URL);
        // Encodes the form as UTF-8, the same charset used for the signed bytes.
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        String result = GnJsonUtil.getRespose(request);
        // GnJsonUtil signals failure with null, which becomes an exception here.
        if (result == null) {
            throw new Exception("创建订单请求失败");
        }
        return result;
    }

    /**
     * SHA1withRSA签名，返回不换行的base64
     */
    private static String sign(String content, String rsaPrivate) throws Exception {
        // The key text is Base64-decoded and parsed as PKCS#8; malformed text or a non-RSA key
        // throws.
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps line breaks out of the sign field.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
