// Stand-in for the WeChat Pay server's unifiedorder call (https://api.mch.weixin.qq.com), a billing
// server these machines can't reach. The JVM setting -Djdk.net.hosts.file=stubs/wxpay/hosts points
// that host at this machine, and -Dwxpay.keystore names the key store whose certificate it shows
// (the test JVM also trusts it). It checks the merchant sign and answers with a new prepay_id, or
// with FAIL and a message.
package wxpay;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WxPayServer {
    private static final Pattern FIELD = Pattern.compile("<(?!xml>)(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    /** Serves /pay/unifiedorder on port 443 for a merchant whose key is merchantKey. */
    public static HttpsServer start(final String merchantKey) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("wxpay.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/pay/unifiedorder", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = unifiedOrder(request, merchantKey).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    static String unifiedOrder(String request, String merchantKey) {
        Map<String, String> fields = new TreeMap<>();
        // Fields are read with a regex, so a CDATA wrapper stays part of the value, whereas WeChat
        // Pay's XML parsing strips it.
        Matcher m = FIELD.matcher(request);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String sign = fields.remove("sign");
        StringBuilder sb = new StringBuilder();
        // Every parsed field is signed, empty values included, whereas WeChat Pay leaves empty
        // values out of the sign.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            sb.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        sb.append("key=").append(merchantKey);
        // Only the MD5 sign is checked here. WeChat Pay also validates the order fields and
        // accepts an HMAC-SHA256 sign_type.
        if (!md5(sb.toString()).equals(sign)) {
            return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        }
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg>"
                + "<appid>" + fields.get("appid") + "</appid><mch_id>" + fields.get("mch_id") + "</mch_id>"
                + "<result_code>SUCCESS</result_code><trade_type>APP</trade_type>"
                + "<prepay_id>wx" + UUID.randomUUID().toString().replace("-", "") + "</prepay_id></xml>";
    }

    /** Uppercase hex MD5 of the UTF-8 text. */
    private static String md5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
