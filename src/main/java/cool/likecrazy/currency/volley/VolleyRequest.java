/*
 * Wraps Volley JSON requests for the app. A caller constructs it with url, tag, HTTP method and
 * page, registers VolleyResponseInterface listeners, optionally sets a body, then calls one of the
 * Json*Request methods, which marks the object loading and queues a request under the tag through
 * Appc. Volley later invokes the success or error listener built here, which passes the result to
 * every registered listener along with the tag and then clears the loading flag. The match, city
 * and post variants also attach JSON and Basic authentication headers, while the plain and get
 * variants send Volley's default headers.
 */
package cool.likecrazy.currency.volley;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import cool.likecrazy.currency.Appc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyRequest {

    /**
     * Read only when building the plain JsonRequest url; values of 0 or less leave the url
     * unpaged.
     */
    private int page = 0;
    private int method;
    private String url;
    private String tag;
    private Map<String, String> headers;

    private JSONObject jsonPostBody = null;
    private JSONArray jsonArrayPostBody = null;

    /**
     * Nothing in this class reads or changes this flag apart from its own accessors.
     */
    private boolean lastpage = false;
    /**
     * True from the moment a request is queued until a response or error has been passed to the
     * listeners.
     */
    private boolean loading = false;
    /**
     * Notified in registration order, and a listener added twice is notified twice.
     */
    private List<VolleyResponseInterface> listeners = new ArrayList<>();


    public VolleyRequest(String url, String tag, int method, int page) {
        this.url = url;
        this.tag = tag;
        this.method = method;
        this.page = page;
    }

    /**
     * The callbacks read this list only when Volley delivers, so a listener added after queueing
     * but before delivery still receives the result.
     */
    public void addListener(VolleyResponseInterface toAdd) {
        listeners.add(toAdd);
    }

    /**
     * The tag given to the queue is the same tag later handed back to listeners.
     */
    public void JsonRequest() {
        setLoading(true);
        Appc.getInstance().addToRequestQueue(getJsonReq(), tag);
    }

    public void JsonGetRequest() {
        setLoading(true);
        Appc.getInstance().addToRequestQueue(getJsonGetReq(), tag);
    }

    public void JsonMatchRequest() {
        setLoading(true);
        Appc.getInstance().addToRequestQueue(getJsonMatchReq(), tag);
    }

    public void JsonCityRequest() {
        setLoading(true);
        Appc.getInstance().addToRequestQueue(getJsonCityReq(), tag);
    }

    public void JsonPostRequest() {
        setLoading(true);
        Appc.getInstance().addToRequestQueue(getJsonPostReq(), tag);
    }


    // Appends "/p/<page>" to the url when a page is set
    private JsonObjectRequest getJsonReq() {
        // For example, url "…/rates" with page 3 becomes "…/rates/p/3", while page 0 sends
        // "…/rates" unchanged. jsonPostBody stays null unless setJsonPostBody was called.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, getPage() > 0 ? url + "/p/" + getPage() : url, jsonPostBody, getJsonListener(), getErrorListener()) {
        };
        return jsonObjectRequest;
    }

    /**
     * Like getJsonReq, but it uses the bare url regardless of page.
     */
    private JsonObjectRequest getJsonGetReq() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonPostBody, getJsonListener(), getErrorListener()) {
        };
        return jsonObjectRequest;
    }

    private JsonObjectRequest getJsonMatchReq() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonPostBody, getJsonListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getMyHeaders();
            }
        };
        return jsonObjectRequest;
    }

    private JsonObjectRequest getJsonCityReq() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonPostBody, getJsonListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getMyHeaders();
            }
        };
        return jsonObjectRequest;
    }

    private JsonObjectRequest getJsonPostReq() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonPostBody, getJsonListener(), getErrorListener()) {
             @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getMyHeaders();
            }
        };
        return jsonObjectRequest;
    }


    private JsonArrayRequest getArrayPostReq() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, getJsonArrayListener(), getErrorListener()) {
        };
        return jsonArrayRequest;
    }


    private Response.Listener<JSONObject> getJsonListener() {
        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e(tag, response.toString());

                    // Passing the tag lets one receiver that owns several requests tell their
                    // responses apart.
                    for (VolleyResponseInterface vri : listeners) {
                        vri.VolleyJsonReturn(tag, response);
                    }
                    // Runs after every listener, so a listener still sees getLoading() as true
                    // while it handles the response.
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, e.toString());
                }
            }
        };
        return jsonListener;
    }

    /**
     * Array counterpart of getJsonListener, delivering to VolleyJsonArrayReturn.
     */
    private Response.Listener<JSONArray> getJsonArrayListener() {
        Response.Listener<JSONArray> jsonArrayListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Log.e(tag, response.toString());
                    for (VolleyResponseInterface vri : listeners) {
                        vri.VolleyJsonArrayReturn(tag, response);
                    }
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, e.toString());
                }
            }
        };
        return jsonArrayListener;
    }

    private Response.ErrorListener getErrorListener() {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(tag, "Error: " + error.getMessage());

                // HTTP status code, or 0 when there was no response
                int error_ret;
                // networkResponse is null when no HTTP response was received. A 401 reply, for
                // instance, passes 401 to the listeners.
                if (error.networkResponse != null) {
                    error_ret = error.networkResponse.statusCode;
                } else {
                    error_ret = 0;
                }

                for (VolleyResponseInterface vri : listeners) {
                    vri.VolleyErrorReturn(tag, error_ret, error.getMessage());
                }
                // Cleared after the listeners run, as on the success path.
                setLoading(false);
            }
        };
        return errorListener;
    }


    // JSON headers with Basic authentication
    private void setMyHeaders(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/json");

        // The user id joins a fixed prefix with Appc.versionDate, so the credentials follow that
        // value.
        final String id = "API_USER_PLACEHOLDER_" + Appc.versionDate;
        final String pwd = "API_PASSWORD_PLACEHOLDER";
        String creds = String.format("%s:%s", id, pwd);
        // NO_WRAP keeps line breaks out of the encoded "id:pwd", since a line break would break
        // the header value.
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

        params.put("Authorization", auth);
        headers = params;
    }

    /**
     * Rebuilds the headers on every call, so the headers field stays null until the first
     * authenticated request asks for them.
     */
    private Map<String, String> getMyHeaders(){
        setMyHeaders();
        return headers;
    }



    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * The body is read when a request is built, so it must be set before calling a Json*Request
     * method.
     */
    public void setJsonPostBody(JSONObject bodyObj) {
        this.jsonPostBody = bodyObj;
    }

    public void setJsonArrayPostBody(JSONArray bodyObj) {
        this.jsonArrayPostBody = bodyObj;
    }

    public void setLastPage(boolean lastpage) {
        this.lastpage = lastpage;
    }

    public boolean getLastPage() {
        return this.lastpage;
    }

    /**
     * Public, so callers can also reset the flag themselves.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getLoading() {
        return this.loading;
    }

}
