/*
 * Drives MainActivity, CurrencyActivity, SettingActivity and AtDialog under Robolectric.
 * RatesServer is started once for the class, and HTTP is routed to it before each test. launch
 * runs MainActivity through setup, and launchWithRate also waits for the loading dialog to close,
 * which marks the first rate request finishing. Tests that need a request to stay open route HTTP
 * to a socket that never answers; tests that need failure use a closed port. Expected labels are
 * recomputed from RatesServer.rate, so they follow its table.
 */
package cool.likecrazy.currency;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cool.likecrazy.currency.Activity.CurrencyActivity;
import cool.likecrazy.currency.Activity.MainActivity;
import cool.likecrazy.currency.Activity.SettingActivity;
import cool.likecrazy.currency.Objects.Money;
import cool.likecrazy.currency.Utils.AtDialog;
import cool.likecrazy.currency.Utils.SharedPreferenceUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import yql.RatesServer;

import static android.os.Looper.getMainLooper;
import static cool.likecrazy.currency.AppLauncher.proxyTo;
import static cool.likecrazy.currency.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens' jobs, with the app started as Android starts it and the rates stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static int ratesPort;
    /** Takes connections and never answers, so a request stays pending. */
    static ServerSocket silent;
    /**
     * Kept so that a test can pause and resume the same MainActivity.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @BeforeClass
    public static void startServers() throws IOException {
        ratesPort = RatesServer.start(0);
        silent = new ServerSocket(0);
    }

    @Before
    public void pointAtRates() {
        // Proxy settings are JVM-wide system properties that some tests redirect, so each test
        // starts from the rates server again.
        proxyTo(ratesPort);
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return main = controller.get();
    }

    MainActivity launchWithRate() throws InterruptedException {
        launch();
        // The latest dialog is the AtDialog that launch showed, and it closes once the rate
        // request has finished.
        waitFor(20, () -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    String label(String from, String to) {
        // The server's string is parsed and concatenated back. For example, "1330" shows as "1 USD
        // = 1330.0 KRW".
        return "1 " + from + " = " + Double.parseDouble(RatesServer.rate(from, to)) + " " + to;
    }

    @Test
    public void opensWithCustomActionBarDefaultsDialogAndScreenHit() {
        // The silent socket keeps the rate request pending, so the dialog is still showing when
        // checked.
        proxyTo(silent.getLocalPort());
        launch();
        ActionBar bar = main.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertNotNull(bar.getCustomView().findViewById(R.id.action_bar_title));
        assertEquals("United States Dollar (USD) >", text(R.id.currencyMoneyImg));
        assertEquals("South Korean Won (KRW) >", text(R.id.baseMoneyImg));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AtDialog && dialog.isShowing());
        // The first analytics hit of the test carries the screen name "android_main" as its &cd
        // parameter.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&cd=android_main"));
        // The pending request never ends, so the dialog is closed here by hand.
        dialog.dismiss();
    }

    @Test
    public void liveRateFillsTheListAndLabelAndClosesTheDialog() throws InterruptedException {
        launchWithRate();
        assertEquals(label("USD", "KRW"), text(R.id.baseCurrency));
        assertEquals(2, Appc.currencyArrayList.size());
    }

    @Test
    public void keypadConvertsAndDeletesOnlyInTheCurrencyField() throws InterruptedException {
        launchWithRate();
        double rate = Double.parseDouble(RatesServer.rate("USD", "KRW"));
        // A digit pressed while the result field has focus must leave the typed field empty.
        main.findViewById(R.id.baseMoneyEdt).requestFocus();
        main.findViewById(R.id.num5).performClick();
        assertEquals("", text(R.id.currencyMoneyEdt));
        main.findViewById(R.id.currencyMoneyEdt).requestFocus();
        main.findViewById(R.id.num1).performClick();
        main.findViewById(R.id.num2).performClick();
        assertEquals("12", text(R.id.currencyMoneyEdt));
        // The result is Double.toString of amount times rate. For example, 12 × 1330.0 shows as
        // "15960.0".
        assertEquals(Double.toString(12 * rate), text(R.id.baseMoneyEdt));
        main.findViewById(R.id.dot).performClick();
        main.findViewById(R.id.num5).performClick();
        // A second dot is ignored, so the text stays "12.5".
        main.findViewById(R.id.dot).performClick();
        assertEquals("12.5", text(R.id.currencyMoneyEdt));
        assertEquals(Double.toString(12.5 * rate), text(R.id.baseMoneyEdt));
        // Three deletes remove "5", "." and "2", leaving "1", whose result is the rate itself.
        main.findViewById(R.id.del).performClick();
        main.findViewById(R.id.del).performClick();
        main.findViewById(R.id.del).performClick();
        assertEquals("1", text(R.id.currencyMoneyEdt));
        assertEquals(Double.toString(rate), text(R.id.baseMoneyEdt));
        // The second delete hits an empty field and must leave both fields empty without error.
        main.findViewById(R.id.del).performClick();
        main.findViewById(R.id.del).performClick();
        assertEquals("", text(R.id.currencyMoneyEdt));
        assertEquals("", text(R.id.baseMoneyEdt));
    }

    @Test
    public void swapExchangesThePairsAndFetchesTheReverse() throws InterruptedException {
        launchWithRate();
        // Swapping exchanges both code and name pairs in Appc and starts a fetch of the reverse
        // rate.
        main.findViewById(R.id.swapBtn).performClick();
        assertEquals("KRW South Korean Won USD United States Dollar",
                Appc.currencyCode + " " + Appc.currencyName + " " + Appc.paramCode + " " + Appc.paramName);
        assertEquals("South Korean Won (KRW) >", text(R.id.currencyMoneyImg));
        assertEquals("United States Dollar (USD) >", text(R.id.baseMoneyImg));
        // The reverse fetch is asynchronous. Here 1/1330 rounds to 0.00075188, which
        // Double.toString prints as "7.5188E-4".
        waitFor(20, () -> text(R.id.baseCurrency).startsWith("1 KRW"));
        assertEquals(label("KRW", "USD"), text(R.id.baseCurrency));
    }

    @Test
    public void pickerListsEveryCurrencyAndSetsTheChosenSide() throws InterruptedException {
        launchWithRate();
        main.findViewById(R.id.baseMoneyImg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencyActivity.class.getName(), intent.getComponent().getClassName());
        // The result-side button sends type 1, so the picker will set the param side.
        assertEquals(1, intent.getIntExtra("type", -1));
        // Pausing main first lets the later resume act like a return from the picker.
        controller.pause();
        CurrencyActivity picker = Robolectric.buildActivity(CurrencyActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.currency_list);
        // The picker must show all 160 entries of Appc.moneyArrayList.
        assertEquals(160, list.getCount());
        Money picked = Appc.moneyArrayList.get(2);
        assertEquals(picked.getName(), ((TextView) list.getChildAt(2).findViewById(R.id.currency_item_name)).getText());
        // Picking sets only the param side; the currency side stays USD.
        shadowOf(list).performItemClick(2);
        assertEquals(picked.getCode() + " " + picked.getName(), Appc.paramCode + " " + Appc.paramName);
        assertEquals("USD", Appc.currencyCode);
        assertTrue(picker.isFinishing());
        // Once resumed, main is expected to fetch USD against the picked code, and the label ends
        // with that code when done.
        controller.resume();
        waitFor(20, () -> text(R.id.baseCurrency).endsWith(picked.getCode()));
        assertEquals(label("USD", picked.getCode()), text(R.id.baseCurrency));
    }

    @Test
    public void offlineRateComesFromTheStoredPairOrIsOne() throws Exception {
        // With the port closed, the live request fails and no USDKRW is stored yet, so the offline
        // rate is 1.0.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        launchWithRate();
        assertEquals("1 USD = 1.0 KRW", text(R.id.baseCurrency));
        SharedPreferenceUtil.putStringSharedPreference(main, "USDKRW", "1234.5");
        // Pausing and resuming triggers another lookup, which now reads the stored 1234.5.
        controller.pause().resume();
        waitFor(20, () -> !text(R.id.baseCurrency).equals("1 USD = 1.0 KRW"));
        assertEquals("1 USD = 1234.5 KRW", text(R.id.baseCurrency));
    }

    @Test
    public void settingsItemOpensTheSettingsScreen() {
        proxyTo(silent.getLocalPort());
        launch();
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.swapBtn)).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void loadingDialogFlipsAlternatesItsIconAndIgnoresBack() throws InterruptedException {
        // AtDialog is given a set-up activity as its context.
        AtDialog dialog = new AtDialog(Robolectric.buildActivity(SettingActivity.class).setup().get());
        dialog.show();
        ImageView icon = (ImageView) dialog.findViewById(R.id.loading_img1);
        assertEquals(R.drawable.loading_icon_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // After 300 ms of looper time the icon has turned around its Y axis.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(0f, icon.getRotationY());
        // The icon alternates between loading_icon_2 and loading_icon_1.
        waitFor(20, () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.loading_icon_2);
        assertEquals(R.drawable.loading_icon_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitFor(20, () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.loading_icon_1);
        assertEquals(R.drawable.loading_icon_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Back leaves the dialog showing; only dismiss closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
