/*
 * Callbacks through which VolleyRequest hands each result, tagged with its request tag, to
 * receivers.
 */
package cool.likecrazy.currency.volley;

import org.json.JSONArray;
import org.json.JSONObject;

public interface VolleyResponseInterface {
    void VolleyJsonReturn(String tag, JSONObject json);
    void VolleyJsonArrayReturn(String tag, JSONArray json);
    /**
     * error is the HTTP status, or 0 without a response.
     */
    void VolleyErrorReturn(String tag, int error, String message);

}
