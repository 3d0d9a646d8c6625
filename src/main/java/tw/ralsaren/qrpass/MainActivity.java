/*
 * Opens a Socket.IO connection over TLS and sends a pass event as soon as the connection succeeds.
 * The constructor builds an SSLContext from the platform's default trust managers and its default
 * hostname verifier, and sets them both as library defaults and on this socket's options. onCreate
 * registers the three listeners and connects, and onDestroy removes the same listener instances
 * and disconnects. Incoming onPass events and connection errors are only logged.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private String TAG = "MainActivity";
    private Socket mSocket;
    /**
     * The endpoint comes from the qrpass.mainsocket system property, and the literal is used only
     * when that property is unset.
     */
    private static String CONNECT_URL = System.getProperty("qrpass.mainsocket", "https://203.0.113.10");
    public static final TrustManager[] trustManagers = platformTrustManagers();

    /**
     * Passing a null KeyStore to init makes the factory use the platform's default certificate
     * store. Algorithm errors become an IllegalStateException when the class is first loaded.
     */
    private static TrustManager[] platformTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The socket is built in the constructor, before onCreate, so the listener registration in
     * onCreate finds it already created.
     */
    public MainActivity() {
        try {
            // Use the platform's certificate trust store
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);

            // The same context and verifier are installed as Socket.IO defaults and are also put
            // on this socket's own options below.
            IO.setDefaultSSLContext(sc);
            final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            IO.setDefaultHostnameVerifier(hostnameVerifier);


            IO.Options opts = new IO.Options();
            opts.sslContext = sc;
            opts.hostnameVerifier = hostnameVerifier;
            opts.secure = true;
            Log.e(TAG, "connect io socket : " + CONNECT_URL);
            mSocket = IO.socket(CONNECT_URL, opts);
        } catch (URISyntaxException e) {
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSocket.on("connect", onConnectListener);
        mSocket.on("connect_error", onConnectErrorListener);
        mSocket.on("onPass", onPassListener);
        Log.e(TAG, "connect start : " + CONNECT_URL);
        mSocket.connect();
    }

    @Override
    protected void onDestroy() {
        // The same listener field instances are passed to off, because removal matches the objects
        // that were registered in onCreate.
        mSocket.off("connect", onConnectListener);
        mSocket.off("connect_error", onConnectErrorListener);
        mSocket.off("onPass", onPassListener);
        mSocket.disconnect();
        super.onDestroy();
    }

    /**
     * Sends one JSON object with a fixed Id and the current epoch milliseconds as a string. JSON
     * errors are logged and no event is sent.
     */
    private void sendPass() {
        Log.e(TAG, "send Pass ");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", "10000");
            jsonObject.put("PassTime", System.currentTimeMillis() + "");
            mSocket.emit("pass", jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "send Pass Error : " + e.toString());
        }
    }

    //Emitter

    Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Log.e(TAG, "connect Success");
            sendPass();
        }
    };
    Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            // Logs the first argument when one exists, the array's own toString for an empty
            // array, and an empty string for null.
            Log.e(TAG, "connect error : " + (objects == null ? "" : (objects.length > 0 ? objects[0].toString() : objects.toString())));
        }
    };
    Emitter.Listener onPassListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args != null) {
                final String json = args[0].toString();
                Log.e(TAG, "on Pass : " + json);
            }
        }
    };

}
