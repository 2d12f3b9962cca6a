/*
 * Stand-in for the app's server (WeChat Pay orders, its own ads) and for WeChat's sign-in API:
 * one HTTP server on this machine, with its state in memory. Every answer is computed from the
 * request and that state. It answers unpaid: only a test's own call on this object marks an order
 * paid (and binds it to an openid), issues a sign-in code, adds an app or sets a price.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StandInServer implements HttpHandler {
    /** The port that the manifest's VS_SERVER_URL and WX_API_HOST name. */
    public static final int PORT = 18760;
    private static final int PRODUCT_ID = 1002;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "standin-partner";

    private static StandInServer running;

    private final HttpServer http;
    private String price = "12.00";
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final JsonArray apps = new JsonArray();
    private int orderCount;

    private static class Order {
        boolean paid;
        String openId;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public synchronized void setPrice(String price) {
        this.price = price;
    }

    /** Marks the order paid, as WeChat Pay would once the user pays; openId binds it to a WeChat user. */
    public synchronized void markPaid(String outTradeNo, String openId) {
        Order order = orders.get(outTradeNo);
        if (order == null) {
            order = new Order();
            orders.put(outTradeNo, order);
        }
        order.paid = true;
        order.openId = openId;
    }

    /** Issues a sign-in code for that WeChat user, as WeChat hands one to the app. */
    public synchronized String issueCode(String openId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, openId);
        return code;
    }

    public synchronized void addApp(String packageName, String iconUrl, int isPreload) {
        JsonObject app = new JsonObject();
        app.addProperty("package_name", packageName);
        app.addProperty("icon_url", iconUrl);
        app.addProperty("is_preload", isPreload);
        apps.add(app);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            if (path.equals("/sns/oauth2/access_token")) {
                // Only code is read here; WeChat's access_token endpoint also checks appid, secret
                // and grant_type and answers an errcode when they are wrong, which this stub never
                // does.
                answer = accessToken(query(exchange.getRequestURI().getRawQuery()).get("code"));
            } else {
                JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
                answer = answer(path, request);
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (answer != null) {
            out.write(body);
        }
        out.close();
    }

    private JsonObject answer(String path, JsonObject request) {
        JsonObject answer = new JsonObject();
        boolean product = request.has("productId") && request.get("productId").getAsInt() == PRODUCT_ID;
        if (path.equals("/wxpay/getUnlockPayInfo.htm")) {
            answer.addProperty("retCode", product ? 1 : 0);
            if (product) {
                answer.addProperty("wxpay_status", 1);
                answer.addProperty("product_price", price);
            }
        } else if (path.equals("/wxpay/preOrder.htm")) {
            answer.addProperty("retCode", product ? 1 : 0);
            if (product) {
                preOrder(answer);
            }
        } else if (path.equals("/wxpay/queryOrder.htm")) {
            String outTradeNo = request.has("outTradeNo") ? request.get("outTradeNo").getAsString() : "";
            Order order = orders.get(outTradeNo);
            answer.addProperty("retCode", order != null && order.paid ? 1 : 0);
            answer.addProperty("outTradeNo", outTradeNo);
        } else if (path.equals("/wxpay/queryOrderByOpenId.htm")) {
            String openId = request.has("openId") ? request.get("openId").getAsString() : null;
            int retCode = 0;
            for (Order order : orders.values()) {
                if (order.paid && openId != null && openId.equals(order.openId)) {
                    retCode = 1;
                }
            }
            answer.addProperty("retCode", retCode);
        } else if (path.equals("/shuffleClient/getAppInfo.htm")) {
            answer.addProperty("retCode", 1);
            answer.add("homeAppList", apps.deepCopy());
        } else {
            return null;
        }
        return answer;
    }

    /** Opens a new unpaid order and fills in what WeChat Pay needs to pay it. */
    private void preOrder(JsonObject answer) {
        String outTradeNo = "SI" + System.currentTimeMillis() + (++orderCount);
        orders.put(outTradeNo, new Order());
        Map<String, String> pay = new TreeMap<String, String>();
        pay.put("appid", APP_ID);
        pay.put("partnerid", PARTNER_ID);
        pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : pay.entrySet()) {
            answer.addProperty(entry.getKey(), entry.getValue());
            signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        answer.addProperty("outTradeNo", outTradeNo);
        // The sign is an uppercase MD5 of the sorted key=value pairs without any merchant key,
        // whereas WeChat Pay appends &key= and the merchant's API key before hashing, so this sign
        // would not verify there.
        answer.addProperty("sign", md5(signed.toString()));
    }

    private JsonObject accessToken(String code) {
        JsonObject answer = new JsonObject();
        // A code works once, as with WeChat, but never expires here, while WeChat's codes lapse
        // after a few minutes.
        String openId = code == null ? null : codes.remove(code);
        if (openId == null) {
            answer.addProperty("errcode", 40029);
            answer.addProperty("errmsg", "invalid code");
        } else {
            answer.addProperty("access_token", UUID.randomUUID().toString());
            answer.addProperty("expires_in", 7200);
            answer.addProperty("refresh_token", UUID.randomUUID().toString());
            answer.addProperty("openid", openId);
            answer.addProperty("scope", "snsapi_userinfo");
        }
        return answer;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
