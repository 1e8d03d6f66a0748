/*
 * Helpers around exchange-rate data. initQuery joins quoted pair codes from Appc.moneyArrayList.
 * getCurrencyRate looks a pair up in Appc.currencyArrayList, and getOfflineCurrencyRate reads the
 * rate that downloadParse stored in shared preferences under the same pair code. All three parsers
 * walk query.results.rate into Currency objects. The string version also saves the whole JSON as
 * "currencyHistory", the object version only returns the list, and downloadParse stores each rate
 * and returns an empty list.
 */
package cool.likecrazy.currency.Utils;

import android.content.Context;

import cool.likecrazy.currency.Appc;
import cool.likecrazy.currency.Objects.Currency;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyUtils {
    /**
     * Holds the id of the last entry downloadParse stored. On an exception in entry k it still
     * holds the id of entry k-1, or a value left from an earlier call, since it is static and
     * shared.
     */
    public static String error_code = "";

    public static String initQuery(String base) {   /* 쿼리용 스트링을 얻는 함수, 파라미터는 기준이 되는 화폐단위 */
        // An empty list returns "". Codes EUR and JPY with base USD give "EURUSD","JPYUSD".
        String query = "";
        for (int i = 0; i < Appc.moneyArrayList.size(); i++)
            /**
             * 이러한 형태의 쿼리문을 만들기 위해서 왼쪽의 반복문을 쓴다.
             * q=select * from yahoo.finance.xchange where pair in ("USDEUR", "USDRUB")
             */
            if (i == 0)
                query = "\"" + Appc.moneyArrayList.get(i).getCode() + base + "\"";
            else
                query += ",\"" + Appc.moneyArrayList.get(i).getCode() + base + "\"";
        return query;
    }

    //================================================================================
    // CURRENCY
    //================================================================================
    /**
     * 온라인상태일때 환율 정보를 얻어오는 함수
     * 환율 정보를 가진 Object 배열의 크기만큼 반복문으로 비교하면서 찾는다
     */
    public static double getCurrencyRate( String from, String to) {

        Logger.e(from+to);
        // The pair is looked up as from followed by to, so "USD" and "KRW" give "USDKRW"; the
        // first element with that exact id wins.
        String code = from + to;
        double returnRt = 1.0;

        for( int i = 0; i < Appc.currencyArrayList.size(); i++ )
            /* 어레이 안에 있는 객체의 아이디가 맞다면 그 객체에 등록되어있는 환율 수치를 가져온다.*/
            if( Appc.currencyArrayList.get(i).getId().equals(code) ) {
                returnRt = Appc.currencyArrayList.get(i).getRate();
                break;
            }
        return returnRt; /* 찾을 수 없었다면 1를 리턴한다. (환율이 1이라는 것은 결국 두 화폐단위가 동일하다는 것과 같다. */
    }

    //================================================================================
    // OFF CURRENCY
    //================================================================================
    public static double getOfflineCurrencyRate( Context mContext, String from, String to ) {

        Logger.e(from+to);
        String code = from + to;
        double returnRt = 1.0;

        /* 쉐어드에 저장된 환율 수치를 가져온다. */
        String rateString = SharedPreferenceUtil.getStringSharedPreference(mContext, code);

        // downloadParse writes each rate as text under this same pair key. An empty value keeps
        // 1.0, and text that does not parse is logged and also keeps 1.0.
        try {
            if( !rateString.equals("") )
                returnRt = Double.parseDouble(rateString);
        } catch (Exception e) {
            Logger.e(e.toString());
        }

        return returnRt; /* 찾을 수 없었다면 1를 리턴한다. (환율이 1이라는 것은 결국 두 화폐단위가 동일하다는 것과 같다. */
    }

    //================================================================================
    // CURRENCY PARSING
    //================================================================================
    public static ArrayList<Currency> parse(Context mContext, String jsonString) {
        ArrayList<Currency> currencyArrayList = new ArrayList<>();

        // Any JSONException, whether from bad text or a missing key or field, ends the loop.
        // Entries parsed before it are still returned, and "currencyHistory" is saved only when
        // every entry parsed.
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject query = json.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");
            JSONArray rate = results.getJSONArray("rate");

            for (int i = 0; i < rate.length(); i++) {

                JSONObject currency = rate.getJSONObject(i);

                Currency mCurrency = new Currency(
                        currency.getString("id"),
                        currency.getString("Name"),
                        currency.getString("Date"),
                        currency.getString("Time"),
                        currency.getDouble("Rate"),
                        currency.getDouble("Ask"),
                        currency.getDouble("Bid")
                );
                currencyArrayList.add(mCurrency);
            }

            /**
             * 쉐어드에 JSON 객체를 <String형태로> "currencyHistory"를 키로 하여 저장한다.
             */
            String currencyHistory = json.toString();
            SharedPreferenceUtil.putStringSharedPreference(mContext.getApplicationContext(), "currencyHistory", currencyHistory);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }

        return currencyArrayList;
    }

    /**
     * Same walk as the string version, without saving anything.
     */
    public static ArrayList<Currency> parse(Context mContext, JSONObject json) {
        ArrayList<Currency> currencyArrayList = new ArrayList<>();

        try {
            JSONObject query = json.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");
            JSONArray rate = results.getJSONArray("rate");

            for (int i = 0; i < rate.length(); i++) {
                JSONObject currency = rate.getJSONObject(i);

                Currency mCurrency = new Currency(
                        currency.getString("id"),
                        currency.getString("Name"),
                        currency.getString("Date"),
                        currency.getString("Time"),
                        currency.getDouble("Rate"),
                        currency.getDouble("Ask"),
                        currency.getDouble("Bid")
                );
                currencyArrayList.add(mCurrency);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }

        return currencyArrayList;
    }

    public static ArrayList<Currency> downloadParse(Context mContext, JSONObject json) {
        ArrayList<Currency> currencyArrayList = new ArrayList<>();

        // An empty object, which CurrencyService passes on for a failed request, throws at "query"
        // and stores nothing. A failure in a later entry leaves the earlier entries stored.
        try {
            JSONObject query = json.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");
            JSONArray rate = results.getJSONArray("rate");

            for (int i = 0; i < rate.length(); i++) {
                JSONObject currency = rate.getJSONObject(i);

                Currency mCurrency = new Currency(
                        currency.getString("id"),
                        currency.getString("Name"),
                        currency.getString("Date"),
                        currency.getString("Time"),
                        currency.getDouble("Rate"),
                        currency.getDouble("Ask"),
                        currency.getDouble("Bid")
                );
                error_code = mCurrency.getId();
                // The double is saved in its string form, so 1.5 becomes "1.5", which
                // getOfflineCurrencyRate turns back into a double with Double.parseDouble.
                SharedPreferenceUtil.putStringSharedPreference(mContext.getApplicationContext(), mCurrency.getId(), ""+mCurrency.getRate() );
                Logger.e( mCurrency.getId() + mCurrency.getRate() );
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(error_code + " == " + e.toString());
        }

        // Nothing is added to currencyArrayList here, so the returned list is always empty.
        return currencyArrayList;
    }
}
