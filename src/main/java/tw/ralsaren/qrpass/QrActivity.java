/*
 * A QR scanning screen that turns each decoded code into a check-in against a local database, with
 * a server lookup as fallback and live syncing through SocketSyncCenter. Decoded text goes either
 * to a verification-code lookup or through QrParser and an ID lookup; a found, unregistered record
 * is stamped and passed to updateData, which writes it, logs the scan, refreshes the counters,
 * pushes the change to the socket and gives sound and visual feedback. When the socket
 * registration comes up, pending local changes are uploaded, the sync table is cleared and the
 * full list is downloaded again, with SocketSyncCenter's lock flag set during that chain and
 * released where it ends. One dialog field holds the current dialog; the show methods replace it
 * and showDialog displays it after a delay. Volume keys are intercepted to step the media volume.
 */
package tw.ralsaren.qrpass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.Result;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbobject.DataDbStatistic;
import tw.ralsaren.qrpass.db.dbobject.logtype.FastScan;
import tw.ralsaren.qrpass.db.dbobject.logtype.GeneralScan;
import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbquest.ClearSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest.RefreshAllDataQuest;
import tw.ralsaren.qrpass.db.dbquest.ReplaceDataQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchDataByIDQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchDataByVCodeQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchDataStatisticQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.object.SocketSyncData;
import tw.ralsaren.qrpass.object.SyncData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.SoundFactory;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;
import tw.ralsaren.qrpass.util.parser.qrparser.QrParser;
import tw.ralsaren.qrpass.view.ShowInfoToast;

public class QrActivity extends CaptureActivity {

    /**
     * The one current dialog; the show methods overwrite it and dismissDialog clears it, so
     * callers must dismiss first or the old dialog is no longer reachable through this field.
     */
    Dialog baseDialog;

    /**
     * Main-thread handler used only by showDialog to post the delayed show, so it may be called
     * from database or network callbacks.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and used only by dispatchKeyEvent to change the media stream volume.
     */
    AudioManager audioManager;

    /**
     * Besides the superclass setup, this registers syncCallback with SocketSyncCenter so a
     * finished socket sync refreshes the counters, and puts the action's cos_name in the title
     * bar.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        addSocketSyncFinished(SearchActivity.class.getSimpleName(), syncCallback);

        GetActionList getActionList = GetActionList.load(getApplicationContext());

        String title = getActionList.cos_name;

        // Names longer than nine characters are cut to seven plus an ellipsis, so a 12-character
        // name shows as its first 7 characters followed by "...", ten characters in all.
        if (title.length() > 9) {
            title = title.substring(0, 7) + "...";
        }

        qrLayout.title.setText(title + "");

    }


    /**
     * A fixed 24 dp converted to pixels by screen density, not read from the system; at density
     * 3.0 this returns 72.
     */
    private static int statusBarHeight(final Resources res) {// 系統時鐘上方狀態欄的高度
        return (int) (24 * res.getDisplayMetrics().density);
    }

    /**
     * Builds a full-screen, transparent short toast holding a ShowInfoToast panel with the given
     * id and name, scaled by the layout's ratioX; the caller must call show().
     */
    public Toast makeToast(String id, String name) {

        final Toast toast = new Toast(this);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.TRANSPARENT);

        ShowInfoToast showInfoToast = new ShowInfoToast(this);

        showInfoToast.setRatioX(qrLayout.getRatioX());

        showInfoToast.idText.setText(id);
        showInfoToast.nameText.setText(name);


