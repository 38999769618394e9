/*
 * Stand-in for the Dpay billing server, on 127.0.0.1. Every order stays unpaid. It answers the
 * paths the library calls under its base URL:
 *   pay            the pay page (HTML with a link per channel), or for channels=wechatpayv3 the
 *                  WeChat prepay JSON, or for channels with alipay the Alipay wallet's order string
 *   orderstate     (POST) the order's state as JSON, signed as OrderState.checkSign expects
 *   tenpay/token   <root><token_id>...</token_id></root>
 *   result, alipay/fail, tenpay/fail, wechatpayv3/fail
 *                  a page that leads to end?state=<the unpaid state>
 * Replies are signed with the app key it is given: the fields but sign, error_code and
 * error_desc sorted by name, name=URL-encoded value joined by '&', then the key; MD5, lower-case hex.
 * It keeps every request it gets (path?query, or path?form body for a POST).
 * Start in a test: new DpayServer(0, appKey) (0 picks a free port), start(), then
 * dpay.setDpayServer(server.getUrl()); or on its own, with JDK classes only:
 *   java -cp target/classes com.mimeren.dpaylib.standin.DpayServer [port (18080)] [appKey]
 */
package com.mimeren.dpaylib.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every answer is built from fixed text and the request, with no payment service behind it. The
 * state is the same unpaid one, pay_status 0, for any coo_id. The WeChat prepay's appid, partnerid
 * and prepayid are fixed strings or coo_id with a prefix, not values issued by WeChat. The tenpay
 * token_id is only the MD5 of coo_id followed by the app key.
 */
public class DpayServer {

    public static final int DEFAULT_PORT = 18080;

    private final String appKey;
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile String lastCooId = "";

    public DpayServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> getRequests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        if (query == null) {
            query = "";
        }
        requests.add(path + "?" + query);
        Map<String, String> params = parse(query);
        String type = "text/html; charset=utf-8";
        String body;
        int status = 200;
        if (path.equals("pay")) {
            lastCooId = value(params, "coo_id");
            List<String> channels = Arrays.asList(value(params, "channels").split(","));
            if (channels.contains("wechatpayv3")) {
                type = "application/json; charset=utf-8";
                body = prepay(lastCooId);
            } else if (channels.contains("alipay")) {
                type = "text/plain; charset=utf-8";
                body = walletOrder(params);
            } else {
                body = payPage(params, channels);
            }
        } else if (path.equals("orderstate")) {
            type = "application/json; charset=utf-8";
            body = state(value(params, "coo_id"));
        } else if (path.equals("tenpay/token")) {
            type = "text/xml; charset=utf-8";
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><token_id>"
                    + md5(value(params, "coo_id") + appKey) + "</token_id></root>";
        } else if (path.equals("result") || path.equals("alipay/fail") || path.equals("tenpay/fail")
                || path.equals("wechatpayv3/fail")) {
            String cooId = params.containsKey("coo_id") ? params.get("coo_id") : lastCooId;
            String end = getUrl() + "end?state=" + encode(state(cooId));
            body = "<html><body><script>location.href='" + end + "';</script><a href=\""
                    + end.replace("&", "&amp;") + "\">unpaid</a></body></html>";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The pay page: tenpay and alipay* start those payments, other channels end unpaid. */
    private String payPage(Map<String, String> params, List<String> channels) {
        String cooId = value(params, "coo_id");
        StringBuilder page = new StringBuilder("<html><body><p>");
        page.append(value(params, "goods_name")).append(" ").append(value(params, "original_money")).append("</p>");
        for (String channel : channels) {
            String link;
            if (channel.equals("tenpay")) {
                link = getUrl() + "tenpay/pay?url="
                        + encode(getUrl() + "tenpay/token?bargainor_id=standin&coo_id=" + encode(cooId));
            } else if (channel.startsWith("alipay")) {
                link = getUrl() + "alipay/pay?info=" + encode(walletOrder(params));
            } else {
                link = getUrl() + "end?state=" + encode(state(cooId));
            }
            page.append("<p><a href=\"").append(link.replace("&", "&amp;")).append("\">").append(channel).append("</a></p>");
        }
        return page.append("</body></html>").toString();
    }

    private String walletOrder(Map<String, String> params) {
        return "partner=\"standin\"&out_trade_no=\"" + value(params, "coo_id") + "\"&subject=\""
                + value(params, "goods_name") + "\"&total_fee=\"" + value(params, "original_money") + "\"";
    }

    private String prepay(String cooId) {
        Map<String, String> msg = new TreeMap<String, String>();
        msg.put("appid", "standin-appid");
        msg.put("partnerid", "standin");
        msg.put("prepayid", "prepay-" + cooId);
        msg.put("package", "Sign=WXPay");
        msg.put("noncestr", md5(cooId).substring(0, 16));
        msg.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        msg.put("sign", sign(msg));
        return "{\"statusCode\":1,\"info\":\"SUCCESS\",\"msg\":" + json(msg) + "}";
    }

    /** An unpaid order: error_code 1 (the answer is valid), pay_status 0. */
    private String state(String cooId) {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("coo_id", cooId);
        fields.put("pay_status", "0");
        fields.put("fail_msg", "unpaid");
        fields.put("sign", sign(fields));
        return "{\"error_code\":1,\"error_desc\":\"\"," + json(fields).substring(1);
    }

    private String sign(Map<String, String> sortedFields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(field.getKey()).append("=").append(encode(field.getValue()));
        }
        return md5(sb.append(appKey).toString());
    }

    private static String json(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() != 1) {
                sb.append(",");
            }
            sb.append(quote(field.getKey())).append(":").append(quote(field.getValue()));
        }
        return sb.append("}").toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String value(Map<String, String> params, String name) {
        return params.containsKey(name) ? params.get(name) : "";
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        DpayServer server = new DpayServer(port, args.length > 1 ? args[1] : "standin-key");
        server.start();
        System.out.println("Dpay stand-in at " + server.getUrl());
    }
}
