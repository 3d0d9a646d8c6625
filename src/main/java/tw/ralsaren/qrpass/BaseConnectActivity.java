/*
 * Provides the shared event and connection check for screens that talk to the socket sync server.
 * On every resume it checks through an API call whether the selected event is still open, and does
 * so at most once a minute. While that call runs it holds the sync lock and shows a blocking
 * loading dialog; when it is skipped, it goes straight to checking the socket connection.
 * Connection state reaches subclasses through onCheckConnect, either from checkConntect or from a
 * register callback that subclasses attach by tag while resumed. A closed event forces a dialog
 * whose confirmation syncs pending data and then logs out.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import tw.ralsaren.qrpass.object.CheckEventOpen;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.NetHelper;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;

public abstract class BaseConnectActivity extends BaseActivity {

    /**
     * Attaches the shared registerCallback under the given tag; subclasses pass their class name
     * in onResume and remove the same tag in onPause so a paused screen gets no register updates.
     */
    public void addRegisterCallback(String tag){
        SocketSyncCenter.getInstance().addRegisterCallback(tag, registerCallback);
    }

    public void removeRegisterCallback(String tag){
        SocketSyncCenter.getInstance().removeRegisterCallback(tag);
    }

    /**
     * Passes a caller-supplied callback straight to SocketSyncCenter under the tag, unlike
     * addRegisterCallback, which always uses the shared registerCallback.
     */
    public void addSocketSyncFinished(String tag, SocketSyncCenter.SocketSyncCallback callback){
        SocketSyncCenter.getInstance().addSocketSyncCallback(tag, callback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning to any subclass screen re-runs the event
        // and connection check.
        checkEventOpen();
    }


    /**
     * Receives true only when the socket is connected and registered; subclasses use it to switch
     * their online or offline indicator.
     */
    protected abstract void onCheckConnect(boolean isConnect);

    /**
     * When registration succeeds it starts syncData, but only if no event check holds the sync
     * lock, so a sync does not start while checkEventOpen is still deciding whether the event is
     * closed.
     */
    SocketSyncCenter.RegisterCallback registerCallback = new SocketSyncCenter.RegisterCallback() {
        @Override
        public void onRegisterChanged(boolean isRegisetered) {
            onCheckConnect(isRegisetered);
            if (isRegisetered){
                if (!SocketSyncCenter.getInstance().isLockBySync()){
                    syncData();
                }
            }
        }

        @Override
        public void onRegisterError(String error) {
            showConnectFailedDialog(error, null);
        }
    };

    /**
     * Static, so it is shared by every subclass screen; 0 means no check has finished yet.
     * Example: last check at 100000 ms and now 130000 ms gives a difference of 30000, which is
     * under 60000, so only the connection is checked.
     */
    public static long LastCheckTime = 0;

    public void checkEventOpen(){
        Log.e("Project004", "Check Event Open");
        long timeNow = System.currentTimeMillis();
        long timediff = timeNow - LastCheckTime;
        if (LastCheckTime > 0 && timediff < 1000 * 60 * 1){
            checkConntect();
        }else{

            // Without network or without a selected event id the event check cannot run, so only
            // the connection state is refreshed.
            boolean haveNet = NetHelper.IsHaveInternet(this);
            if (!haveNet){
                checkConntect();
            }else{
                GetActionList getActionList = GetActionList.load(this);
                if (TextUtils.isEmpty(getActionList.act_id)){
                    checkConntect();
                }else{
                    // The lock is cleared on error or when the event is open, but stays set when
                    // the event is closed, because the user is then led through sync and logout.
                    SocketSyncCenter.getInstance().setIsLockBySync(true);
                    Log.e("Project004", "Start CheckEventOpen");
                    dismissDialog();
                    // The non-cancelable loading dialog blocks input until the API callback
                    // dismisses it.
                    baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.loading));
                    baseDialog.setCancelable(false);
                    baseDialog.setCanceledOnTouchOutside(false);
                    showDialog();

                    LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());

                    ApiFactory.checkEventOpen(getApplicationContext(), loginUserData.actionId, loginUserData.userName, getActionList.cos_id, loginUserData.password, new ApiResultCallback<CheckEventOpen>() {
                        @Override
                        public void getResult(ApiResult<CheckEventOpen> result) {

                            Log.e("Project004", "check event open : " + (result.error == null));

                            // The time is stored even on error, so a failed check is not retried
                            // within the next minute.
                            LastCheckTime = System.currentTimeMillis();
                            dismissDialog();
                            if (result.error != null){
                                Log.e("Project004", "check event open error:" + result.error.toString());
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                showFailedDialog("" + result.error.getMessage());
                            }else{
                                Log.e("Project004", "check event open : " + result.result.IsOpen);

                                if (result.result.IsOpen){
                                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                                    checkConntect();
                                }else{

                                    dismissDialog();
                                    baseDialog = DialogFactory.getInstance().buildInfoAlertDialog(getThis(), getRatioX(), result.message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // event is closed: sync pending data, then log out
                                            Runnable nextRun = new Runnable() {
                                                @Override
                                                public void run() {
                                                    logout();
                                                }
                                            };
                                            // Pending data is synced first and logout runs only as
                                            // the follow-up step once that sync is done.
                                            syncDataWithNextRun(nextRun);


                                        }
                                    });
                                    baseDialog.setCancelable(false);
                                    baseDialog.setCanceledOnTouchOutside(false);
                                    showDialog();


                                    
                                }

                            }
                        }

                    });
                }

            }
        }
    }

    /**
     * Reports offline and starts connect when the socket is down, or sends register when it is
     * connected but not registered; only a registered socket reports online and returns early. A
     * later register result arrives through registerCallback.
     */
    public void checkConntect(){
        Log.e("Project004", "check connection");

        if (!SocketSyncCenter.getInstance().isConnected()) {
            SocketSyncCenter.getInstance().connect();
        } else {
            if (SocketSyncCenter.getInstance().isRegistered()) {
                onCheckConnect(true);
                return;
            } else {
                // send register to server
                SocketSyncCenter.getInstance().sendRegister();
            }
        }
        onCheckConnect(false);
    }

    /**
     * Subclasses attach this to their offline icon; it opens a network warning dialog where one
     * listener only closes the dialog and the other closes it and retries checkConntect.
     */
    View.OnClickListener netWarningDialog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissDialog();
            baseDialog = DialogFactory.getInstance().buildNetWarningDialog(BaseConnectActivity.this, getRatioX(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    checkConntect();
                }
            });
            showDialog();
        }
    };

}
