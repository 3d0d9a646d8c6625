/*
 * Sends a user-written problem description together with the app's stored log to the server. A
 * send click with non-empty text shows an upload dialog and reads the stored log through a
 * ReadLogQuest on the load queue. reportError then posts the log, the text, the login data and the
 * event's cos_id through ApiFactory.SyncLog. On success the local log is cleared and a success
 * dialog closes the screen; on failure the error is shown and saved. The offline indicator and the
 * register callback work as in the other connected screens.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbquest.ReadLogQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.layout.ErrorReportLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;

public class ErrorReportActivity extends BaseConnectActivity {
    ErrorReportLayout errorReportLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseLayout.setBaseRelativeLayout(errorReportLayout = new ErrorReportLayout());

        registerEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addRegisterCallback(ErrorReportActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        removeRegisterCallback(ErrorReportActivity.class.getSimpleName());
        super.onPause();
    }

    private void registerEvent(){

        errorReportLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        errorReportLayout.sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDialog();

                // Empty text only shows a toast; no log is read and nothing is sent.
                if (TextUtils.isEmpty(errorReportLayout.editText.getText())){
                    Toast.makeText(ErrorReportActivity.this, R.string.input_question, Toast.LENGTH_SHORT).show();
                }else{

                    dismissDialog();
                    baseDialog = DialogFactory.getInstance().buildHintDialog(ErrorReportActivity.this, getRatioX(), getString(R.string.syncronize_upload));
                    showDialog();


                    ReadLogQuest readLogQuest = new ReadLogQuest(getApplicationContext());
                    readLogQuest.setCallback(new QuestCallback<String>() {
                        @Override
                        public void onGetResult(QuestResponse<String> result) {

                            // A failed log read only closes the dialog and writes to logcat, so
                            // the user sees no error message.
                            if (result.error != null){
                                dismissDialog();
                                Log.e("Project004", "get log list error : " + result.error.getMessage());
                            }else{
                                reportError(result.result);
                            }
                        }
                    });
                    QuestHelper.shareInstance().getDbLoadQueue().add(readLogQuest);


                }
            }
        });

    }


    /**
     * The note is read from the text field again at this point, after the asynchronous log read
     * has finished.
     */
    private void reportError(String log){
        String logmemo =errorReportLayout.editText.getText().toString();
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        GetActionList getActionList = GetActionList.load(getApplicationContext());
        ApiFactory.SyncLog(this, loginUserData.actionId, loginUserData.userName, loginUserData.password,getActionList.cos_id, log, logmemo, new ApiResultCallback<Object>() {
            @Override
            public void getResult(ApiResult<Object> result) {
                if (result.error != null){
                    dismissDialog();
                    showFailedDialog("" + result.error.getMessage());
                    LogFactory.saveErrorLog(getApplicationContext(), "" + result.error.getMessage());
                }else{
                    // The stored log is cleared only after the server accepted it, so after a
                    // failed upload the log is still there for another attempt.
                    LogFactory.clearLog(getApplicationContext());
                    dismissDialog();

                    // The server's message is shown, and confirming it closes the dialog and
                    // finishes the screen without animation.
                    baseDialog = DialogFactory.getInstance().buildSuccessAlertDialog(ErrorReportActivity.this, errorReportLayout.getRatioX(), result.message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            ErrorReportActivity.this.finish();
                            ErrorReportActivity.this.overridePendingTransition(0,0);
                        }
                    });
                    showDialog();

                }
            }
        });
    }

    @Override
    protected void onCheckConnect(boolean isConnect) {
        // The same indicator rule as the other screens: the online icon has no listener, and the
        // offline icon opens the network warning dialog.
        errorReportLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
        errorReportLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
    }
}
