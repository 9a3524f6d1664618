/*
 * Runs AdManager.doPay against a local trade server and checks the toast and the listener's answer
 * for each outcome: unpaid, paid, refused order and no server. The pay helper starts the server,
 * points the game at it, calls doPay and polls until the listener has written into heard. Each
 * test then reads the latest toast. A Robolectric shadow replaces the union stub's pay only in the
 * paid case. JsonParser and VivoSignUtils are also checked directly.
 */
package com.valtaNo;

import static com.valtaNo.AdManagerTest.ads;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import trade.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /** Test-only: vivo's pay step answering paid. */
    @Implements(VivoUnionSDK.class)
    public static class PaidVivoUnionSDK {
        @Implementation
        public static void pay(Activity act, VivoPayInfo info, VivoPayCallback callback) {
            callback.onVivoPayResult("paid", true, "");
        }
    }

    /**
     * Listener answers are appended in order, so a second answer would show as a longer string.
     */
    private final StringBuilder heard = new StringBuilder();

    /** Starts the trade server on a free loopback port, knowing the merchant by the key, and points pay() at it. */
    static HttpServer startTradeServer(String signKey) throws Exception {
        // Port 0 lets the system pick a free port, and the URL is built from the address actually
        // bound.
        HttpServer server = TradeServer.start(0, signKey);
        System.setProperty("vivo.trade.url", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/vcoin/trade");
        return server;
    }

    @Before
    public void setUp() throws Exception {
        AdManagerTest.startGame();
    }

    /** Pays at a trade server that knows the merchant by the given key (none: the server is gone). */
    private void pay(String signKey) throws Exception {
        HttpServer server = startTradeServer(signKey);
        // With no key the server is stopped at once, so the URL points at a closed port and the
        // request cannot connect.
        if (signKey == null) {
            server.stop(0);
        }
        ads.doPay(0, new AdListener() {
            public void AdSucceed() {
                heard.append("AdSucceed");
            }

            public void AdFailed() {
                heard.append("AdFailed");
            }
        });
        // Polls up to 100 times at 0.05 s, about 5 s, and stops as soon as either callback has
        // answered.
        for (int i = 0; i < 100 && heard.length() == 0; i++) {
            AdManagerTest.waitSeconds(0.05);
        }
        server.stop(0);
    }

    @Test
    public void payIsAnsweredUnpaid() throws Exception {
        pay("YOUR_VIVO_SIGN_KEY");
        // The server accepts the order, and the union stub's pay answers unpaid.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("AdFailed", heard.toString());
    }

    @Test
    @Config(shadows = PaidVivoUnionSDK.class)
    public void paidOrderSucceeds() throws Exception {
        pay("YOUR_VIVO_SIGN_KEY");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("AdSucceed", heard.toString());
    }

    @Test
    public void orderWithWrongSignatureIsRefused() throws Exception {
        // The server checks with its own key, so the game's signature does not match and it
        // answers respCode 400.
        pay("ANOTHER_KEY");
        assertEquals("获取订单错误", ShadowToast.getTextOfLatestToast());
        assertEquals("AdFailed", heard.toString());
    }

    @Test
    public void noTradeServerFails() throws Exception {
        pay(null);
        assertEquals("获取参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals("AdFailed", heard.toString());
    }

    @Test
    public void jsonParserGivesEmptyForNoObjectOrKey() throws Exception {
        assertEquals("", JsonParser.getString(null, "respCode"));
        assertEquals("", JsonParser.getString(new JSONObject("{}"), "respCode"));
        // optString turns the numeric 200 into text.
        assertEquals("200", JsonParser.getString(new JSONObject("{\"respCode\":200}"), "respCode"));
    }

    @Test
    public void signSkipsSignatureAndEmptyValuesAndSortsTheRest() {
        // HashMap order is arbitrary, so matching the expected value also shows that getVivoSign
        // sorts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "二");
        params.put("a", "1");
        params.put("orderDesc", "");
        params.put("signature", "x");
        params.put("signMethod", "MD5");
        // md5("a=1&b=二&" + md5("k")), worked out apart from the code
        assertEquals("55ff8d9b89eb49885f19dbff1b7311d3", VivoSignUtils.getVivoSign(params, "k"));
    }
}
