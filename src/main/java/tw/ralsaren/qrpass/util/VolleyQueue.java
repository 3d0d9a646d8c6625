/*
 * Holds one Volley RequestQueue for the whole app. It is created lazily from the first context
 * passed to getInstance, contexts passed later are ignored, and every caller shares the same
 * queue.
 */
package tw.ralsaren.qrpass.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {

    private static VolleyQueue instance;

    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
    }

    public static VolleyQueue getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        // Volley.newRequestQueue also starts the queue, so requests can be added right away.
        requestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
