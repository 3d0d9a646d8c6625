package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;
import static tw.ralsaren.qrpass.MenuHomeTest.serverPerson;

import android.app.Activity;
import android.content.Intent;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import io.socket.client.IO;
import io.socket.client.Socket;

import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.object.SearchDetail;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

/** Person detail, note, live sync between devices and the socket check screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    MenuHomeActivity menu;

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
        menu = MenuHomeTest.openOnlineMenu(0);
    }

    SearchDetailActivity openDetail(String id) {
        // The detail screen is opened with the intent the app itself builds from the locally
        // stored row, so the id must already be among the downloaded people.
        Intent intent = IntentFactory.getIntentToSearchDetail(menu, new DataDBUtil(menu).searchByID(id));
        return Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
    }

    @Test
    public void checkInByHandIsSavedSentAndConfirmedThenCancelled() throws Exception {
        SearchDetailActivity detail = openDetail("P001");
        assertEquals("登記報到", detail.searchDetailLayout.buttonText.getText().toString());
        detail.searchDetailLayout.buttonClick.performClick();
        // The label changes once the local write is done; the server, queue and log checks after
        // it are awaited because that work finishes on other threads.
        await(() -> "取消報到".equals(detail.searchDetailLayout.buttonText.getText().toString()));
        assertEquals("Y", new DataDBUtil(detail).searchByID("P001").RegiYN);
        await(() -> serverPerson("P001").optString("RegiYN").equals("Y"));
        // The server's onPass confirms the pass, and the pending row goes.
        await(() -> new SyncronizeDBUtil(detail).getCount() == 0);
        await(() -> new LogDBUtil(detail).getAllItemToString().contains("\"ActionType\":\"Manual\""));

        detail.searchDetailLayout.buttonClick.performClick();
        // The second press only asks; RegiTime is cleared locally and on the server after the
        // dialog's confirm button.
        click(awaitDialog("是否取消報到?"), "確定");
        await(() -> new DataDBUtil(detail).searchByID("P001").RegiTime == 0);
        await(() -> serverPerson("P001").optString("RegiYN").equals("N"));
        assertEquals(0, serverPerson("P001").getLong("RegiTime"));
    }

    /**
     * Fixes the course to C101 and turns checked exceptions into AssertionError so the lookup fits
     * in await's lambdas. Because await retries only on RuntimeException, such an error ends the
     * wait at once.
     */
    static JSONObject serverPerson(String id) {
        try {
            return MenuHomeTest.serverPerson("C101", id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void detailShowsTheAlertAndDialsTheTelephoneRow() {
        SearchDetailActivity detail = openDetail("P002");
        awaitDialog("請領取貴賓證");
        SearchDetail phone = null;
        // The loop keeps the last telephone row it meets; P002 is expected to have one.
        for (int i = 0; i < detail.searchDetailLayout.adapter.getCount(); i++) {
            if (detail.searchDetailLayout.adapter.getItem(i).isTele) {
                phone = detail.searchDetailLayout.adapter.getItem(i);
            }
        }
        assertEquals("0922333444", phone.detail);
        phone.clickRun.run();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0922333444", dial.getDataString());
    }

    @Test
    public void editedNoteIsSavedSentAndShownInTheDetail() {
        SearchDetailActivity detail = openDetail("P001");
        detail.searchDetailLayout.contentClick.performClick();
        // Robolectric records the note editor's intent without starting it, so ContentActivity is
        // built by hand from that intent.
        Intent toContent = shadowOf(detail).getNextStartedActivity();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, toContent).setup().get();
        content.contentLayout.editText.setText("輪椅入場");
        content.contentLayout.sendText.performClick();
        await(content::isFinishing);
        assertEquals("輪椅入場", new DataDBUtil(content).searchByID("P001").COL5);
        await(() -> "輪椅入場".equals(serverPerson("P001").optString("COL5")));
        // The editor's result intent is fed back by hand, and that result is what updates the
        // detail's nowdata.
        shadowOf(detail).receiveResult(toContent, Activity.RESULT_OK, shadowOf(content).getResultIntent());
        assertTrue(detail.nowdata.COL5.equals("輪椅入場"));
    }

    /** A second device on the same event, speaking to the stand-in as the app does. */
    static Socket otherDevice() throws Exception {
        Socket socket = IO.socket("http://127.0.0.1:8765/");
        socket.connect();
        JSONObject register = new JSONObject().put("ActId", "A100").put("CosId", "C101").put("ScanType", 1)
                .put("UID", "staff").put("DeviceId", "second").put("DeviceType", "Mobile");
        // A one-element array lets the listener lambda set the flag. The listener runs on the
        // socket's thread while await runs the main looper.
        boolean[] registered = {false};
        socket.on("onRegister", args -> registered[0] = true);
        // Registration is sent on connect with the menu's event and course but its own DeviceId.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("register", register));
        await(() -> registered[0]);
        return socket;
    }

    @Test
    public void passesFromAnotherDeviceUpdateAndAddPeopleButWaitForADownload() throws Exception {
        Socket other = otherDevice();
        try {
            other.emit("pass", new JSONObject().put("COL1", "P001").put("COL5", "").put("RegiTime", 1767225600000L)
                    .put("RegiYN", "Y").put("VCode", "K001").put("chkin_type", "F"));
            // No lock is held yet, so the local RegiTime becomes the pass's 1767225600000
            // directly.
            await(() -> new DataDBUtil(menu).searchByID("P001").RegiTime == 1767225600000L);

            // While a download holds the lock, a received pass waits and is written afterwards.
            SocketSyncCenter.getInstance().setIsLockBySync(true);
            other.emit("pass", new JSONObject().put("COL1", "P002").put("COL5", "").put("RegiTime", 1767225700000L)
                    .put("RegiYN", "Y").put("VCode", "K002").put("chkin_type", "F"));
            // The server's copy shows the pass went out before the local check. The 500 ms settle
            // that follows shows the local write is held while the lock is set.
            await(() -> "Y".equals(serverPerson("P002").optString("RegiYN")));
            settle(500);
            assertEquals(0, new DataDBUtil(menu).searchByID("P002").RegiTime);
            SocketSyncCenter.getInstance().setIsLockBySync(false);
            await(() -> new DataDBUtil(menu).searchByID("P002").RegiTime == 1767225700000L);

            // P100 is not among the downloaded people; a pass for it with chkin_type C adds a new
            // local row.
            other.emit("pass", new JSONObject().put("COL1", "P100").put("COL5", "").put("RegiTime", 1767225800000L)
                    .put("RegiYN", "Y").put("VCode", "").put("chkin_type", "C"));
            await(() -> new DataDBUtil(menu).searchByID("P100") != null);
        } finally {
            // Closing the second socket in finally keeps its connection and events out of later
            // tests.
            other.close();
        }
    }

    @Test
    public void socketCheckScreenSendsAPassOnConnectAndLogsTheAnswerThenLetsGoOnDestroy() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The socket screen needs no input: it connects, sends a pass and logs the answer under
        // the MainActivity tag. The log is matched by its prefix and the Id 10000.
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("on Pass : ")
                && l.msg.contains("\"Id\":\"10000\"")));
        Field field = MainActivity.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        Socket socket = (Socket) field.get(controller.get());
        controller.destroy();
        await(() -> !socket.connected());
        // Destroying the screen must both disconnect the socket and remove its onPass listener.
        assertFalse(socket.hasListeners("onPass"));
    }
}