        // Panel height is 277 units scaled by ratioX, so at ratioX 1.5 it is 415 px after the int
        // cast.
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (277 * qrLayout.getRatioX()));
        // The top margin places the panel 141 scaled units above the screen bottom, net of the
        // status bar; with realHeight 1920, ratioX 1.0 and density 3.0 the margin is 1920 - 72 -
        // 141 - 277 = 1430, so the panel spans 1430 to 1707.
        vl.setMargins(0, qrLayout.getRealHeight() - statusBarHeight(getResources()) - (int)  (141 * qrLayout.getRatioX()) -  (int) (277 * qrLayout.getRatioX()), 0, 0);

        showInfoToast.setLayoutParams(vl);

        rl.addView(showInfoToast);

        // FILL gravity stretches the toast view over the screen, which is why the panel is placed
        // by margin rather than by gravity.
        toast.setGravity(Gravity.FILL, 0, 0);

        toast.setView(rl);

        toast.setDuration(Toast.LENGTH_SHORT);

        return toast;
    }

    /**
     * Registration is keyed by tag, so the caller chooses which tag this callback is stored under.
     */
    public void addSocketSyncFinished(String tag, SocketSyncCenter.SocketSyncCallback callback) {
        SocketSyncCenter.getInstance().addSocketSyncCallback(tag, callback);
    }

    /**
     * Called by SocketSyncCenter when a socket sync completes; it only reloads the
     * registered/total counters shown on the layout.
     */
    SocketSyncCenter.SocketSyncCallback syncCallback = new SocketSyncCenter.SocketSyncCallback() {
        @Override
        public void onSocketSyncFinished() {
            initStatic();
        }
    };

    /**
     * Safe to call when nothing is shown; it also nulls the field, which cancels a show still
     * pending in showDialog.
     */
    public void dismissDialog() {

        if (baseDialog != null) {
            baseDialog.dismiss();
        }
        baseDialog = null;

    }

    /**
     * Each resume re-attaches the register callback, checks the socket state and reloads the
     * counters, because onPause detaches the callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        addRegisterCallback(QrActivity.class.getSimpleName());
        checkConntect();

        initStatic();
    }

    /**
     * Queues a statistics read on the load queue and, only when it succeeds, passes total and
     * registerCount to the layout; errors leave the old numbers on screen.
     */
    private void initStatic() {
        SearchDataStatisticQuest searchDataStatisticRequest = new SearchDataStatisticQuest(this);
        searchDataStatisticRequest.setCallback(new QuestCallback<DataDbStatistic>() {
            @Override
            public void onGetResult(QuestResponse<DataDbStatistic> result) {
                if (result.error == null) {
                    qrLayout.setData(result.result.total, result.result.registerCount);
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(searchDataStatisticRequest);
    }


    /**
     * Removes the callback under the same tag onResume used, so register events are not delivered
     * while the screen is paused.
     */
    @Override
    protected void onPause() {
        removeRegisterCallback(QrActivity.class.getSimpleName());
        super.onPause();
    }

    /**
     * Three cases: not connected starts a connect and shows offline; connected and registered
     * shows online and returns early; connected but unregistered sends a register request and
     * shows offline. In the first and last cases registerCallback later updates the icon when the
     * registration state changes.
     */
    public void checkConntect() {
        if (!SocketSyncCenter.getInstance().isConnected()) {
            SocketSyncCenter.getInstance().connect();
        } else if (SocketSyncCenter.getInstance().isRegistered()) {
            onCheckConnect(true);
            return;
        } else {
            SocketSyncCenter.getInstance().sendRegister();
        }

        onCheckConnect(false);
    }

    // 當初始化連線時會收到得在主程式顯示是否離線用的訊息
    SocketSyncCenter.RegisterCallback registerCallback = new SocketSyncCenter.RegisterCallback() {
        // Updates the online icon on every registration change, and on becoming registered starts
        // syncData unless a sync already holds the lock.
        @Override
        public void onRegisterChanged(boolean isRegisetered) {
            onCheckConnect(isRegisetered);

            if (isRegisetered == true) {

                // The lock flag prevents a second upload/download chain from starting while one is
                // in progress.
                if (!SocketSyncCenter.getInstance().isLockBySync()) {
                    syncData();
                }
            }
        }


        // Registration errors are shown with the same failure dialog used for scan errors.
        @Override
        public void onRegisterError(String error) {

            showFailedDialog(error);
        }
    };

    /**
     * Pairs with removeRegisterCallback; both use the tag as the key in SocketSyncCenter.
     */
    public void addRegisterCallback(String tag) {
        SocketSyncCenter.getInstance().addRegisterCallback(tag, registerCallback);
    }

    public void removeRegisterCallback(String tag) {
        SocketSyncCenter.getInstance().removeRegisterCallback(tag);
    }

    /**
     * Only swaps the navigation icon between the online and offline images.
     */
    protected void onCheckConnect(boolean isConnect) {
        qrLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
    }

    /**
     * Entry point for each decoded barcode. Scan type 3 looks the text up directly as a
     * verification code; any other type runs QrParser and then looks the parsed NOTE up as a
     * record ID.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {

        Log.e("Project004", "qr get result");
        String result = String.valueOf(rawResult);

        // Line breaks and tabs become commas before parsing, so a payload "A\nB\tC" reaches the
        // parser as "A,B,C".
        result = result.replace("\n", ",");
        result = result.replace("\t", ",");
        result = result.replace("\r", ",");
        result = result.replace("\\s", ",");

        Log.e("Project004", "qr result : \n" + result);

        GetActionList getActionList = GetActionList.load(this);

        // scan_type is read fresh from saved settings on every scan, so a change takes effect on
        // the next code.
        if (getActionList.scan_type == 3) {
            // vcode
            scanType3Parse(result);
        } else {
            QrParser qrParser = new QrParser();
            qrParser.setQRParserCallback(new QrParser.QRParserCallback() {
                @Override
                public void onGetResult(final QrParser.QRResult result) {


                    // A non-empty parser error stops the scan here with the error sound and
                    // dialog; no lookup is made.
                    if (!TextUtils.isEmpty(result.error)) {
                        dismissDialog();
                        showSound(SoundFactory.getInstance(QrActivity.this).beem5);
                        // 顯示錯誤，要重新找證件
                        showFailedDialog(result.error);
                    } else {
                        Log.e("Project004", "parser end : " + result.result.N);

                        // A parsed result without NOTE is treated as a format error, since NOTE is
                        // the key used for the local lookup.
                        if (result.result != null && !TextUtils.isEmpty(result.result.NOTE)) {

                            SearchDataByIDQuest searchDataByIDQuest = new SearchDataByIDQuest(getApplicationContext(), result.result.NOTE);
                            searchDataByIDQuest.setCallback(new QuestCallback<GetData>() {
                                @Override
                                public void onGetResult(QuestResponse<GetData> response) {
                                    // Database errors are only logged; no dialog is shown and the
                                    // preview is not restarted from this path.
                                    if (response.error != null) {
                                        Log.e("Project004", "search data error : " + response.error.getMessage());
                                    } else if (response.result == null) {
                                        GetActionList getActionList = GetActionList.load(QrActivity.this);
                                        // With scan type 2, an unknown ID is registered on the
                                        // spot: NOTE, N and KEY become COL1, COL2 and VCode, it is
                                        // stamped now, typed C in mode 1 and F otherwise, and
                                        // written as an update of type 2.
                                        if (getActionList.scan_type == 2) {
                                            GetData getData = new GetData();
                                            getData.COL1 = result.result.NOTE;
                                            getData.COL2 = result.result.N;
                                            getData.VCode = result.result.KEY;
                                            getData.RegiTime = System.currentTimeMillis();
                                            getData.RegiYN = "Y";
                                            getData.chkin_type = qrLayout.getMode() == 1 ? GetData.CHK_TYPE.C.name() : GetData.CHK_TYPE.F.name();
                                            updateData(getData, 2);

                                        } else {
                                            // For other scan types a missing record is reported at
                                            // once when the code carries no KEY; with a KEY the
                                            // server is asked for the record.
                                            if (TextUtils.isEmpty(result.result.KEY)) {
                                                showDataNotFound("");
                                            } else {
                                                onDataNotFound(result.result.KEY);
                                            }
                                        }
                                    } else {

                                        // The stored VCode is checked only when it is non-empty;
                                        // for example stored "A1" and scanned "B2" fail, while an
                                        // empty stored VCode accepts any KEY.
                                        if ("".equals(response.result.VCode) == false && result.result.KEY.equals(response.result.VCode) == false) {  // 有本地db資料，驗證比對碼
                                            Log.e("Project004", "驗證失敗 : " + result.result.KEY + " , " + response.result.VCode);
                                            dismissDialog();
                                            showSound(SoundFactory.getInstance(QrActivity.this).beem5);
                                            showFailedDialog(getString(R.string.varify_failed));
                                            LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.varify_failed));
                                        } else {
                                            onGetData(response.result);
                                        }

                                    }
                                }
                            });
                            // Reads go on the load queue; writes in this screen go on getDbQueue.
                            QuestHelper.shareInstance().getDbLoadQueue().add(searchDataByIDQuest);
                        } else {
                            // 顯示錯誤訊息寫入LOG，發出錯誤音效，重新開啟
                            dismissDialog();
                            showSound(SoundFactory.getInstance(QrActivity.this).beem5);
                            showFailedDialog(getString(R.string.format_error));
                            LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.format_error));
                        }
                    }


                }
            });
            qrParser.parse(this, result);
        }
    }

    /**
     * Shared not-found ending: clears the dialog, plays the error sound, shows the no-data message
     * and writes an error log with the code appended.
     */
    private void showDataNotFound(String vcode) {
        dismissDialog();
        showSound(SoundFactory.getInstance(QrActivity.this).beem5);
        showFailedDialog(getString(R.string.no_data));
        LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.no_data) + vcode);
    }

    // 本地找不到資料時，向伺服器查詢單筆資料
    private void onDataNotFound(final String vcode) {

        // Asks the server for one record by verification code; the first returned record is saved
        // locally with ReplaceDataQuest and then handled by onGetData as if it had been found
        // locally.
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        GetActionList actionList = GetActionList.load(getApplicationContext());

        ApiFactory.GetSingleData(this, actionList.act_id, loginUserData.userName, loginUserData.password, actionList.cos_id, vcode, new ApiResultCallback<ArrayList<GetData>>() {
            @Override
            public void getResult(ApiResult<ArrayList<GetData>> result) {

                // An error, a null list or an empty list all count as not found.
                if (result.error != null || result.result == null || result.result.size() <= 0) {
                    Log.e("Project004", "GetSingleData error:" + result.error);
                    // Resets the sync lock on this failure path as well.
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    showDataNotFound(result.error == null ? "" : result.error.toString());

                } else {


                    // Only the first element is used when the server returns several records.
                    final GetData onSearchData = result.result.get(0);
                    ReplaceDataQuest replaceDataQuest = new ReplaceDataQuest(getApplicationContext());
                    replaceDataQuest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> replaceResult) {
                            if (replaceResult.error != null) {
                                Log.e("Project004", "ReplaceDataQuest error : " + replaceResult.error.getMessage());
                                dismissDialog();
                                showSound(SoundFactory.getInstance(QrActivity.this).beem5);
                                showFailedDialog(getString(R.string.checkin_failed));
                            } else {
                                onGetData(onSearchData);
                            }
                        }
                    });

                    ArrayList<GetData> datas = new ArrayList<>();
                    datas.add(onSearchData);

                    replaceDataQuest.setData(datas);

                    // The check-in continues only after the write finishes, so the later
                    // updateData replaces an already stored row.
                    QuestHelper.shareInstance().getDbQueue().add(replaceDataQuest);
                }

            }
        });
    }


    /**
     * Decides between a repeat check-in and a new one; for a new one it stamps the record and
     * hands it to updateData.
     */
    private void onGetData(final GetData response) {
        // Any positive RegiTime means the record is already checked in; it gets the repeat sound
        // and message and nothing is written to the record.
        if (response.RegiTime > 0) {
            // 已報到過
            dismissDialog();
            showSound(SoundFactory.getInstance(QrActivity.this).beem3);
            showFailedDialog(getString(R.string.twice_checkin));
            // The repeat is logged as a FastScan entry with RegiYN "R" whatever the current mode.
            FastScan fastScan = new FastScan();
            fastScan.RegiSno = response.COL1;
            fastScan.RegiYN = "R";
            fastScan.Alert = response.alert;
            fastScan.Note = response.COL5;
            LogFactory.saveLog(getApplicationContext(), LogFactory.buildLog(fastScan));

        } else {
            // Mode 2 marks the record with check-in type F and calls updateData with type 1; other
            // modes mark it C, play the success sound here and use type 2, which opens the detail
            // page after the write.
            if (qrLayout.getMode() == 2) {
                response.RegiYN = "Y";
                response.chkin_type = GetData.CHK_TYPE.F.name();
                response.RegiTime = System.currentTimeMillis();

                updateData(response, 1);
            } else {
                // 顯示資料，發出成功音效
                // 重新開啟，並寫入LOG
                showSound(SoundFactory.getInstance(QrActivity.this).beem2);
                response.RegiYN = "Y";
                response.chkin_type = GetData.CHK_TYPE.C.name();
                response.RegiTime = System.currentTimeMillis();

                updateData(response, 2);
            }
        }
    }

    /**
     * Looks the raw decoded text up as a verification code; a database error is only logged, a
     * miss asks the server, and a hit goes through onGetData.
     */
    private void scanType3Parse(final String result) {
        SearchDataByVCodeQuest searchDataByVCodeQuest = new SearchDataByVCodeQuest(getApplicationContext(), result);
        searchDataByVCodeQuest.setCallback(new QuestCallback<GetData>() {
            @Override
            public void onGetResult(QuestResponse<GetData> response) {
                if (response.error != null) {
                    Log.e("Project004", "search data error : " + response.error.getMessage());
                } else if (response.result == null) {
                    onDataNotFound(result);
                } else {
                    onGetData(response.result);

                }
            }
        });

        QuestHelper.shareInstance().getDbLoadQueue().add(searchDataByVCodeQuest);
    }


    /**
     * Opens the detail screen for the given record.
     */
    public void intentToPage(GetData data) {
        startActivity(IntentFactory.getIntentToSearchDetail(this, data));
    }


    /**
     * Writes one record and, on success, logs the scan, refreshes counters, broadcasts the change
     * and gives feedback. type 2 opens the detail page outside mode 2; the mode is re-read when
     * the write completes.
     */
    public void updateData(final GetData data, final int type) {

        ReplaceDataQuest replaceDataQuest = new ReplaceDataQuest(getApplicationContext());
        replaceDataQuest.setCallback(new QuestCallback<Boolean>() {
            @Override
            public void onGetResult(QuestResponse<Boolean> result) {
                // The preview restart is scheduled 2000 ms ahead before the outcome is checked, so
                // scanning resumes on both success and failure.
                restartPreviewAfterDelay(2000);
                if (result.error != null) {
                    // 更新資訊失敗
                    // 顯示失敗訊息，發出錯誤音效
                    // 關閉，恢復辨識狀態
                    dismissDialog();
                    showSound(SoundFactory.getInstance(QrActivity.this).beem5);
                    showFailedDialog(getString(R.string.checkin_failed));
                } else {


                    // The log entry type follows the mode at write time: FastScan for mode 2,
                    // GeneralScan otherwise, each carrying COL1, RegiYN, alert and COL5.
                    if (qrLayout.getMode() == 2) {
                        FastScan fastScan = new FastScan();
                        fastScan.RegiSno = data.COL1;
                        fastScan.RegiYN = data.RegiYN;
                        fastScan.Alert = data.alert;
                        fastScan.Note = data.COL5;
                        LogFactory.saveLog(getApplicationContext(), LogFactory.buildLog(fastScan));

                    } else {
                        GeneralScan generalScan = new GeneralScan();
                        generalScan.RegiSno = data.COL1;
                        generalScan.RegiYN = data.RegiYN;
                        generalScan.Alert = data.alert;
                        generalScan.Note = data.COL5;
                        LogFactory.saveLog(getApplicationContext(), LogFactory.buildLog(generalScan));
                    }

                    // 成功
                    dismissDialog();
                    // Counters are reloaded so the registered count includes this check-in.
                    initStatic();

                    // The change is pushed to other devices only while registered; otherwise only
                    // the local write and log exist.
                    if (SocketSyncCenter.getInstance().isRegistered()) {

                        SocketSyncData syncData = new SocketSyncData();

                        syncData.COL1 = data.COL1;
                        syncData.COL5 = data.COL5;
                        syncData.RegiYN = data.RegiYN;
                        syncData.RegiTime = data.RegiTime;
                        syncData.VCode = data.VCode;
                        syncData.chkin_type = data.chkin_type;

                        SocketSyncCenter.getInstance().sendPass(syncData);
                    }

                    // In mode 2 the result is shown as a toast with COL1 and COL2, and the detail
                    // page opens only when the record has a non-empty alert.
                    if (qrLayout.getMode() == 2) {
                        // 顯示成功資料，發出成功音效
                        // 重新開啟，並寫入LOG
                        showSound(SoundFactory.getInstance(QrActivity.this).beem2);
                        if (!TextUtils.isEmpty(data.alert)) {
                            intentToPage(data);
                        }
                        makeToast(data.COL1, data.COL2).show();
                    } else {
                        if (type == 2) {
                            // 顯示成功訊息，發出成功音效
                            // 重新開啟，並寫入LOG
                            showSound(SoundFactory.getInstance(QrActivity.this).beem2);
                            intentToPage(data);
                        }
                    }


                }
            }
        });
        ArrayList<GetData> datas = new ArrayList<>();
        datas.add(data);
        replaceDataQuest.setData(datas);

        QuestHelper.shareInstance().getDbQueue().add(replaceDataQuest);


    }

    /**
     * Replaces any current dialog with a failure dialog; both its button and a cancel restart the
     * preview after 300 ms, and the button also dismisses it.
     */
    public void showFailedDialog(final String message) {

        dismissDialog();

        baseDialog = DialogFactory.getInstance().buildFailedAlertDialog(this, qrLayout.getRatioX(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewAfterDelay(300);
                dismissDialog();
            }
        });

        baseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartPreviewAfterDelay(300);
            }
        });

        showDialog();
    }

    /**
     * Success dialog with two buttons; both restart the preview after 300 ms and dismiss, and the
     * second also runs onSuccessClick when it is not null.
     */
    public void showSuccessDialog(final String message, final View.OnClickListener onSuccessClick) {

        baseDialog = DialogFactory.getInstance().buildSuccessDialog(this, qrLayout.getRatioX(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewAfterDelay(300);
                dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewAfterDelay(300);
                dismissDialog();

                if (onSuccessClick != null) {
                    onSuccessClick.onClick(v);
                }
            }
        });

        baseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartPreviewAfterDelay(300);
            }
        });

        showDialog();

    }

    /**
     * Same two-button success dialog without an extra action; either button only restarts the
     * preview and dismisses.
     */
    public void showSuccessDialog(final String message) {

        baseDialog = DialogFactory.getInstance().buildSuccessDialog(this, qrLayout.getRatioX(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewAfterDelay(300);
                dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewAfterDelay(300);
                dismissDialog();

            }
        });

        baseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartPreviewAfterDelay(300);
            }
        });

        showDialog();

    }

    /**
     * Shows a blocking loading dialog, logs in and downloads the full record list for the action's
     * cos_id, then replaces the local data with it.
     */
    public void getData(GetActionList getActionList) {

        Log.e("Project004", "Start Get Data");


        dismissDialog();

        // The loading dialog cannot be cancelled by back or an outside touch, so it stays until a
        // result arrives.
        baseDialog = DialogFactory.getInstance().buildHintDialog(this, qrLayout.getRatioX(), getString(R.string.loading));
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();

        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        // This call takes actionId from the saved login data, while onDataNotFound uses act_id
        // from the action list.
        ApiFactory.loginAndGetDataWithActionId(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password, getActionList.cos_id, new ApiResultCallback<ArrayList<GetData>>() {
            @Override
            public void getResult(ApiResult<ArrayList<GetData>> getDataResult) {
                Log.e("Project004", "get data : " + (getDataResult.error == null));

                if (getDataResult.error != null) {
                    Log.e("Project004", "get data error:" + getDataResult.error.toString());
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    showFailedDialog(getString(R.string.loading_failed) + getDataResult.error.toString());
                } else {
                    Log.e("Project004", "get data : " + getDataResult.result.size());

                    //  在這邊，下載完畢，要開始將資料塞入db
                    // 塞入db完畢後，呼叫 onSaveDataFinished()

                    RefreshAllDataQuest refreshAllDataQuest = new RefreshAllDataQuest(getApplicationContext());
                    // Both outcomes of the database refresh dismiss the dialog and release the
                    // sync lock; only success calls onSaveDataFinished.
                    refreshAllDataQuest.setData(getDataResult.result);
                    refreshAllDataQuest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> errorResult) {
                            if (errorResult.error != null) {
                                dismissDialog();
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                Log.e("Project004", "insert data error : " + errorResult.error.toString());
                            } else {
                                dismissDialog();
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                onSaveDataFinished();
                            }
                        }
                    });
                    QuestHelper.shareInstance().getDbQueue().add(refreshAllDataQuest);

                }

            }
        });
    }


    /**
     * Starts the sync chain: locks, shows a wait dialog and reads locally pending changes; with
     * none it downloads fresh data directly, otherwise it uploads them first.
     */
    public void syncData() {

        // The lock set here is what onRegisterChanged checks, so a registration event during the
        // chain does not start another sync.
        SocketSyncCenter.getInstance().setIsLockBySync(true);

        showWaitSyncDialog(getString(R.string.wait_syncronize));

        SearchSyncDataQuest searchSyncDataRequest = new SearchSyncDataQuest(this);
        searchSyncDataRequest.setCallback(new QuestCallback<ArrayList<SyncData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<SyncData>> result) {

                if (result.error != null) {
                    Log.e("Project004", "讀取資料失敗");
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    dismissDialog();
                } else {
                    // A null or empty pending list goes straight to the full download.
                    if (result.result == null || result.result.size() <= 0) {
                        getData(GetActionList.load(getApplicationContext()));
                    } else {
                        updateSyncData(result.result);
                    }
                }

            }
        });

        QuestHelper.shareInstance().getDbLoadQueue().add(searchSyncDataRequest);

    }


    /**
     * Uploads the pending changes as JSON, clears the local sync table on success, then downloads
     * the full list; each failure releases the lock and dismisses the dialog.
     */
    public void updateSyncData(ArrayList<SyncData> needSyncDatas) {

        SocketSyncCenter.getInstance().setIsLockBySync(true);

        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        GetActionList actionList = GetActionList.load(getApplicationContext());

        Gson gson = new Gson();
        // Gson serializes the list to a JSON array, one object per SyncData.
        String json = gson.toJson(needSyncDatas);

        dismissDialog();

        baseDialog = DialogFactory.getInstance().buildHintDialog(this, qrLayout.getRatioX(), getString(R.string.wait_syncronize));
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setCancelable(false);
        showDialog();

        ApiFactory.UploadData(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password, actionList.cos_id, json, new ApiResultCallback<Object>() {
            @Override
            public void getResult(ApiResult<Object> result) {
                Log.e("Project004", "get result : " + result);

                if (result.error != null) {
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    dismissDialog();
                } else {

                    ClearSyncDataQuest clearSyncDataRequest = new ClearSyncDataQuest(QrActivity.this);
                    clearSyncDataRequest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> result) {
                            if (result.error != null) {
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                dismissDialog();
                            } else {
                                // The lock stays set here and is released by getData when the
                                // download chain ends.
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
     * Called after a successful full download and save; it does nothing in this class.
     */
    public void onSaveDataFinished() {
    }

    /**
     * Shows a non-cancellable hint dialog with the message in place of any current dialog.
     */
    public void showWaitSyncDialog(String message) {
        dismissDialog();

        dismissDialog();

        baseDialog = DialogFactory.getInstance().buildHintDialog(this, qrLayout.getRatioX(), message);
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);

        showDialog();
    }


    /**
     * Callers assign baseDialog first and then call this; a dismissDialog within the 300 ms nulls
     * the field, so that dialog is never shown.
     */
    public void showDialog() {

        if (baseDialog != null) {
            // The runnable reads baseDialog when it runs, 300 ms later, not when showDialog is
            // called, so it shows whichever dialog is current at that moment, if one still is.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (baseDialog != null)
                        baseDialog.show();
                }
            }, 300);

        }

    }

    public Activity getThis() {
        return this;
    }

    /**
     * Plays a sound id taken from SoundFactory, such as beem2 for success, beem3 for a repeat and
     * beem5 for errors.
     */
    public void showSound(int soundID) {
        SoundFactory soundFactory = SoundFactory.getInstance(this);
        soundFactory.playSound(soundID);
    }

    /**
     * Volume keys are consumed here and step the media stream instead of the default stream; all
     * other keys go to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Steps up by one and clamps at the maximum, so at 15 of 15 the volume stays
                    // 15; FLAG_SHOW_UI shows the system volume bar.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(currentVolume + 1, maxVolume), AudioManager.FLAG_SHOW_UI);
                }
                // Returning true for both key down and key up keeps the key from reaching the
                // superclass.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Steps down by one and never below 0.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(currentVolume - 1, 0), AudioManager.FLAG_SHOW_UI);
                }
                return true;
        }


        return super.dispatchKeyEvent(event);
    }
}
