/*
 * Keeps one Socket.IO client connection to a sync server and ties its events to the local database
 * and to screens. connect() attaches the listeners and opens the socket. Each connect event sends
 * a register message, and the server's onRegister reply sets the registration flag, which
 * RegisterCallback holders hear about on the main thread. onReceivePass records are written
 * through a database queue, or held in tempArrays while isLockBySync is set and written when it is
 * cleared. onReceiveAddRow replaces rows and onPass deletes sync data for one user. Successful
 * writes notify SocketSyncCallback holders on the main thread.
 */
package tw.ralsaren.qrpass.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbobject.logtype.SocketRegister;
import tw.ralsaren.qrpass.db.dbobject.logtype.SocketUnRegister;
import tw.ralsaren.qrpass.db.dbquest.DeleteSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest.ReplaceDataQuest;
import tw.ralsaren.qrpass.db.dbquest.SocketUpdateDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.object.SocketSyncData;
import tw.ralsaren.qrpass.util.parser.apiparser.GetDataParser;

public class SocketSyncCenter {

    /**
     * Read once when the class loads, from the qrpass.sync system property with a fixed fallback;
     * the constructor builds the socket from whatever value it holds then.
     */
    private static String CONNECT_URL = System.getProperty("qrpass.sync", "https://sync-server.example:8888/");

    private static SocketSyncCenter instance;

    /**
     * Notified on the main thread after socket data has been written to the local database without
     * error.
     */
    public interface SocketSyncCallback {
        void onSocketSyncFinished();
    }

