/*
 * Downloads exchange rates in the background and stores them through CurrencyUtils.downloadParse.
 * onCreate reads a string-array resource into moneyArrayList. For each element it builds sixteen
 * query groups with initQuery and turns each group into a VolleyRequest whose URL is the header,
 * the group and the footer, with spaces as %20. Only the first request is sent from onCreate; each
 * answer arriving in VolleyJsonReturn is stored and then starts the next one, so requests run one
 * at a time in list order, with cnt as the shared position. Failed requests go through the same
 * path as empty answers, and after the last answer the service stops itself.
 */
package cool.likecrazy.currency.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;

import cool.likecrazy.currency.Objects.Money;
import cool.likecrazy.currency.R;
import cool.likecrazy.currency.Utils.CurrencyUtils;
import cool.likecrazy.currency.Utils.Logger;
import cool.likecrazy.currency.volley.VolleyRequest;
import cool.likecrazy.currency.volley.VolleyResponseInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyService extends Service implements VolleyResponseInterface {

    /**
     * Filled from the resource in onCreate. Each entry's first three characters become the first
     * Money argument and the rest becomes the second.
     */
    public static String[] query_params = null;
    public String query = "";
    /**
     * Joined with a group from initQuery and api_url_footer to form one request URL; the only
     * encoding, done in onCreate, turns spaces into %20.
     */
    public String api_url_header = "http://query.yahooapis.com/v1/public/yql?q=select * from yahoo.finance.xchange where pair in (";
    public String api_url_footer = ")&format=json&env=store://datatables.org/alltableswithkeys&callback=";

    /**
     * Filled once by initMoneyArray; initQuery reads elements 0 to 159 from it.
     */
    public ArrayList<Money> moneyArrayList = new ArrayList<Money>();
    /**
     * Sixteen requests per element of moneyArrayList, ordered by element and then by group; cnt
     * walks this list.
     */
    ArrayList<VolleyRequest> vrCurrencyList = new ArrayList<VolleyRequest>();

    /**
     * Index in vrCurrencyList of the request whose answer is awaited; only VolleyJsonReturn
     * advances it.
     */
    int cnt = 0;

    /**
     * Returning null means the service cannot be bound; it only does work while started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("service start");

        // initMoneyArray must run before the loop below, since initQuery reads moneyArrayList.
        query_params = getResources().getStringArray(R.array.off_query_params);
        initMoneyArray(query_params);

        // With 160 elements this makes 160 × 16 = 2560 requests.
        for (int i = 0; i < moneyArrayList.size(); i++) {
            String[] currencyEach = initQuery(moneyArrayList.get(i).getCode());
            for (int j = 0; j < currencyEach.length; j++) {
                // The tag carries the index i of the base element, so all sixteen requests for one
                // base share a tag.
                vrCurrencyList.add(new VolleyRequest((api_url_header + currencyEach[j] + api_url_footer).replaceAll(" ", "%20"), "DownLoad" + i, Request.Method.GET, 1));
            }
        }

        // Only the first request starts here; the rest are chained from VolleyJsonReturn. With an
        // empty list nothing is sent and stopSelf is not reached.
        if( vrCurrencyList.size() > 0 ) {
            Logger.e("service vr size == "+vrCurrencyList.size());

            // The listener is set before sending so that the answer comes back to this service.
            vrCurrencyList.get(0).addListener(this);
            vrCurrencyList.get(0).JsonGetRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void VolleyJsonReturn(String tag, JSONObject json) {
        // The last request is recognised through cnt. When cnt + 1 reaches the list size, for
        // example cnt 2559 of 2560, the answer is stored and the service stops instead of sending
        // another request.
        if (tag.equals("DownLoad"+vrCurrencyList.size()) || cnt + 1 >= vrCurrencyList.size()) {
            // 마지막
            CurrencyUtils.downloadParse(this.getApplicationContext(), json);
            Logger.e("complete");
            this.stopSelf();
        } else {
            // Each rate in the answer is written to shared preferences under its pair id; the
            // returned list is not used.
            CurrencyUtils.downloadParse(this.getApplicationContext(), json);
            Logger.e("cnt == "+cnt);
            // cnt is advanced before the next request is looked up, so the request at the new
            // index is both the one sent now and the one awaited next.
            cnt++;
            vrCurrencyList.get(cnt).addListener(this);
            vrCurrencyList.get(cnt).JsonGetRequest();
        }
    }

    @Override
    public void VolleyJsonArrayReturn(String tag, JSONArray json) {

    }

    /**
     * A failed request is handed on as an empty answer, which stores nothing, so the next request
     * still starts and the service still stops after the last.
     */
    @Override
    public void VolleyErrorReturn(String tag, int param, String msg) {
        VolleyJsonReturn(tag, new JSONObject());
    }

    /**
     * Appends to moneyArrayList, so a second call adds duplicates. An entry shorter than three
     * characters makes substring throw.
     */
    public void initMoneyArray(String[] query_params) {
        for( int i = 0; i < query_params.length; i++ )
            moneyArrayList.add( new Money(query_params[i].substring(0, 3), query_params[i].substring(3)) );
        Logger.e("size == "+moneyArrayList.size());
    }

    /**
     * Group k holds the quoted pairs for elements 10k to 10k+9, each element's code followed by
     * base and joined by commas; for base "USD" a group reads "EURUSD","JPYUSD",… with ten
     * entries. moneyArrayList must hold at least 160 elements or get throws, and elements past
     * index 159 are never included.
     */
    public String[] initQuery(String base) {
        String[] queries = new String[16];

        for (int i = 0; i < 10; i++) {
            if (i == 0)
                queries[0] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[0] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 10; i < 20; i++) {
            if (i == 10)
                queries[1] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[1] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 20; i < 30; i++) {
            if (i == 20)
                queries[2] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[2] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 30; i < 40; i++) {
            if (i == 30)
                queries[3] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[3] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 40; i < 50; i++) {
            if (i == 40)
                queries[4] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[4] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 50; i < 60; i++) {
            if (i == 50)
                queries[5] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[5] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 60; i < 70; i++) {
            if (i == 60)
                queries[6] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[6] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 70; i < 80; i++) {
            if (i == 70)
                queries[7] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[7] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 80; i < 90; i++) {
            if (i == 80)
                queries[8] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[8] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 90; i < 100; i++) {
            if (i == 90)
                queries[9] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[9] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 100; i < 110; i++) {
            if (i == 100)
                queries[10] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[10] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 110; i < 120; i++) {
            if (i == 110)
                queries[11] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[11] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 120; i < 130; i++) {
            if (i == 120)
                queries[12] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[12] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 130; i < 140; i++) {
            if (i == 130)
                queries[13] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[13] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 140; i < 150; i++) {
            if (i == 140)
                queries[14] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[14] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        for (int i = 150; i < 160; i++) {
            if (i == 150)
                queries[15] = "\"" + moneyArrayList.get(i).getCode() + base + "\"";
            else
                queries[15] += ",\"" + moneyArrayList.get(i).getCode() + base + "\"";
        }

        return queries;
    }
}
