/*
 * Checks helpers that callers other than the screens use. It sends VolleyRequest against a local
 * HttpServer, and it exercises CurrencyUtils query building, parsing, storage and rate lookup. It
 * also covers DateUtils formatting, parsing and the stored "lastMatch" time. The tests use the
 * Robolectric application as their Context, so preference writes made inside a test are seen by
 * later reads in the same test.
 */
package cool.likecrazy.currency;

import android.content.Context;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import cool.likecrazy.currency.Objects.Currency;
import cool.likecrazy.currency.Utils.CurrencyUtils;
import cool.likecrazy.currency.Utils.DateUtils;
import cool.likecrazy.currency.Utils.SharedPreferenceUtil;
import cool.likecrazy.currency.volley.VolleyRequest;
import cool.likecrazy.currency.volley.VolleyResponseInterface;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cool.likecrazy.currency.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The helper calls that callers other than the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The preferences that SharedPreferenceUtil reads and writes are reached through this context.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void requestKindsReachTheServerAndHandEveryListenerTheAnswerOrStatus() throws Exception {
        // Answers with the path and Authorization header it was sent, and 404 for /missing.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the path and the Authorization header back as JSON. A missing header concatenates
        // as the text "null", which is why GET answers are expected to end in "null".
        echo.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("{\"path\":\"" + path + "\",\"auth\":\""
                    + exchange.getRequestHeaders().getFirst("Authorization") + "\"}").getBytes();
            // A 404 for /missing lets the error listener receive an HTTP status instead of a body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        String server = "http://127.0.0.1:" + echo.getAddress().getPort();
        int closedPort;
        // The port is closed again at once, so the request to it gets no response and is expected
        // to report error 0.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // Listener calls append from whichever thread delivers them, so the list is synchronized.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        VolleyResponseInterface listener = new VolleyResponseInterface() {
            public void VolleyJsonReturn(String tag, JSONObject json) {
                answers.add(tag + " " + json.optString("path") + " " + json.optString("auth"));
            }

            public void VolleyJsonArrayReturn(String tag, JSONArray json) {
            }

            // Each error is recorded as tag plus code. The expected codes are 404 for an HTTP
            // error and 0 when no response came.
            public void VolleyErrorReturn(String tag, int error, String message) {
                answers.add(tag + " " + error);
            }
        };

        // Page 2 is expected to reach the server as "/list/p/2". With page 0 the path stays as
        // given, as with /post and /missing.
        VolleyRequest paged = new VolleyRequest(server + "/list", "paged", Request.Method.GET, 2);
        paged.addListener(listener);
        // The same listener is added twice, and the expected list holds the paged answer twice, so
        // every registration is called.
        paged.addListener(listener);
        paged.JsonRequest();
        VolleyRequest post = new VolleyRequest(server + "/post", "post", Request.Method.POST, 0);
        // Only the POST is expected to carry Authorization; the GET answers echo "null".
        post.setJsonPostBody(new JSONObject().put("a", 1));
        post.addListener(listener);
        post.JsonPostRequest();
        VolleyRequest missing = new VolleyRequest(server + "/missing", "missing", Request.Method.GET, 0);
        missing.addListener(listener);
        missing.JsonGetRequest();
        VolleyRequest refused = new VolleyRequest("http://127.0.0.1:" + closedPort + "/", "refused", Request.Method.GET, 0);
        refused.addListener(listener);
        refused.JsonGetRequest();
        // Five answers are expected: two from the doubly registered paged request, plus post,
        // missing and refused.
        waitFor(20, () -> answers.size() == 5);
        echo.stop(0);

        // The expected header is "Basic " followed by the Base64 of user colon password, where the
        // user name ends in Appc.versionDate.
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                ("API_USER_PLACEHOLDER_" + Appc.versionDate + ":API_PASSWORD_PLACEHOLDER").getBytes());
        List<String> expected = Arrays.asList("missing 404", "paged /list/p/2 null", "paged /list/p/2 null",
                "post /post " + auth, "refused 0");
        // Delivery order across requests is not fixed, so the answers are sorted and compared with
        // an alphabetical list.
        Collections.sort(answers);
        assertEquals(expected, answers);
        // After its answer arrives, the request must no longer report itself as loading.
        assertFalse(paged.getLoading());
    }

    @Test
    public void currencyRulesQueryParseStoreAndFallBack() throws Exception {
        // Each list currency is expected to be paired with KRW, quoted and comma-joined in list
        // order.
        String query = CurrencyUtils.initQuery("KRW");
        assertTrue(query.startsWith("\"AEDKRW\",\"AFNKRW\","));
        // Splitting on commas gives one part per list entry, so there is no empty trailing part.
        assertEquals(Appc.moneyArrayList.size(), query.split(",").length);

        String answer = "{\"query\":{\"results\":{\"rate\":[{\"id\":\"USDKRW\",\"Name\":\"USD/KRW\",\"Rate\":\"1100.5\","
                + "\"Date\":\"1/2/2015\",\"Time\":\"1:00pm\",\"Ask\":\"1101\",\"Bid\":\"1100\"}]}}}";
        // When the only rate is "N/A", parse returns nothing and stores no history.
        assertTrue(CurrencyUtils.parse(app, answer.replace("1100.5", "N/A")).isEmpty());
        assertEquals("", SharedPreferenceUtil.getStringSharedPreference(app, "currencyHistory"));
        ArrayList<Currency> rates = CurrencyUtils.parse(app, answer);
        // The history is stored as JSONObject's re-serialized text, not as the raw answer string.
        assertEquals(new JSONObject(answer).toString(), SharedPreferenceUtil.getStringSharedPreference(app, "currencyHistory"));

        Appc.currencyArrayList = rates;
        // The lookup matches id "USDKRW" exactly.
        assertEquals(1100.5, CurrencyUtils.getCurrencyRate("USD", "KRW"), 0);
        // The reverse pair KRWUSD is not in the list, and the result is 1.0, not the inverse
        // 1/1100.5.
        assertEquals(1.0, CurrencyUtils.getCurrencyRate("KRW", "USD"), 0);
        // With no stored USDEUR the offline rate is 1.0. The unparsable "abc" stored next also
        // gives 1.0.
        assertEquals(1.0, CurrencyUtils.getOfflineCurrencyRate(app, "USD", "EUR"), 0);
        SharedPreferenceUtil.putStringSharedPreference(app, "USDEUR", "abc");
        assertEquals(1.0, CurrencyUtils.getOfflineCurrencyRate(app, "USD", "EUR"), 0);
    }

    @Test
    public void dateFormatsParsesAndKeepsTheLatestMatch() throws Exception {
        // Months are zero-based as in Calendar, so month 3 formats as April.
        assertEquals("1999-04-30 00:00:00", DateUtils.UpFormDate(1999, 3, 30));
        assertEquals("Apr 30. 1999", DateUtils.OutFormDate(1999, 3, 30));
        assertEquals("Apr 30. 1999", DateUtils.upToOutDate("1999-04-30 13:20:40"));
        // Text that is not in the stored "yyyy-MM-dd HH:mm:ss" form converts to "".
        assertEquals("", DateUtils.upToOutDate("30.04.1999"));
        Locale locale = Locale.getDefault();
        // The default locale is switched to Korean to show that parsing the English "Apr" still
        // yields month 3. It is restored in finally so later tests keep the usual locale.
        Locale.setDefault(Locale.KOREA);
        try {
            assertEquals(3, DateUtils.down_stringToCalendar(DateUtils.OutFormDate(1999, 3, 30)).get(Calendar.MONTH));
        } finally {
            Locale.setDefault(locale);
        }

        // The second time is later than the first, so the call returns true and stores the second
        // time as lastMatch.
        assertTrue(DateUtils.isCheckMatch(app, "2015-01-01 10:00:00", "2015-01-02 10:00:00"));
        assertEquals("2015-01-02 10:00:00", SharedPreferenceUtil.getStringSharedPreference(app, "lastMatch"));
        // An earlier second time returns false, and so does an unparsable one.
        assertFalse(DateUtils.isCheckMatch(app, "2015-01-03 10:00:00", "2015-01-02 12:00:00"));
        assertFalse(DateUtils.isCheckMatch(app, "2015-01-01 10:00:00", "not a date"));
        // Both times are earlier than the stored lastMatch, so the stored value must stay
        // unchanged.
        DateUtils.isSaveMatchTime(app, "2015-01-01 00:00:00", "2015-01-01 12:00:00");
        assertEquals("2015-01-02 10:00:00", SharedPreferenceUtil.getStringSharedPreference(app, "lastMatch"));
    }
}
