/*
 * Lazily creates one shared holder and, on first use, one Volley request queue; callers get the
 * holder via getInstance and submit requests through addToRequestQueue.
 */
package dictionary.japanese;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// One Volley request queue for the whole app
class MySingletonVolley {
    private static MySingletonVolley mInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    private MySingletonVolley(Context context) {
        // Keeping the application context avoids holding a short-lived activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    static synchronized MySingletonVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingletonVolley(context);
        }
        return mInstance;
    }

    RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
