/*
 * Robolectric tests of FVPlatformAPI and its neighbouring classes: encrypted password storage,
 * social seeds and logins, vendor orders and one-time delivery, balance payments, the error shape
 * for bad HTTP answers, and per-location config, app info and session restore. Every API call
 * answers through a callback, so call wraps each one into a step that blocks until the answer
 * arrives. startGame, anonymousSession, freshSdk and waitFor are inherited from GameHarness.
 */
package com.prilarel.fvsdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.prilarel.kfc.GameHarness;
import com.prilarel.kfc.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlatformAPITest extends GameHarness {

    /** Makes one FVPlatformAPI call and waits for its one answer. */
    private static JSONObject call(Consumer<FVPlatformAPI.FVPlatformAPICallback> request) {
        // A one-slot array is used because the lambda can only write through an effectively final
        // reference. waitFor then polls until the callback has filled the slot.
        final JSONObject[] answer = new JSONObject[1];
        request.accept(result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static FVGoodsInfo goods(String id) {
        // Id and name are the same string. gem60 costs 600 and any other id costs 3000, and the
        // order test reads 600 back as "6.00", so prices are in hundredths.
        return new FVGoodsInfo(new JSONObject(java.util.Map.of("id", id, "name", id, "price", id.equals("gem60") ? 600 : 3000)));
    }

    @Test
    public void passwordsAreKeptEncryptedPerAccount() {
        Context context = RuntimeEnvironment.getApplication();
        FVPasswordStorage.getInstance().setApplicationContext(context);
        FVPasswordStorage.getInstance().savePassword("kyo", "crimson");
        FVPasswordStorage.getInstance().savePassword("iori", "purple");
        assertEquals("crimson", FVPasswordStorage.getInstance().getPassword("kyo"));
        assertEquals("purple", FVPasswordStorage.getInstance().getPassword("iori"));
        // An unknown account gives an empty string, not null.
        assertEquals("", FVPasswordStorage.getInstance().getPassword("terry"));
        // The raw preference stored under the account name must be non-empty and must not contain
        // the plain password, which shows it is stored encrypted.
        String stored = context.getSharedPreferences("kPrilarelAccountStorage", Context.MODE_PRIVATE).getString("kyo", "");
        assertFalse(stored.isEmpty() || stored.contains("crimson"));
    }

    @Test
    public void socialSeedAnonymousAndFacebookLogins() throws Exception {
        startGame();
        // Seed 1 exists with that title; seed 99 does not, so that call fails.
        assertEquals("New record", call(cb -> FVPlatformAPI.getSocialSeed(1, cb)).getString("title"));
        assertFalse(call(cb -> FVPlatformAPI.getSocialSeed(99, cb)).getBoolean("success"));
        JSONObject anonymous = call(FVPlatformAPI::anonymousLogin);
        assertTrue(anonymous.getBoolean("is_anonymous"));
        // A second anonymous login returns the same user id, so the anonymous account is kept
        // between calls. Binding a token returns a different user with a different sdk value.
        assertEquals(anonymous.getString("user_id"), call(FVPlatformAPI::anonymousLogin).getString("user_id"));
        JSONObject facebook = call(cb -> FVPlatformAPI.bindFacebookLogin("fb-token", cb));
        assertEquals("facebook", facebook.getString("sdk"));
        assertNotEquals(anonymous.getString("user_id"), facebook.getString("user_id"));
    }

    @Test
    public void vendorOrdersNeedASessionAndGooglePlayDeliversEachOrderOnce() throws Exception {
        UnityPlayerActivity activity = startGame();
        // Before any session is active, the order is refused with "not logged in".
        assertEquals("not logged in", call(cb -> FVPlatformAPI.createHuaweiChannelOrder("u", "cp", goods("gem60"), cb)).getString("message"));
        // An anonymous session supplied by the harness allows the orders that follow.
        FVSessionManager.getInstance().setActiveSession(activity, FVSession.createSessionFromJsonObject(anonymousSession()));

        // Expected order id prefix for each call below, in order: the generic and sdk channel
        // orders share one prefix, and each vendor has its own.
        String[] prefixes = {"channel", "channel", "huawei", "meizu", "uc", "vivo", "amigo", "samsung"};
        // Each vendor call runs in turn with cp order ids cp-1 to cp-8, all for gem60, so index i
        // pairs with prefixes[i].
        JSONObject[] orders = {
                call(cb -> FVPlatformAPI.createChannelOrder("u", "cp-1", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createSdkChannelOrder("oppo", "u", "cp-2", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createHuaweiChannelOrder("u", "cp-3", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createMeizuChannelOrder("u", "cp-4", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createUcChannelOrder("u", "cp-5", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createVivoChannelOrder("u", "cp-6", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createAmigoChannelOrder("u", "cp-7", "am-1", goods("gem60"), cb)),
                call(cb -> FVPlatformAPI.createSamsungChannelOrder("u", "cp-8", goods("gem60"), cb))};
        for (int i = 0; i < orders.length; i++) {
            // Every order echoes its cp order id, and the price of 600 is formatted as 6.00.
            assertTrue(orders[i].getString("order_id"), orders[i].getString("order_id").startsWith(prefixes[i] + "-"));
            assertEquals("cp-" + (i + 1), orders[i].getString("cp_order_id"));
            assertEquals("6.00", orders[i].getString("price"));
        }
        // gem1 is not in the app's goods, so ordering it fails.
        assertEquals("unknown goods", call(cb -> FVPlatformAPI.createUcChannelOrder("u", "cp", goods("gem1"), cb)).getString("message"));

        String orderId = orders[0].getString("order_id");
        // Delivering the same order twice succeeds only once; the second answer says the order was
        // already delivered.
        assertTrue(call(cb -> FVPlatformAPI.verifyAndDeliverGGPlayOrder(orderId, "data", "sig", cb)).getBoolean("success"));
        assertEquals("order already delivered", call(cb -> FVPlatformAPI.verifyAndDeliverGGPlayOrder(orderId, "data", "sig", cb)).getString("message"));
    }

    @Test
    public void yybPaymentsSpendTheBalanceTheServerHolds() throws Exception {
        UnityPlayerActivity activity = startGame();
        FVSessionManager.getInstance().setActiveSession(activity, FVSession.createSessionFromJsonObject(anonymousSession()));
        // A new open id per run, taken from nanoTime, keeps balances from other runs apart.
        String openId = "open-" + System.nanoTime();
        // The balance starts at 5000. Paying gem300 at 3000 leaves 2000, which is too little for a
        // second 3000, so that payment fails and the final balance stays 2000.
        assertEquals(5000, call(cb -> FVPlatformAPI.getYybBalance("test", "qq", openId, "key", "pf", "pfkey", cb)).getInt("balance"));
        assertTrue(call(cb -> FVPlatformAPI.payYybOrder("cp-1", goods("gem300"), "test", "qq", openId, "key", "pf", "pfkey", cb)).getBoolean("success"));
        assertEquals("insufficient balance",
                call(cb -> FVPlatformAPI.payYybOrder("cp-2", goods("gem300"), "test", "qq", openId, "key", "pf", "pfkey", cb)).getString("message"));
        assertEquals(2000, call(cb -> FVPlatformAPI.getYybBalance("test", "qq", openId, "key", "pf", "pfkey", cb)).getInt("balance"));
    }

    @Test
    public void anHttpErrorOrABodyThatIsNotJsonBecomesTheErrorShape() throws Exception {
        startGame();
        // Serves loopback port 4000, the address the local location uses according to the config
        // test. Paths ending in get_app_config get 200 and all others get 500, both with the body
        // "maintenance".
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4000), 4);
        other.createContext("/", exchange -> {
            byte[] body = "maintenance".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("get_app_config") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            // Switching the URL builder to local sends the calls below to that server.
            FVUrlBuilder.getInstance().init("local");
            JSONObject notJson = call(cb -> FVPlatformAPI.getAppInfo("bluestack", cb));
            // A 200 body that is not JSON becomes the error shape, with networkError true and a
            // message naming the body. The exact key order is asserted.
            assertEquals("{\"success\":false,\"networkError\":true,\"message\":\"maintenance is not a valid json string\"}", notJson.toString());
            // A 500 status also yields success false and networkError true.
            JSONObject httpError = call(cb -> FVPlatformAPI.getSocialSeed(1, cb));
            assertFalse(httpError.getBoolean("success"));
            assertTrue(httpError.getBoolean("networkError"));
        } finally {
            // Stopped in finally so that port 4000 is freed even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void configAppInfoAndSessionsPerLocation() throws Exception {
        UnityPlayerActivity activity = startGame();
        Bundle stub = FVConfig.getConfig("stub");
        // The stub location has fixed ports and a fixed payment callback. An unknown location name
        // falls back to a default config whose Bundle is cached, so the same object comes back on
        // a second lookup.
        assertEquals(18081, stub.getInt("socketPort"));
        assertEquals("http://localhost:18080/pay", stub.getString("paymentCallbackUrl"));
        assertEquals("http://localhost:4000", FVConfig.getConfig("local").getString("paymentCallbackUrl"));
        Bundle unknown = FVConfig.getConfig("atlantis");
        assertEquals("https://ac.gameplatform.example", unknown.getString("secureUrl"));
        assertSame(unknown, FVConfig.getConfig("atlantis"));

        JSONObject config = new JSONObject(new String(getClass().getResourceAsStream("/platform_data.json").readAllBytes(),
                StandardCharsets.UTF_8)).getJSONObject("app_config");
        FVAppInfo info = new FVAppInfo(config);
        // A ggplay product id maps back to the same goods object as the goods' own id.
        assertSame(info.getGoodsInfo("gem60"), info.getGoodsInfo("ggplay", "kof_gem60"));
        assertEquals("kof_gem300", info.getGoodsInfo("gem300").getProductId("ggplay"));
        // The bundled data turns that IAP off, while an empty config turns it on and has no custom
        // channels or download URL, so absent keys default to allowed.
        assertFalse(info.supportGGPlayIAP());
        FVAppInfo empty = new FVAppInfo(new JSONObject());
        assertTrue(empty.supportGGPlayIAP() && empty.getCustomIAPChannels().isEmpty() && empty.packageDownloadUrl() == null);

        FVSession session = FVSession.createSessionFromJsonObject(anonymousSession());
        FVSessionManager.getInstance().setActiveSession(activity, session);
        // Each freshSdk and init pair starts the manager again under one location. Under cn the
        // session saved earlier is not found and the user id is empty; under stub the same token
        // comes back already opened.
        freshSdk();
        FVUrlBuilder.getInstance().init("cn");
        FVSessionManager.getInstance().init(activity);
        assertEquals("", FVSessionManager.getInstance().getActiveSession().getUserId());
        freshSdk();
        FVUrlBuilder.getInstance().init("stub");
        FVSessionManager.getInstance().init(activity);
        assertEquals(session.getAccessToken(), FVSessionManager.getInstance().getActiveSession().getAccessToken());
        assertTrue(FVSessionManager.getInstance().getActiveSession().isOpened());
    }
}
