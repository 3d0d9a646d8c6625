/*
 * Base for the app's screens. It shows a BaseLayout as content and keeps one modal dialog at a
 * time in baseDialog. It also runs chained network and database flows. getActionList lets the user
 * pick an event. getData downloads that event's rows and replaces local data through a
 * RefreshAllDataQuest on QuestHelper's database queue. The sync methods read pending SyncData,
 * upload it as JSON, clear it locally, and then run a caller's Runnable or reload data. Each
 * method that builds a dialog first calls dismissDialog, and showDialog defers display to the main
 * looper. SocketSyncCenter's lock-by-sync flag is set while these flows run.
 */
package tw.ralsaren.qrpass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest.ClearSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest.RefreshAllDataQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.layout.BaseLayout;
import tw.ralsaren.qrpass.object.AppVersion;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.object.SyncData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;
import tw.ralsaren.qrpass.view.ListViewDialog;

/**
 * Subclasses inherit the content layout, the single-dialog handling and the download and sync
 * flows; onSaveDataFinished and getRatioX are the hooks they can override.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Created in onCreate and set as the full-screen content view, so it is null until
     * super.onCreate has run.
     */
    public BaseLayout baseLayout;
    /**
     * The one current dialog: each builder replaces it after dismissDialog, and async callbacks
     * read it when they fire, so a newer dialog may already have replaced the one a flow started
     * with.
     */
    public Dialog baseDialog;
    /**
     * Written under the handler's monitor in onResume and onPause and read by the runnable that
     * showDialog posts.
     */
    boolean isResumed = false;
    /**
     * Bound to the main looper so posted show calls run on the UI thread whichever thread calls
     * showDialog; it also serves as the lock object for isResumed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Toggled under the activity's monitor by lockDialog and unlockDialog.
     */
    boolean isLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseLayout = new BaseLayout(this);
        setContentView(baseLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Applied after the content view is set, so the layout is drawn under a translucent status
        // bar on API 19 and up.
        setFULLStatusBar();
    }

    /**
     * Shows a loading dialog and asks the server for the app version. If the status code is 0 and
     * VersionNum is above 22, it shows a blocking dialog whose button opens APPURL. Otherwise it
     * runs callback. A non-zero status code only logs: the loading dialog is dismissed and
     * callback is not run.
     */
    public void CheckAppVersion(final Runnable callback) {
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(this, getRatioX(), getString(R.string.loading));
        baseDialog.show();
        ApiFactory.AppVersion(getApplicationContext(), new ApiResultCallback<AppVersion>() {
            @Override
            public void getResult(ApiResult<AppVersion> result) {
                dismissDialog();
                // This path checks statusCode, not the error field that the other API callbacks in
                // this class test.
                if(result.statusCode != 0) {
                    Log.e("Project004", "APP Version ERROR : "+result.statusCode+" , "+result.message);
                } else {
                    Log.e("Project004", "Version : "+result.result.VersionNum);
                    // For example, VersionNum 23 leads to the blocking dialog, while 22 or lower
                    // runs callback.
                    if (result.result.VersionNum > 22) {
                        dismissDialog();
                        // Copied into a final local so the click listener can capture it.
                        final String url = result.result.APPURL;
                        baseDialog = DialogFactory.getInstance().buildInfoAlertDialog(getThis(), getRatioX(), result.result.BlockMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_VIEW lets the system choose an app for the URL; the
                                // listener never dismisses the dialog, so it stays up after the
                                // user returns.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        // With both settings off, the back key and outside taps cannot close the
                        // dialog, so the user stays blocked on it.
                        baseDialog.setCancelable(false);
                        baseDialog.setCanceledOnTouchOutside(false);
                        showDialog();
                    } else {
                        // callback may be null, in which case a passing version check does nothing
                        // more.
                        if(callback != null) {
                            callback.run();
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same lock as onPause so the flag flips are not interleaved.
        synchronized (handler) {
            isResumed = true;
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a show runnable that is already posted but runs after
        // pausing finds false and skips the dialog.
        synchronized (handler) {
            isResumed = false;
        }
        super.onPause();
    }

    public void setFULLStatusBar() {
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dismisses only a showing dialog but always nulls the field, so a show that is posted but not
     * yet run finds null and skips, unless another dialog has been assigned by then.
     */
    public void dismissDialog() {
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
        baseDialog = null;
    }

    /**
     * The method is synchronized on the activity, but only the setup runs under that lock; the API
     * callback runs later. It logs in with the stored credentials and fetches the event list. On
     * error it shows a failed dialog; otherwise it shows a list dialog of event names with the
     * saved event preselected.
     */
    public synchronized void getActionList() {
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(this, getRatioX(), getString(R.string.loading));
        baseDialog.show();
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        ApiFactory.loginAndGetActionList(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password,
                new ApiResultCallback<ArrayList<GetActionList>>() {
                    @Override
                    public void getResult(ApiResult<ArrayList<GetActionList>> result) {
                        dismissDialog();
                        Log.e("Project004", "get actionlist : " + (result.error == null));

                        // Only the error field decides failure here; the list is then read
                        // directly.
                        if (result.error != null) {
                            Log.e("Project004", "get actionlist error:" + result.error.toString());
                            showFailedDialog(getString(R.string.cannot_get_event));
                        } else {
                            Log.e("Project004", "get actionlist : " + result.result.size());
                            Log.e("Project004", "get actionlist : " + result.result.get(0).cos_name);
                            ArrayList<String> data = new ArrayList<String>();
                            final ArrayList<GetActionList> datas = result.result;

                            // i tracks each entry's position. select stays 0 when no entry matches
                            // the saved cos_id; if several match, the last match wins.
                            int i = 0, select = 0;
                            // Loads the saved event only to find which row to preselect.
                            GetActionList getActionList = GetActionList.load(getApplicationContext());
                            for (GetActionList actionList : result.result) {
                                String menuName = actionList.cos_name;
                                // Long names are cut for display only: a 20-character name becomes
                                // its first 13 characters plus "...", 16 in all, while a
                                // 15-character name is kept whole.
                                if (menuName.length() > 15) {
                                    menuName = menuName.substring(0, 13) + "...";
                                }
                                // equals is called on each entry's cos_id and compared with the
                                // saved event's cos_id.
                                if(actionList.cos_id.equals(getActionList.cos_id)) {
                                    select = i;
                                }
                                data.add(menuName);
                                i++;
                            }
                            // The first listener confirms the choice and the second cancels; both
                            // dismiss the dialog first.
                            baseDialog = DialogFactory.getInstance().buildListDialog(BaseActivity.this, getRatioX(), data, select, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissDialog();
                                    // The selection is read from the parent ListViewDialog, so a
                                    // clicked view with any other parent only dismisses. The
                                    // position indexes datas, which has the same order as data
                                    // because both come from one loop.
                                    if (v.getParent() != null && v.getParent() instanceof ListViewDialog) {
                                        ListViewDialog ldv = (ListViewDialog) v.getParent();
                                        int position = ldv.getSelectNow();
                                        Log.e("Project004", "select now : " + position);
                                        GetActionList getActionList = datas.get(position);
                                        // The choice is saved before unregistering and loading, so
                                        // getData and later loads that read the saved event see
                                        // the new one.
                                        getActionList.save(getApplicationContext());
                                        // Leaves the old event's registration only when connected
                                        // and registered; registration for the new event is sent
                                        // after getData has stored its rows.
                                        if (SocketSyncCenter.getInstance().isConnected() && SocketSyncCenter.getInstance().isRegistered()) {
                                            SocketSyncCenter.getInstance().sendUnRegister();
                                        }
                                        getData(getActionList);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissDialog();
                                }
                            });
                            showDialog();
                        }
                    }
                });
    }

    /**
     * Passed to every dialog builder in this class; the base value 1.0 can be overridden by
     * subclasses.
     */
    public float getRatioX() {
        return 1.0f;
    }

    /**
     * Sets the lock-by-sync flag, shows a non-cancelable loading dialog, and downloads the event's
     * rows by cos_id with the stored credentials. The rows go into a RefreshAllDataQuest on the
     * database queue. On success it clears the flag, registers the socket if it is connected and
     * unregistered, and calls onSaveDataFinished. A download error shows a failed dialog; a
     * database error only logs.
     */
    public void getData(final GetActionList getActionList) {
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        Log.e("Project004", "Start Get Data");
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.loading));
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        ApiFactory.loginAndGetDataWithActionId(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password,
                getActionList.cos_id, new ApiResultCallback<ArrayList<GetData>>() {
                    @Override
                    public void getResult(ApiResult<ArrayList<GetData>> result) {
                        Log.e("Project004", "get data : " + (result.error == null));
                        // Dismissed before branching, so both outcomes start with no dialog up.
                        dismissDialog();
                        if (result.error != null) {
                            Log.e("Project004", "get data error:" + result.error.toString());
                            SocketSyncCenter.getInstance().setIsLockBySync(false);
                            showFailedDialog(getString(R.string.cannot_get_event));
                        } else {
                            Log.e("Project004", "get data : " + result.result.size());
                            // Writes go through getDbQueue, while the sync searches below use
                            // getDbLoadQueue.
                            RefreshAllDataQuest quest = new RefreshAllDataQuest(getApplicationContext());
                            quest.setData(result.result);
                            quest.setCallback(new QuestCallback<Boolean>() {
                                @Override
                                public void onGetResult(QuestResponse<Boolean> result) {
                                    if (result.error != null) {
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        dismissDialog();
                                        Log.e("Project004", "insert data error : " + result.error.toString());
                                    } else {
                                        dismissDialog();
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        // Registers only when connected and not yet registered, so
                                        // no second registration is sent.
                                        if (SocketSyncCenter.getInstance().isConnected() && !SocketSyncCenter.getInstance().isRegistered()) {
                                            SocketSyncCenter.getInstance().sendRegister();
                                        }
                                        // Runs only after the rows are stored and the flag is
                                        // cleared, so an override sees the new data.
                                        onSaveDataFinished();
                                    }
                                }
                            });
                            QuestHelper.shareInstance().getDbQueue().add(quest);
                        }
                    }
                });
    }

    /**
     * Same flow as getData(GetActionList), except that on success it calls callback.onFinished
     * instead of onSaveDataFinished; a null callback skips that step.
     */
    public void getData(final GetActionList getActionList, final GetDataCallback callback) {
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        Log.e("Project004", "Start Get Data");
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.loading));
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        ApiFactory.loginAndGetDataWithActionId(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password,
                getActionList.cos_id, new ApiResultCallback<ArrayList<GetData>>() {
                    @Override
                    public void getResult(ApiResult<ArrayList<GetData>> result) {
                        Log.e("Project004", "get data : " + (result.error == null));
                        dismissDialog();
                        if (result.error != null) {
                            Log.e("Project004", "get data error:" + result.error.toString());
                            SocketSyncCenter.getInstance().setIsLockBySync(false);
                            showFailedDialog(getString(R.string.cannot_get_event));
                        } else {
                            Log.e("Project004", "get data : " + result.result.size());
                            RefreshAllDataQuest quest = new RefreshAllDataQuest(getApplicationContext());
                            quest.setData(result.result);
                            quest.setCallback(new QuestCallback<Boolean>() {
                                @Override
                                public void onGetResult(QuestResponse<Boolean> result) {
                                    if (result.error != null) {
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        dismissDialog();
                                        Log.e("Project004", "insert data error : " + result.error.toString());
                                    } else {
                                        dismissDialog();
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        if (SocketSyncCenter.getInstance().isConnected() && !SocketSyncCenter.getInstance().isRegistered()) {
                                            SocketSyncCenter.getInstance().sendRegister();
                                        }
                                        if(callback != null) {
                                            callback.onFinished();
                                        }
                                    }
                                }
                            });
                            QuestHelper.shareInstance().getDbQueue().add(quest);
                        }
                    }
                });
    }

    /**
     * Searches pending SyncData on the load queue. If there are entries, it uploads them through
     * updateSyncData with nextRun. If there are none, it runs nextRun directly, leaving the wait
     * dialog and the lock-by-sync flag as they are for nextRun. A read error clears the flag and
     * the dialog.
     */
    public void syncDataWithNextRun(final Runnable nextRun) {
        dismissDialog();
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        showWaitSyncDialog(getString(R.string.wait_syncronizing));
        SearchSyncDataQuest searchSyncDataRequest = new SearchSyncDataQuest(this);
        searchSyncDataRequest.setCallback(new QuestCallback<ArrayList<SyncData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<SyncData>> result) {
                if (result.error != null) {
                    Log.e("Project004", "讀取資料失敗");
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    dismissDialog();
                } else {
                    Log.e("Project004", "讀取資料:" + result.result.size());
                    // A list with at least one record goes to upload; an empty result skips
                    // straight to nextRun.
                    if (result.result != null && result.result.size() > 0) {
                        updateSyncData(result.result, nextRun);
                    } else {
                        if(nextRun != null) {
                            nextRun.run();
                        }
                    }
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(searchSyncDataRequest);
    }

    /**
     * Serializes the list with Gson and uploads it with the stored credentials and the saved
     * event's cos_id. It then clears the local sync records on the database queue and runs
     * nextRun. An upload or clear error dismisses the dialog and clears the flag. Records are
     * cleared only after a successful upload, so a failed upload keeps them for the next attempt.
     */
    public void updateSyncData(final ArrayList<SyncData> needSyncDatas, final Runnable nextRun) {
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        GetActionList actionList = GetActionList.load(getApplicationContext());
        Gson gson = new Gson();
        // The whole list is sent as one JSON array string.
        String json = gson.toJson(needSyncDatas);
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.wait_syncronizing));
        showDialog();
        // showDialog only posts the show, so when called on the main thread these settings take
        // effect before the dialog appears.
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setCancelable(false);
        ApiFactory.UploadData(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password,
                actionList.cos_id, json, new ApiResultCallback<Object>() {
                    @Override
                    public void getResult(ApiResult<Object> result) {
                        Log.e("Project004", "get result : " + result);
                        if (result.error != null) {
                            dismissDialog();
                            SocketSyncCenter.getInstance().setIsLockBySync(false);
                        } else {
                            // The clear is queued only inside the success branch, after the server
                            // has accepted the upload.
                            ClearSyncDataQuest clearSyncDataRequest = new ClearSyncDataQuest(BaseActivity.this);
                            clearSyncDataRequest.setCallback(new QuestCallback<Boolean>() {
                                @Override
                                public void onGetResult(QuestResponse<Boolean> result) {
                                    if (result.error != null) {
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        dismissDialog();
                                    } else {
                                        // On success the flag stays set and the dialog stays up
                                        // when nextRun runs.
                                        if(nextRun != null) {
                                            nextRun.run();
                                        }
                                    }
                                }
                            });
                            QuestHelper.shareInstance().getDbQueue().add(clearSyncDataRequest);
                        }
                    }
                });
    }

    /**
     * Same search as syncDataWithNextRun. Pending records are uploaded through
     * updateSyncData(list); with none, it reloads the saved event's data through getData.
     */
    public void syncData() {
        dismissDialog();
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        showWaitSyncDialog(getString(R.string.wait_syncronizing));
        SearchSyncDataQuest searchSyncDataRequest = new SearchSyncDataQuest(this);
        searchSyncDataRequest.setCallback(new QuestCallback<ArrayList<SyncData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<SyncData>> result) {
                if (result.error != null) {
                    Log.e("Project004", "讀取資料失敗");
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    dismissDialog();
                } else {
                    Log.e("Project004", "讀取資料:" + result.result.size());
                    if (result.result != null && result.result.size() > 0) {
                        updateSyncData(result.result);
                    } else {
                        getData(GetActionList.load(getApplicationContext()));
                    }
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(searchSyncDataRequest);
    }

    /**
     * Same upload-then-clear sequence as the overload with nextRun, but after a successful clear
     * it sends registration and reloads the saved event through getData. getData sets the flag
     * again and shows its own loading dialog.
     */
    public void updateSyncData(final ArrayList<SyncData> needSyncDatas) {
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        GetActionList actionList = GetActionList.load(getApplicationContext());
        Gson gson = new Gson();
        String json = gson.toJson(needSyncDatas);
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.wait_syncronizing));
        showDialog();
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setCancelable(false);
        ApiFactory.UploadData(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password,
                actionList.cos_id, json, new ApiResultCallback<Object>() {
                    @Override
                    public void getResult(ApiResult<Object> result) {
                        Log.e("Project004", "get result : " + result);
                        if (result.error != null) {
                            dismissDialog();
                            SocketSyncCenter.getInstance().setIsLockBySync(false);
                        } else {
                            ClearSyncDataQuest clearSyncDataRequest = new ClearSyncDataQuest(BaseActivity.this);
                            clearSyncDataRequest.setCallback(new QuestCallback<Boolean>() {
                                @Override
                                public void onGetResult(QuestResponse<Boolean> result) {
                                    if (result.error != null) {
                                        SocketSyncCenter.getInstance().setIsLockBySync(false);
                                        dismissDialog();
                                    } else {
                                        // Sent without the connection and registration checks that
                                        // getData applies before registering.
                                        SocketSyncCenter.getInstance().sendRegister();
                                        getData(GetActionList.load(getApplicationContext()));
                                    }
                                }
                            });
                            QuestHelper.shareInstance().getDbQueue().add(clearSyncDataRequest);
                        }
                    }
                });
    }

    /**
     * Empty hook that getData(GetActionList) calls after the rows are stored and the socket step
     * is done.
     */
    public void onSaveDataFinished() {

    }

    /**
     * A non-cancelable hint dialog, so only code can close it through dismissDialog or a
     * replacement.
     */
    public void showWaitSyncDialog(String message) {
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), message);
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();
    }

    public void showConnectFailedDialog(String message, View.OnClickListener listener) {
        dismissDialog();
        // A null listener is replaced by one that only dismisses; this dialog keeps the default
        // cancel behavior, unlike showFailedDialog.
        baseDialog = DialogFactory.getInstance().buildFailedAlertDialog(getThis(), getRatioX(), message, (listener == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        } : listener));
        showDialog();
    }

    public void showFailedDialog(String message) {
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildFailedAlertDialog(getThis(), getRatioX(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Non-cancelable, so only the dialog's own button closes it.
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();
    }

    /**
     * Uses the activity's monitor, the same one that showDialog and getActionList synchronize on.
     */
    public synchronized void lockDialog() {
        isLocked = true;
    }

    public synchronized void unlockDialog() {
        isLocked = false;
    }

    /**
     * Posts to the main looper and shows only if the activity is resumed when the post runs; a
     * dialog built while paused is never shown later. The field is read again at that moment, so
     * whichever dialog is current then is the one shown, if one still is.
     */
    public synchronized void showDialog() {
        // Checked at call time as well, so nothing is posted when there is no dialog.
        if (baseDialog != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed && baseDialog != null)
                        baseDialog.show();
                }
            });
        }
    }

    /**
     * Gives anonymous listeners and callbacks the activity where this would be the inner object.
     */
    public Activity getThis() {
        return this;
    }

    /**
     * Clears the column, data and sync tables, unregisters the socket if it is connected, and
     * blanks the stored password while keeping the other login fields. It then clears the saved
     * event, opens the login screen and finishes this activity.
     */
    public void logout() {
        ColumnDBUtil columnDBUtil = new ColumnDBUtil(getApplicationContext());
        DataDBUtil dataDBUtil = new DataDBUtil(getApplicationContext());
        SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(getApplicationContext());
        // Deletes run in order, so if one throws, the later ones are skipped and the exception is
        // ignored; the finally block still closes all three helpers.
        try {
            columnDBUtil.deleteAll();
            dataDBUtil.deleteAll();
            syncronizeDBUtil.deleteAll();
        } catch (Exception ex) {

        } finally {
            columnDBUtil.close();
            dataDBUtil.close();
            syncronizeDBUtil.close();
        }
        if(SocketSyncCenter.getInstance().isConnected())
            SocketSyncCenter.getInstance().sendUnRegister();
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        // Only the password is emptied; saving keeps the other stored login fields for the login
        // screen.
        loginUserData.password = "";
        loginUserData.save(getApplicationContext());

        GetActionList.clear(getApplicationContext());

        startActivity(IntentFactory.getIntentToLogin(this));
        // Zero animations are requested both after starting the login screen and after finish, so
        // neither the switch nor the close animates.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Completion callback for the getData overload, called only after the rows are stored.
     */
    public static interface GetDataCallback {
        public void onFinished();
    }
}
