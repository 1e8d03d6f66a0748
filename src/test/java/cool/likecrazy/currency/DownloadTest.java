/*
 * Runs the offline-rates download end to end. The settings button must start CurrencyService, and
 * the service must store a rate under each six-letter pair key and stop itself. A later
 * MainActivity with no reachable server must then show the stored USDKRW rate. A second test
 * routes HTTP to a closed port to check that the service still stops when every request fails.
 * Both tests route HTTP with proxyTo and pump the main looper with waitFor.
 */
package cool.likecrazy.currency;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cool.likecrazy.currency.Activity.MainActivity;
import cool.likecrazy.currency.Activity.SettingActivity;
import cool.likecrazy.currency.Service.CurrencyService;
import cool.likecrazy.currency.Utils.SharedPreferenceUtil;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import yql.RatesServer;

import static cool.likecrazy.currency.AppLauncher.proxyTo;
import static cool.likecrazy.currency.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's download of offline rates, which the converter then uses offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadStoresEveryPairStopsAndServesTheOfflineRate() throws Exception {
        proxyTo(RatesServer.start(0));
        Application app = RuntimeEnvironment.getApplication();
        // The click only records the start. Robolectric does not run the service, so it is built
        // below from the recorded intent.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.downloadBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CurrencyService.class.getName(), intent.getComponent().getClassName());
        CurrencyService service = Robolectric.buildService(CurrencyService.class, intent).create().get();
        // Robolectric writes the whole preferences file at each of the 25,600 stores: this takes minutes.
        waitFor(600, () -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The stored text must equal the double's own text form. For example, a server rate "1330"
        // must be stored as "1330.0". The pairs cover a same-currency pair and both ends of the
        // list.
        for (String pair : new String[] {"AEDAED", "EURUSD", "ZWLKRW", "USDZWL"})
            assertEquals(pair, Double.toString(Double.parseDouble(RatesServer.rate(pair.substring(0, 3), pair.substring(3)))),
                    SharedPreferenceUtil.getStringSharedPreference(app, pair));

        // Opening and closing a socket leaves a port nobody listens on, so connections are refused
        // and the offline path is taken.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading dialog closing marks the point where the offline fallback has filled the
        // label.
        waitFor(20, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1 USD = " + SharedPreferenceUtil.getStringSharedPreference(app, "USDKRW") + " KRW",
                ((TextView) main.findViewById(R.id.baseCurrency)).getText().toString());
    }

    @Test
    public void failedRequestsDoNotHaltTheDownload() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        CurrencyService service = Robolectric.buildService(CurrencyService.class).create().get();
        // No server answers, so each request fails quickly and 120 seconds bounds the whole run.
        waitFor(120, () -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
