/*
 * Fetches a remote JSON settings file over HTTP through the shared Volley queue and stores
 * selected fields in the private DataFile SharedPreferences. Callers use enqueueWork, which
 * schedules onHandleWork under JOB_ID. onHandleWork queues a GET request and hands the response
 * body to parseJson. parseJson checks a top-level process flag, then reads three sections (update,
 * message, ad_scrolling), each gated by its own process_id flag, and passes their fields to
 * saveData. Because saveData writes only non-null arguments, each section updates its own keys
 * without clearing the others.
 */
package dictionary.japanese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadIntentService extends JobIntentService {

    /**
     * Work enqueued under this id for this service class is delivered to onHandleWork in order.
     */
    static final int JOB_ID = 1000;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DownloadIntentService.class, JOB_ID, work);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // The request runs asynchronously on the Volley queue, so onHandleWork returns as soon as
        // it is queued. parseJson runs later from the response listener. On a network or HTTP
        // failure only a debug log line is written and no stored values change.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.vendor.example/getdata/data_"+ getString(R.string.json_name)+".json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        parseJson(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("myTag: Volley Error = ", error.toString());
                    }
                });

        // Turning off caching for this request and clearing the shared queue's cache make each run
        // fetch the file from the network rather than reuse a stored response.
        stringRequest.setShouldCache(false);
        MySingletonVolley.getInstance(DownloadIntentService.this).getRequestQueue().getCache().clear();
        MySingletonVolley.getInstance(DownloadIntentService.this).addToRequestQueue(stringRequest);

    }

    void parseJson(String response)
    {

        try {
            JSONObject obj = new JSONObject(response);
            // getBoolean throws JSONException when process is absent or not a boolean, and the
            // catch below then ends parsing with nothing saved. A false value also returns before
            // any save.
            if(obj.getBoolean("process")==false) return;

            if(obj.getBoolean("process")==true)
            {

                // The sections are read in this order. If a section object or its process_id is
                // missing, the JSONException skips every later section, but sections already
                // passed to saveData stay stored.
                if(obj.getJSONObject("update").getBoolean("process_id")==true)
                {
                    JSONObject jsonobj1 = obj.getJSONObject("update");
                    saveData(jsonobj1.getString("update_version"),
                            jsonobj1.getString("update_title"),
                            jsonobj1.getString("update_message"),
                            jsonobj1.getString("is_update_url"),
                            jsonobj1.getString("update_url1"),
                            jsonobj1.getString("update_url2"),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
                }


                // Message fields fill parameters seven to twelve of saveData. The update keys
                // stored just before are untouched because those slots are null in this call.
                if(obj.getJSONObject("message").getBoolean("process_id")==true)
                {
                    JSONObject jsonobj1 = obj.getJSONObject("message");
                    saveData(null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            jsonobj1.getString("message_display"),
                            jsonobj1.getString("message_id"),
                            jsonobj1.getString("message_title"),
                            jsonobj1.getString("message_description"),
                            jsonobj1.getString("message_url1"),
                            jsonobj1.getString("message_url2"),
                            null,
                    null);
                }
                // Only the last two slots are filled, so this call writes just ad_scrolling_gap
                // and ad_display, both stored as strings.
                if(obj.getJSONObject("ad_scrolling").getBoolean("process_id")==true)
                {
                    JSONObject jsonobj1 = obj.getJSONObject("ad_scrolling");
                    saveData(null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            jsonobj1.getString("ad_scrolling_gap"),
                            jsonobj1.getString("ad_display"));

                }


            }

        } catch (JSONException e) {
            // A malformed body or a missing key is only logged; the service keeps whatever
            // DataFile already held.
            e.printStackTrace();
            Log.d("myTag: JSONException: ", e.toString());
        }

    }


    // Stores only the values that are non-null; the rest keep their previous values
    private void saveData(String update_version,
                          String update_title,
                          String update_message,
                          String is_update_url,
                          String update_url1,
                          String update_url2,
                          String message_display,
                          String message_id,
                          String message_title,
                          String message_description,
                          String message_url1,
                          String message_url2,
                          String ad_scrolling_gap,
                          String ad_display
    )
    {
        // For example, the update section passes six values and eight nulls. Only update_version,
        // update_title, update_message, is_update_url, update_url1 and update_url2 are put into
        // the editor, and the other eight keys keep what an earlier run wrote.
        SharedPreferences sp = getSharedPreferences("DataFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(update_version!=null) editor.putString("update_version", update_version);
        if(update_title!=null) editor.putString("update_title", update_title);
        if(update_message!=null) editor.putString("update_message", update_message);
        if(is_update_url!=null) editor.putString("is_update_url", is_update_url);
        if(update_url1!=null) editor.putString("update_url1", update_url1);
        if(update_url2!=null) editor.putString("update_url2", update_url2);
        if(message_display!=null) editor.putString("message_display", message_display);
        if(message_id!=null) editor.putString("message_id", message_id);
        if(message_title!=null) editor.putString("message_title", message_title);
        if(message_description!=null) editor.putString("message_description", message_description);
        if(message_url1!=null) editor.putString("message_url1", message_url1);
        if(message_url2!=null) editor.putString("message_url2", message_url2);
        if(ad_scrolling_gap!=null) editor.putString("ad_scrolling_gap", ad_scrolling_gap);
        if(ad_display!=null) editor.putString("ad_display", ad_display);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads of DataFile in this process see the new values immediately.
        editor.apply();
    }

    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("data_urdu.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d("myTag: IOException: ", ex.toString());
            return null;
        }
        return json;
    }


}
