package cool.likecrazy.currency;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import cool.likecrazy.currency.Objects.Currency;
import cool.likecrazy.currency.Objects.Money;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: holds what the screens share (the chosen pair, the rates, the currency list),
 * the one Volley queue and the analytics trackers.
 */
public class Appc extends Application {
    public enum TrackerName { APP_TRACKER }

    private static final String PROPERTY_ID = "UA-00000000-0";

    /** The typed side: amounts in this currency are multiplied by the rate. */
    public static String currencyCode, currencyName;
    /** The result side. */
    public static String paramCode, paramName;
    public static String api_url_header = "http://query.yahooapis.com/v1/public/yql?q=select * from yahoo.finance.xchange where pair in (";
    public static String api_url_footer = ")&format=json&env=store://datatables.org/alltableswithkeys&callback=";
    public static String versionDate = "";
    public static Drawable ActionBarBg;
    public static ArrayList<Currency> currencyArrayList;
    public static ArrayList<Money> moneyArrayList;

    private static Appc mInstance;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private RequestQueue mRequestQueue;

    /**
     * Sets the shared state anew for each start of the process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        currencyCode = "USD";
        currencyName = "United States Dollar";
        paramCode = "KRW";
        paramName = "South Korean Won";
        ActionBarBg = new ColorDrawable(getResources().getColor(R.color.action_bar));
        currencyArrayList = new ArrayList<>();
        // Split as CurrencyService.initMoneyArray does: the code, then the name.
        moneyArrayList = new ArrayList<>();
        for (String param : getResources().getStringArray(R.array.off_query_params))
            moneyArrayList.add(new Money(param.substring(0, 3), param.substring(3)));
    }

    public static synchronized Appc getInstance() {
        return mInstance;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId))
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        return mTrackers.get(trackerId);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.add(req);
    }
}
