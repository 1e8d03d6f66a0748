package cool.likecrazy.currency.volley;

import org.json.JSONArray;
import org.json.JSONObject;

public interface VolleyResponseInterface {
    void VolleyJsonReturn(String tag, JSONObject jobj);
    void VolleyJsonArrayReturn(String tag, JSONArray jarry);
    /**
     * error is the HTTP status, or 0 when no response arrived.
     */
    void VolleyErrorReturn(String tag, int error, String message);

}
