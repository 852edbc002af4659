/*
 * Checks that the pay-data helpers POST an order to a local HTTP server and hand back what it
 * answers. A JDK HttpServer on a free port stores each URL-decoded request body in forms and
 * replies with the current status and body fields, which a test may change between calls.
 * ChannelAndroid.getPaydataUrl is pointed at that server before the activity is built. PayData's
 * calls report through callBack into results only once the main looper is idled, while the
 * GlobalFuntion variants return the reply string directly.
 */
package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.m2.sdk.ChannelAndroid;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 支付数据：向本机的服务器 POST，解开 "reslut" */
@RunWith(RobolectricTestRunner.class)
public class PayDataTest {
    private HttpServer server;
    /**
     * Decoded request bodies in arrival order, so index 0 belongs to the first helper called in a
     * test.
     */
    private final List<String> forms = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * status and body are read on each request, so changing them takes effect on the next call; by
     * default the reply is ret 0 with "PAY-DATA" under reslut.
     */
    private int status = 200;
    private String body = "{\"ret\":0,\"reslut\":\"PAY-DATA\"}";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/paydata", exchange -> {
            // Decoding once turns the form back into readable text, so assertions can match the
            // raw JSON and the key=value pairs; a literal "+" would come back as a space.
            forms.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count of the reply, which is what the stream then
            // writes in full.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        ChannelAndroid.getPaydataUrl = "http://localhost:" + server.getAddress().getPort() + "/paydata";
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    private void callBack(int ret, String msg) {
        // Formats as "ret msg", e.g. ret 0 and msg "PAY-DATA" give "0 PAY-DATA".
        results.add(ret + " " + msg);
    }

    @Test
    public void payDataIsPostedAndUnwrapped() throws Exception {
        JSONObject order = new JSONObject("{\"orderid\":\"o1\",\"subject\":\"gem\",\"money\":\"6\",\"body\":\"b\",\"params\":\"p\","
                + "\"appid\":\"wx\",\"attach\":\"a\",\"acctype\":\"wx\",\"appv\":\"1\"}");
        PayData.getPayData(order, this::callBack);
        PayData.getPayDataNew(order, this::callBack);
        PayData.getWechatPayData(order, this::callBack);
        // The three helpers only queue their answers; idling the main looper delivers them, and
        // the assertions expect them in call order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 PAY-DATA", results.get(0));
        assertEquals("0 PAY-DATA", results.get(1));
        // The WeChat helper passes the whole reply body through instead of extracting reslut.
        assertEquals("0 " + body, results.get(2));
        // The first form is platform=2 plus a data value holding the order JSON with its quotes
        // backslash-escaped.
        assertTrue(forms.get(0), forms.get(0).startsWith("platform=2&data={\\\"orderid\\\":\\\"o1\\\""));
        // The second form sends key=value pairs with acctype and appv set to zFbApp and taptap,
        // although the order holds wx and 1.
        assertTrue(forms.get(1), forms.get(1).contains("acctype=zFbApp&appv=taptap&orderid=o1&subject=gem&money=6&body=b&params=p"));
        // The third form sends exactly these seven fields, in this order, from the order's own
        // values.
        assertEquals("appid=wx&body=b&orderid=o1&money=6&attach=a&acctype=wx&appv=1", forms.get(2));

        assertEquals("PAY-DATA", GlobalFuntion.getPayData(order));
        assertEquals("PAY-DATA", GlobalFuntion.getPayDataNew(order));
        // ret 不为 0 时原样返回
        body = "{\"ret\":3}";
        // With ret 3 the synchronous helper returns the whole body unchanged.
        assertEquals(body, GlobalFuntion.getPayData(order));
    }

    @Test
    public void failuresReachTheCallBack() throws Exception {
        JSONObject order = new JSONObject("{\"orderid\":\"o1\"}");
        // Only the status changes, so the default body comes back with HTTP 500.
        status = 500;
        PayData.getPayData(order, this::callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message starts with PAYDATA_FAIL followed by the status line, e.g. "...
        // HTTP/1.1 500 Internal Server Error".
        assertTrue(results.get(0), results.get(0).startsWith(PayData.PAYDATA_FAIL + " HTTP/1.1 500"));
        // The synchronous variant returns "{}" when the server fails.
        assertEquals("{}", GlobalFuntion.getPayData(order));

        // With the server stopped the connection itself fails, and the callback still gets
        // PAYDATA_FAIL followed by a message.
        server.stop(0);
        PayData.getPayData(order, this::callBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(1), results.get(1).startsWith(PayData.PAYDATA_FAIL + " "));
        assertEquals("{}", GlobalFuntion.getPayDataNew(order));
    }
}