    /**
     * The second null check, inside the lock, lets only one instance be built when two threads
     * pass the unsynchronized check in initInstance together.
     */
    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new SocketSyncCenter(context);
        }
    }

    /**
     * Must run before getInstance is used; only the first call's context is kept, and contexts
     * passed later are ignored.
     */
    public static SocketSyncCenter initInstance(Context cxt) {
        if (instance == null) {
            createInstance(cxt);
        }
        return instance;
    }

    /**
     * Returns null until initInstance has run.
     */
    public static SocketSyncCenter getInstance() {
        return instance;
    }

    /**
     * Built once in the constructor and reused by every connect and close; stays null if any of
     * the caught exceptions is thrown, since IO.socket is the constructor's last step.
     */
    private Socket mSocket;

    /**
     * Written only through setIsRegister, which also notifies register listeners.
     */
    private boolean isRegistered;      //與伺服器是否已經註冊成功
    private Context context;

    private SocketSyncCenter(Context cxt) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers: the server certificate is verified by the system
            sc.init(null, null, null);
            // The same TLS context and hostname verifier go both into the library-wide defaults
            // and into this socket's own options.
            IO.setDefaultSSLContext(sc);
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            IO.setDefaultHostnameVerifier(hostnameVerifier);
            IO.Options opts = new IO.Options();
            opts.sslContext = sc;
            opts.hostnameVerifier = hostnameVerifier;
            opts.secure = true;
            Log.e("Project004", "set io socket : " + CONNECT_URL);

            // Only builds the client; nothing is sent or received until connect() calls
            // mSocket.connect().
            mSocket = IO.socket(CONNECT_URL, opts);
        } catch (URISyntaxException e) {
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        isRegistered = false;
        this.context = cxt;
    }

    /**
     * Keyed by tag, so adding again under the same tag replaces the earlier callback. These maps
     * are concurrent, since socket events iterate them while screens add and remove callbacks.
     */
    ConcurrentHashMap<String, RegisterCallback> registerCallbacks = new ConcurrentHashMap<String, RegisterCallback>();
    /**
     * Socket events arrive on the client's own thread, so every callback below is posted through
     * this handler to run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public void addRegisterCallback(String tag, RegisterCallback c) {
        registerCallbacks.put(tag, c);
    }

    public void removeRegisterCallback(String tag) {
        if (registerCallbacks.containsKey(tag)) {
            registerCallbacks.remove(tag);
        }
    }

    /**
     * Posts one task per callback present during iteration; each task carries the flag passed to
     * this call, so it reports that value even if registration changes before the task runs.
     */
    public void sendRegisterCallback(final boolean isRegistered) {
        for (final RegisterCallback rc : registerCallbacks.values()) {
            if (rc != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rc.onRegisterChanged(isRegistered);
                    }
                });
            }
        }
    }

    /**
     * Called only for a register reply with StatusCode 403, after setIsRegister(false) has already
     * posted onRegisterChanged(false).
     */
    public void sendRegisterErrorCallback(String error) {
        for (final RegisterCallback rc : registerCallbacks.values()) {
            if (rc != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rc.onRegisterError(error);
                    }
                });
            }
        }
    }

    /**
     * Tag-keyed in the same way as registerCallbacks.
     */
    ConcurrentHashMap<String, SocketSyncCallback> syncFinishedCallbacks = new ConcurrentHashMap<String, SocketSyncCallback>();

    public void addSocketSyncCallback(String tag, SocketSyncCallback c) {
        syncFinishedCallbacks.put(tag, c);
    }

    public void removeSocketSyncCallback(String tag) {
        if (syncFinishedCallbacks.containsKey(tag)) {
            syncFinishedCallbacks.remove(tag);
        }
    }

    /**
     * Called only from database quest callbacks that report no error, so failed writes never reach
     * these listeners.
     */
    public void sendSocketSync() {
        for (final SocketSyncCallback rc : syncFinishedCallbacks.values()) {
            if (rc != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rc.onSocketSyncFinished();
                    }
                });
            }
        }
    }


    /**
     * The null check covers a socket that was never built in the constructor.
     */
    public boolean isConnected() {
        return mSocket != null && mSocket.connected();
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Synchronized on the instance, the same lock used by setIsLockBySync and
     * onReceivePassListener. Every call fires sendRegisterCallback, even when the value does not
     * change.
     */
    private synchronized void setIsRegister(boolean isRegistered) {
        this.isRegistered = isRegistered;
        sendRegisterCallback(this.isRegistered);
    }

    /**
     * Runs on each connect event, so every reconnection sends register again.
     */
    Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Project004", "connect Success");
            sendRegister();
        }
    };
    Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Logs the first argument when there is one; for an empty array, args.toString()
            // prints only the array's identity.
            Log.e("Project004", "connect error : " + (args == null ? "" : (args.length > 0 ? args[0].toString() : args.toString())));
            setIsRegister(false);
        }
    };
    /**
     * Any disconnect clears registration and notifies listeners.
     */
    Emitter.Listener onDisconnectedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            setIsRegister(false);
        }
    };

    /**
     * off() with no arguments removes every listener first, so repeated connect() calls do not
     * attach duplicate handlers to the one socket.
     */
    public void connect() {
        if (mSocket != null) {
            mSocket.off();
        }
        mSocket.on(Socket.EVENT_CONNECT, onConnectListener);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnectedListener);
        mSocket.on("onRegister", onRegisterListener);
        mSocket.on("onUnRegister", onUnRegisterListener);
        mSocket.on("onPass", onPassListener);
        mSocket.on("onReceivePass", onReceivePassListener);
        mSocket.on("onReceiveAddRow", onReceiveAddRowListener);
        Log.e("Project004", "connect start : " + CONNECT_URL);
        // Opens asynchronously; the result arrives through onConnectListener or
        // onConnectErrorListener.
        mSocket.connect();
    }

    /**
     * Reads the server's register reply. StatusCode 0 marks the device registered. Any other code,
     * a missing code, an unparsable payload or no payload marks it unregistered and writes an
     * error log. Example: {"StatusCode":403,"Message":"m"} saves "m" to the error log and also
     * passes "m" to onRegisterError.
     */
    Emitter.Listener onRegisterListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null && args.length > 0) {
                String json = args[0].toString();
                Log.e("Project004", "on Register : " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("StatusCode")) {
                        int statusCode = jsonObject.getInt("StatusCode");
                        if (statusCode == 0) {
                            setIsRegister(true);
                        } else {
                            setIsRegister(false);

                            if (jsonObject.has("Message")) {
                                String message = jsonObject.getString("Message");
                                LogFactory.saveErrorLog(context.getApplicationContext(), message);
                                if (statusCode == 403) {
                                    sendRegisterErrorCallback(message);
                                }
                            } else {
                                LogFactory.saveErrorLog(context.getApplicationContext(), "not have Message");
                            }
                        }
                    } else {
                        LogFactory.saveErrorLog(context.getApplicationContext(), "not have statusCode");
                        setIsRegister(false);
                    }
                } catch (Exception e) {
                    LogFactory.saveErrorLog(context.getApplicationContext(), e.getMessage());
                    setIsRegister(false);
                }


            } else {
                Log.e("Project004", "on Register failed : args is not corrected");
                LogFactory.saveErrorLog(context.getApplicationContext(), "return not have jsonobject");
                setIsRegister(false);
            }
        }
    };

    /**
     * Registration is cleared before the payload is examined, so even an empty reply counts as
     * unregistered.
     */
    Emitter.Listener onUnRegisterListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            setIsRegister(false);
            if (args != null && args.length > 0) {
                String json = args[0].toString();
                Log.e("Project004", "on unRegister : " + json);
            } else {
                Log.e("Project004", "on unRegister failed : args is not corrected");
            }
        }
    };

    /**
     * 遠端服務需要新增資料到本機資料庫
     */
    Emitter.Listener onReceiveAddRowListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only StatusCode 0 with a Data field that parses to at least one row reaches the
            // database. Every other case logs and returns.
            if (args != null && args.length > 0) {
                String json = args[0].toString();
                Log.e("Project004", "onReceiveAddRowListener : " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.has("StatusCode")) {
                        Log.e("Project004", "on Pass failed : statusCode not exist");
                        return;
                    }

                    int statusCode = jsonObject.getInt("StatusCode");

                    Log.e("Project004", "on Pass  : statusCode : " + statusCode);

                    if (statusCode != 0) {
                        Log.e("Project004", "on Pass failed : statusCode not 0");
                        return;
                    }

                    if (!jsonObject.has("Data")) {
                        Log.e("Project004", "on Pass failed : Data notExist");
                        return;
                    }
                    String jsonData = jsonObject.getString("Data");

                    // Data is taken as a string and parsed by GetDataParser, not by JSONObject, so
                    // it must be text that the parser accepts.
                    GetDataParser getDataParser = new GetDataParser();
                    final ArrayList<GetData> datas = getDataParser.parser(jsonData);
                    if (datas == null || datas.size() <= 0) {
                        Log.e("Project004", "on Pass failed : socketSyncData notExist");
                        return;
                    }

                    // Goes to the general database queue from getDbQueue, unlike the onPass and
                    // onReceivePass writes, which use getDbSocketQueue.
                    ReplaceDataQuest replaceDataQuest = new ReplaceDataQuest(context);
                    replaceDataQuest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> response) {
                            if (response.error != null) {
                                Log.e("Project004", "ReplaceDataQuest error : " + response.error.getMessage());
                                return;
                            }
                            sendSocketSync();
                            // datas.get(0) cannot fail here, because an empty list returned before
                            // the quest was queued.
                            Log.e("Project004", "success upload data from socket : " + datas.get(0).COL1);
                        }
                    });
                    replaceDataQuest.setData(datas);
                    QuestHelper.shareInstance().getDbQueue().add(replaceDataQuest);
                } catch (Exception e) {
                    Log.e("Project004", "on Pass failed : " + e.toString());
                }
            } else {
                Log.e("Project004", "on Pass failed : args is not corrected");
            }

        }
    };

    /**
     * 遠端服務成功接到資料並回傳
     */
    Emitter.Listener onPassListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Same checks as onReceiveAddRow, except that Data is decoded with Gson into a single
            // SocketSyncData whose COL1 is used as the user id to delete.
            if (args != null && args.length > 0) {
                String json = args[0].toString();
                Log.e("Project004", "on Pass : " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.has("StatusCode")) {
                        Log.e("Project004", "on Pass failed : statusCode not exist");
                        return;
                    }

                    int statusCode = jsonObject.getInt("StatusCode");

                    Log.e("Project004", "on Pass  : statusCode : " + statusCode);

                    if (statusCode != 0) {
                        Log.e("Project004", "on Pass failed : statusCode not 0");
                        return;
                    }

                    if (!jsonObject.has("Data")) {
                        Log.e("Project004", "on Pass failed : Data notExist");
                        return;
                    }
                    String jsonData = jsonObject.getString("Data");

                    Gson gson = new Gson();
                    SocketSyncData socketSyncData = gson.fromJson(jsonData, SocketSyncData.class);
                    if (socketSyncData == null) {
                        Log.e("Project004", "on Pass failed : socketSyncData notExist");
                        return;
                    }
                    Log.e("Project004", "on Pass socketSyncData : " + socketSyncData.COL1);

                    DeleteSyncDataQuest deleteSyncDataQuest = new DeleteSyncDataQuest(context.getApplicationContext());
                    deleteSyncDataQuest.setUserId(socketSyncData.COL1);
                    // The result is ignored, so neither success nor failure reaches the sync
                    // listeners.
                    deleteSyncDataQuest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> result) {
                        }
                    });
                    QuestHelper.shareInstance().getDbSocketQueue().add(deleteSyncDataQuest);
                } catch (Exception e) {
                    Log.e("Project004", "on Pass failed : " + e.toString());
                }
            } else {
                Log.e("Project004", "on Pass failed : args is not corrected");
            }

        }
    };

    /**
     * Shares the instance lock with onReceivePassListener, so no record can be buffered between
     * the unlock and the write. Clearing the lock while records are waiting passes tempArrays to
     * syncSocketData, which copies it and empties it. Example: with the lock set, three records
     * arrive and are buffered; setIsLockBySync(false) then writes all three in one
     * SocketUpdateDataQuest.
     */
    public synchronized void setIsLockBySync(boolean isLockBySync) {
        this.isLockBySync = isLockBySync;
        if(!isLockBySync && tempArrays.size() > 0){
            syncSocketData(tempArrays);
        }
    }

    /**
     * Read without taking the lock.
     */
    public boolean isLockBySync() {
        return this.isLockBySync;
    }

    /**
     * Records buffered while isLockBySync is true. Guarded by the instance lock and emptied only
     * by syncSocketData.
     */
    ArrayList<SocketSyncData> tempArrays = new ArrayList<SocketSyncData>();
    boolean isLockBySync = false;

    /**
     * 接收 Socket 傳遞的資料
     */
    Emitter.Listener onReceivePassListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // A payload that decodes to null is dropped without any log line.
            if (args != null && args.length > 0) {
                String json = args[0].toString();
                Log.e("Project004", "on ReceivePass : " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.has("StatusCode")) {
                        Log.e("Project004", "on ReceivePass failed : StatusCode notExist");
                        return;
                    }

                    int statusCode = jsonObject.getInt("StatusCode");

                    if (statusCode != 0) {
                        Log.e("Project004", "on ReceivePass failed : statusCode not 0");
                        return;
                    }

                    if (!jsonObject.has("Data")) {
                        Log.e("Project004", "on ReceivePass failed : Data notExist");
                        return;
                    }
                    String jsondata = jsonObject.getString("Data");
                    Gson gson = new Gson();

                    final SocketSyncData socketSyncData = gson.fromJson(jsondata, SocketSyncData.class);
                    if (socketSyncData != null) {
                        // Holding the lock decides between buffering and an immediate write as one
                        // step, against setIsLockBySync.
                        synchronized (SocketSyncCenter.this) {
                            if (isLockBySync) {
                                tempArrays.add(socketSyncData);
                            } else {
                                // A fresh one-item list is used so that syncSocketData clearing it
                                // leaves tempArrays untouched.
                                ArrayList<SocketSyncData> datas = new ArrayList<SocketSyncData>();
                                datas.add(socketSyncData);
                                syncSocketData(datas);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Project004", "on ReceivePass failed : " + e.toString());
                }
            } else {
                Log.e("Project004", "on ReceivePass failed : args is not corrected");
            }

        }
    };

    /**
     * Copies and then clears the given list before queuing. The quest gets its own list, and the
     * caller's list, such as tempArrays during a flush, is empty at once for new records.
     * Listeners hear sendSocketSync only if the write reports no error.
     */
    private void syncSocketData(ArrayList<SocketSyncData> datas) {
        final ArrayList<SocketSyncData> tempdatas = new ArrayList<SocketSyncData>();
        tempdatas.addAll(datas);
        datas.clear();
        SocketUpdateDataQuest socketUpdateDataQuest = new SocketUpdateDataQuest(context.getApplicationContext());
        socketUpdateDataQuest.setCallback(new QuestCallback<Boolean>() {
            @Override
            public void onGetResult(QuestResponse<Boolean> result) {
                if (result.error != null) {
                    Log.e("Project004", "socket sync error : " + result.error);
                    return;
                }
                sendSocketSync();
            }
        });
        socketUpdateDataQuest.setData(tempdatas);
        QuestHelper.shareInstance().getDbSocketQueue().add(socketUpdateDataQuest);
    }

    /**
     * Builds the register payload from stored login and action data. An empty actionId, cos_id or
     * userName returns before anything is emitted, which leaves registration false and fires no
     * callback.
     */
    public void sendRegister() {
        Log.e("Project004", "send Register ");
        LoginUserData loginUserData = LoginUserData.loadData(context.getApplicationContext());
        GetActionList getActionList = GetActionList.load(context.getApplicationContext());

        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(loginUserData.actionId)) {
                return;
            }
            jsonObject.put("ActId", "" + loginUserData.actionId);
            if (TextUtils.isEmpty(getActionList.cos_id)) {
                return;
            }
            jsonObject.put("CosId", "" + getActionList.cos_id);
            jsonObject.put("ScanType", getActionList.scan_type);
            if (TextUtils.isEmpty(loginUserData.userName)) {
                return;
            }
            jsonObject.put("UID", "" + loginUserData.userName);
            jsonObject.put("DeviceId", Build.SERIAL);
            jsonObject.put("DeviceType", "Mobile");
            // Only sends; the server's answer comes back through onRegisterListener.
            mSocket.emit("register", jsonObject);

            // The log entry, with ActId, CosId and UID, is saved only after the emit call.
            SocketRegister register = new SocketRegister();
            register.ActId = loginUserData.actionId;
            register.CosId = getActionList.cos_id;
            register.UID = loginUserData.userName;
            LogFactory.saveLog(context.getApplicationContext(), LogFactory.buildLog(register));
        } catch (Exception e) {
            Log.e("Project004", "send Register Error : " + e.toString());
        }
    }

    /**
     * Sends no payload; the flag changes only when onUnRegister arrives or the socket disconnects.
     */
    public void sendUnRegister() {
        mSocket.emit("unregister");
        SocketUnRegister unregister = new SocketUnRegister();
        LogFactory.saveLog(context.getApplicationContext(), LogFactory.buildLog(unregister));
    }

    /**
     * Values prefixed with "" are sent as strings, so a null field becomes the text "null";
     * RegiTime, VCode and chkin_type are put as they are. The server acknowledges through
     * onPassListener.
     */
    public void sendPass(SocketSyncData data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("COL1", "" + data.COL1);
            jsonObject.put("COL5", "" + data.COL5);
            jsonObject.put("RegiTime", data.RegiTime);
            jsonObject.put("RegiYN", "" + data.RegiYN);
            jsonObject.put("VCode", data.VCode);
            jsonObject.put("chkin_type", data.chkin_type);
            mSocket.emit("pass", jsonObject);
        } catch (Exception e) {
            Log.e("Project004", "send Pass Error : " + e.toString());
        }
    }

    /**
     * Also stops a connect or reconnect under way. Listeners stay attached until the next
     * connect() calls off().
     */
    public void close() {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    /**
     * Both methods run on the main thread, posted by sendRegisterCallback and
     * sendRegisterErrorCallback.
     */
    public interface RegisterCallback {
        void onRegisterChanged(boolean isRegistered);

        void onRegisterError(String error);
    }
}
