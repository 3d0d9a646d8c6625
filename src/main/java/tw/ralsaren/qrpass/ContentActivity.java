/*
 * Edits and saves the note (COL5) of one record passed in as JSON in the "Data" extra. On send,
 * the edited note and a normalised RegiYN are written to the local database through a queued
 * ReplaceDataQuest. On success the change is logged, pushed to the server when the socket is
 * registered, and returned as JSON in the result intent before the screen closes. The online
 * indicator follows onCheckConnect, and the register callback is attached under the class name
 * only between onResume and onPause.
 */
package tw.ralsaren.qrpass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbobject.logtype.Manual;
import tw.ralsaren.qrpass.db.dbquest.ReplaceDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.layout.ContentLayout;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.SocketSyncData;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

public class ContentActivity extends BaseConnectActivity {

    ContentLayout contentLayout;

    GetData getData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The record is only parsed when an intent is present; the note field is filled only when
        // parsing produced a record.
        Intent i = getIntent();
        if (i != null){
            String data = i.getStringExtra("Data");
            getData = new Gson().fromJson(data, GetData.class);
        }

        baseLayout.setBaseRelativeLayout(contentLayout = new ContentLayout());

        if (getData != null){
            contentLayout.editText.setText(getData.COL5);
        }

        registerEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tag must match the one removed in onPause, otherwise the callback would stay
        // attached after leaving.
        addRegisterCallback(ContentActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        removeRegisterCallback(ContentActivity.class.getSimpleName());
        super.onPause();
    }

    private void registerEvent(){

        contentLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });


        contentLayout.sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(contentLayout.editText.getText())){
                    contentLayout.editText.setText("");
                }

                String message = contentLayout.editText.getText().toString();
                getData.COL5 = message;

                // Any RegiYN other than "Y" or "N", including null, becomes "P"; for example null
                // turns into "P" while "Y" is kept.
                if (!"Y".equals(getData.RegiYN) && !"N".equals(getData.RegiYN)){
                    getData.RegiYN = "P";
                }


                ReplaceDataQuest replaceDataQuest = new ReplaceDataQuest(ContentActivity.this);
                replaceDataQuest.setCallback(new QuestCallback<Boolean>() {
                    @Override
                    public void onGetResult(final QuestResponse<Boolean> result) {

                        if (result.error != null){
                            Log.e("Project004", "error : " + result.error.toString());
                            LogFactory.saveErrorLog(getApplicationContext(), "save content error : " + result.error.getMessage());
                        }else{

                            // A Manual log entry records the serial, alert, note and RegiYN values
                            // that were just saved.
                            Manual m = new Manual();
                            m.RegiSno = getData.COL1;
                            m.Alert = getData.alert;
                            m.Note = getData.COL5;
                            m.RegiYN = getData.RegiYN;

                            LogFactory.saveLog(getApplicationContext(), LogFactory.buildLog(m));


                            // send to server
                            if (SocketSyncCenter.getInstance().isRegistered()) {
                                SocketSyncData socketSyncData = new SocketSyncData();

                                socketSyncData.COL1 = getData.COL1;
                                socketSyncData.COL5 = getData.COL5;
                                socketSyncData.RegiYN = getData.RegiYN;
                                socketSyncData.RegiTime = getData.RegiTime;
                                socketSyncData.VCode = getData.VCode;

                                SocketSyncCenter.getInstance().sendPass(socketSyncData);
                            }

                            // The caller receives the updated record as JSON under the same "Data"
                            // key it was passed in with.
                            Intent i = new Intent();
                            i.putExtra("Data", new Gson().toJson(getData));
                            setResult(RESULT_OK, i);

                            finish();
                            overridePendingTransition(0,0);
                        }
                    }
                });



                // The quest takes a list, so the single record is wrapped in a one-element list.
                ArrayList<GetData> datas = new ArrayList<>();
                datas.add(getData);

                replaceDataQuest.setData(datas);

                QuestHelper.shareInstance().getDbQueue().add(replaceDataQuest);

            }
        });

    }


    @Override
    protected void onCheckConnect(boolean isConnect) {
        // When online the icon shows online and its click listener is removed; when offline,
        // tapping it opens the network warning dialog.
        contentLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
        contentLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
    }
}
