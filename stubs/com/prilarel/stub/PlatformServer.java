package com.prilarel.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's server, on loopback at the ports of fv_config.xml's "stub"
 * location: the REST paths that FVPlatformAPI builds, the avatars its sessions name, and the push
 * socket. It answers from the
 * request and the state it keeps (sessions and tokens it issued, orders it made, balances), with
 * the app config from platform_data.json.
 */
public class PlatformServer {
    public static final int HTTP_PORT = 18080;
    public static final int SOCKET_PORT = 18081;
    private static final Pattern ORDER_PATH = Pattern.compile("/api/sdkpay/(?:add_(\\w+)_order|pay_(yyb)_order)/");

    private static PlatformServer running = null;

    private final JSONObject data;
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final Map<String, String> userIds = new HashMap<String, String>();
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private final List<JSONObject> socketMessages = new ArrayList<JSONObject>();
    private final List<Socket> clients = new ArrayList<Socket>();
    private int pings = 0;

    /** Starts the server once; later calls return the running one. */
    public static synchronized PlatformServer start() throws IOException, JSONException {
        if (running == null) {
            running = new PlatformServer();
        }
        return running;
    }

    private PlatformServer() throws IOException, JSONException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform_data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 16);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        final ServerSocket push = new ServerSocket(SOCKET_PORT, 16, loopback);
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = push.accept();
                        synchronized (clients) {
                            clients.add(client);
                        }
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                talk(client);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "platform-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- REST

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatar/")) {
            sendAvatar(exchange, path);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        JSONObject reply;
        try {
            synchronized (this) {
                reply = route(path, params, exchange.getRequestHeaders(), ip);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (reply == null ? "not found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each user's avatar: a square in a colour of its own. */
    private static void sendAvatar(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JSONObject route(String path, Map<String, String> params, Headers headers, String ip) throws JSONException {
        JSONObject config = data.getJSONObject("app_config");
        if (path.equals("/api/client/get_app_config")) {
            return new JSONObject(config.toString()).put("success", true).put("sdk", params.get("sdk"));
        }
        if (path.equals("/api/client/get_social_seed")) {
            JSONObject seed = data.getJSONObject("social_seeds").optJSONObject(String.valueOf(params.get("seed_id")));
            return seed == null ? fail("unknown seed") : new JSONObject(seed.toString()).put("success", true).put("seed_id", params.get("seed_id"));
        }
        if (path.equals("/api/auth/anonymous_token")) {
            if (!"token".equals(headers.getFirst("acs-response-type"))) {
                return fail("token response type required");
            }
            return issue("anonymous:" + headers.getFirst("acs-device-id"), "anonymous", true);
        }
        if (path.startsWith("/api/auth/bind/")) {
            String sdk = path.substring("/api/auth/bind/".length());
            String channelUser = params.containsKey(sdk + "_user_id") ? params.get(sdk + "_user_id") : params.get("fb_access_token");
            return isEmpty(channelUser) ? fail("channel user missing") : issue(sdk + ":" + channelUser, sdk, false);
        }
        if (path.equals("/api/auth/update_token")) {
            JSONObject old = sessions.remove(String.valueOf(params.get("access_token")));
            return old == null ? fail("unknown token") : issue(old.getString("channel_user"), old.getString("sdk"), old.getBoolean("is_anonymous"));
        }
        Matcher order = ORDER_PATH.matcher(path);
        if (order.matches()) {
            return createOrder(order.group(1) != null ? order.group(1) : order.group(2), config, params, headers, ip);
        }
        if (path.equals("/api/pay/deliver_ggplay_order")) {
            JSONObject made = orders.get(String.valueOf(params.get("order_id")));
            if (made == null || isEmpty(params.get("signed_data")) || isEmpty(params.get("signature"))) {
                return fail("unknown order or missing purchase data");
            }
            if (made.optBoolean("delivered")) {
                return fail("order already delivered");
            }
            made.put("delivered", true);
            return new JSONObject().put("success", true).put("order_id", made.getString("order_id")).put("goods_id", made.getString("goods_id"));
        }
        if (path.equals("/api/sdkpay/yyb/get_balance")) {
            return new JSONObject().put("success", true).put("openid", params.get("openid")).put("balance", balance(params.get("openid")));
        }
        return null;
    }

    private JSONObject createOrder(String sdk, JSONObject config, Map<String, String> params, Headers headers, String ip) throws JSONException {
        if (!sessions.containsKey(String.valueOf(headers.getFirst("acs-access-token")))) {
            return fail("not logged in");
        }
        JSONObject goods = config.getJSONObject("goods").optJSONObject(String.valueOf(params.get("goods_id")));
        if (goods == null) {
            return fail("unknown goods");
        }
        int price = goods.getInt("price");
        if (!String.valueOf(price).equals(params.get("price_in_cent"))) {
            return fail("price does not match the goods");
        }
        if (sdk.equals("yyb")) {
            int balance = balance(params.get("openid"));
            if (balance < price) {
                return fail("insufficient balance");
            }
            balances.put(params.get("openid"), balance - price);
        }
        String orderId = sdk + "-" + (orders.size() + 1);
        JSONObject made = new JSONObject()
                .put("success", true)
                .put("order_id", orderId)
                .put("callback_url", "http://localhost:" + HTTP_PORT + "/api/sdkpay/notify/" + sdk)
                .put("client_ip", ip)
                .put("price", String.format(Locale.US, "%.2f", price / 100.0))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("goods_id", goods.getString("id"))
                .put("cp_order_id", params.get("cp_order_id"));
        orders.put(orderId, made);
        return made;
    }

    private int balance(String openId) {
        Integer balance = balances.get(openId);
        return balance != null ? balance : data.optInt("yyb_start_balance");
    }

    /** A new session for the channel user, who keeps one platform user id. */
    private JSONObject issue(String channelUser, String sdk, boolean anonymous) throws JSONException {
        String userId = userIds.get(channelUser);
        if (userId == null) {
            userId = String.valueOf(10001 + userIds.size());
            userIds.put(channelUser, userId);
        }
        String token = UUID.randomUUID().toString();
        JSONObject session = new JSONObject()
                .put("success", true)
                .put("user_id", userId)
                .put("access_token", token)
                .put("expires_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600)
                .put("sdk", sdk)
                .put("nick_name", anonymous ? "Guest " + userId : "Player " + userId)
                .put("is_anonymous", anonymous)
                .put("avatar_url", "http://localhost:" + HTTP_PORT + "/avatar/" + userId + ".png")
                .put("channel_user", channelUser);
        sessions.put(token, session);
        JSONObject reply = new JSONObject(session.toString());
        reply.remove("channel_user");
        return reply;
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ---------------------------------------------------------------- push socket

    private void talk(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("ping")) {
                    synchronized (this) {
                        pings++;
                    }
                    out.write("pong\r\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    continue;
                }
                JSONObject message = new JSONObject(line);
                synchronized (this) {
                    if (message.getString("type").equals("join")
                            && !sessions.containsKey(message.getJSONObject("payload").optString("access_token"))) {
                        client.close();
                        return;
                    }
                    socketMessages.add(message);
                }
            }
        } catch (IOException | JSONException e) {
            // the client went away or sent something that is not a message: drop it
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The join, reset and updateGameData messages received so far, oldest first. */
    public synchronized List<JSONObject> socketMessages() {
        return new ArrayList<JSONObject>(socketMessages);
    }

    public synchronized int pings() {
        return pings;
    }

    /** Closes every push connection, as a server restart would. */
    public void dropClients() throws IOException {
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
            clients.clear();
        }
    }
}
