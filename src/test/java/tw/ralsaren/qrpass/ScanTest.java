/*
 * Drives the QR scanner end to end under Robolectric. Each test logs in to an online event, opens
 * the scanner from the check-in list (or straight from login), and feeds it a single synthetic
 * camera preview frame that holds a QR code. It then checks the local person rows, the dialogs,
 * the toasts and the started activities. `show` depends on `openScanner` having built the
 * activity, so a camera with a preview size exists. `scannerController` is kept between steps so
 * that a test can pause and resume the same scanner.
 */
package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    MenuHomeActivity menu;
    /**
     * Kept after `openScanner` so a test can drive the scanner's lifecycle later, for example
     * pausing and resuming it as happens when the user returns from the detail screen.
     */
    ActivityController<QrActivity> scannerController;

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
    }

    /**
     * The int selects which event the online menu logs in to; tests use 0 for the default event
     * and 1 for the scan-type-two event.
     */
    void logIn(int event) {
        menu = MenuHomeTest.openOnlineMenu(event);
    }

    SearchActivity openList() {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(menu, SearchActivity.class)).setup().get();
    }

    /**
     * Builds a minimal vCard with CRLF line breaks. The person's ID goes in NOTE and the
     * verification key in KEY, which is where the scanner's lookups read them from in these tests.
     */
    static String vcard(String name, String id, String key) {
        return "BEGIN:VCARD\r\nN:" + name + "\r\nNOTE:" + id + "\r\nKEY:" + key + "\r\nEND:VCARD";
    }

    /** Opens the scanner from the list's button as a user with the camera permission does. */
    QrActivity openScanner(SearchActivity list, boolean fast) {
        // The permission is granted before the click, so the list starts the scanner at once
        // instead of asking first; the permission test relies on the opposite case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        (fast ? list.searchLayout.speedQrSearch : list.searchLayout.qrSearch).performClick();
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        // The list passes the scan mode as the "Mode" extra: 2 from the fast button and 1 from the
        // normal one.
        assertEquals(fast ? 2 : 1, start.intent.getIntExtra("Mode", 0));
        scannerController = Robolectric.buildActivity(QrActivity.class, start.intent).setup();
        // Lets the scanner open its camera and start the preview before any frame is fed to it.
        settle(500);
        return scannerController.get();
    }

    /** Shows the code to the camera: one preview frame holding it. */
    static void show(QrActivity scanner, String text) throws Exception {
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // The frame is NV21-sized: width*height luminance bytes plus half as many chroma bytes.
        // Filling it with 255 makes the luminance plane white, and only that plane is drawn on
        // below.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The code is scaled up as far as fits the shorter side with a 10-pixel margin, then
        // centred. For example, a 640x480 preview and a 29-wide matrix give scale (480-10)/29 =
        // 16, left (640-464)/2 = 88 and top (480-464)/2 = 8.
        int scale = (Math.min(size.width, size.height) - 10) / code.getWidth();
        int left = (size.width - code.getWidth() * scale) / 2;
        int top = (size.height - code.getWidth() * scale) / 2;
        for (int y = 0; y < code.getWidth() * scale; y++) {
            for (int x = 0; x < code.getWidth() * scale; x++) {
                // Each frame pixel maps back to a matrix module by integer division, and dark
                // modules are written as black luminance.
                if (code.get(x / scale, y / scale)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Hands the frame to the scanner's registered preview callback, as if the camera had
        // captured it.
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        settle(100);
    }

    static GetData person(Activity a, String id) {
        return new DataDBUtil(a).searchByID(id);
    }

    @Test
    public void normalScanChecksInAndOpensTheDetail() throws Exception {
        logIn(0);
        QrActivity scanner = openScanner(openList(), false);
        show(scanner, vcard("王小明", "P001", "K001"));
        await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(person(scanner, "P001").RegiTime > 0);
        assertEquals("C", person(scanner, "P001").chkin_type);
        // Before this scan one of the event's three people was already checked in, so the counter
        // moves from 1 to 2 against a total of 3.
        await(() -> "2".equals(scanner.qrLayout.countText.getText().toString()));
        assertEquals(" / 3", scanner.qrLayout.totalText.getText().toString());

        // Back from the detail, the next person is scanned.
        scannerController.pause().resume();
        // Waits over two seconds after resuming before showing the next code, giving the scanner
        // time to accept another scan.
        settle(2100);
        show(scanner, vcard("美玲", "P002", "K002"));
        await(() -> person(scanner, "P002").RegiTime > 0);
    }

    @Test
    public void repeatsWrongKeysAndOtherCodesAreRefused() throws Exception {
        logIn(0);
        QrActivity scanner = openScanner(openList(), false);
        // Four refusals in a row, each with a dialog that must be dismissed and a short settle
        // before the next frame: an empty key for a person already checked in, a wrong key, a
        // non-vCard text, and an ID with no local row.
        show(scanner, vcard("林志豪", "P003", ""));
        click(awaitDialog("已報到過"), "確認");
        settle(400);
        show(scanner, vcard("陳美玲", "P002", "WRONG"));
        click(awaitDialog("驗證失敗"), "確認");
        settle(400);
        show(scanner, "https://example.org/ticket");
        click(awaitDialog("格式錯誤"), "確認");
        settle(400);
        show(scanner, vcard("無名", "P404", ""));
        awaitDialog("查無資料");
        // The wrong-key attempt must leave that person unchecked.
        assertEquals(0, person(scanner, "P002").RegiTime);
    }

    @Test
    public void fastModeShowsAToastAndTheDetailOnlyForAnAlert() throws Exception {
        logIn(0);
        SearchActivity list = openList();
        QrActivity scanner = openScanner(list, true);
        show(scanner, vcard("美玲", "P002", "K002"));
        await(() -> person(scanner, "P002").RegiTime > 0);
        // In fast mode one toast reports the check-in. The test still expects the detail screen
        // for this person, and the row is marked with check-in type "F" instead of the normal "C".
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(SearchDetailActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertEquals("F", person(scanner, "P002").chkin_type);

        AudioManager audio = (AudioManager) scanner.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The scanner consumes volume keys itself and moves the music stream by exactly one step
        // per press.
        assertTrue(scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        settle(2200);
        // Switching to the normal button sets the layout's mode to 1. The menu button then
        // finishes the scanner with result code -2.
        scanner.qrLayout.qrSearch.performClick();
        assertEquals(1, scanner.qrLayout.getMode());
        scanner.qrLayout.menuImageClick.performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(-2, shadowOf(scanner).getResultCode());
    }

    @Test
    public void unknownKeyIsAskedOfTheServerAndStored() throws Exception {
        logIn(0);
        // A person registered on the server after this device downloaded the event.
        JSONObject state = serverData();
        state.getJSONObject("people").getJSONArray("C101").put(new JSONObject().put("COL1", "P009").put("COL2", "趙子龍")
                .put("COL3", "外賓").put("COL4", "").put("COL5", "").put("VCode", "K009").put("RegiYN", "")
                .put("RegiTime", 0).put("alert", "").put("chkin_type", "M"));
        setServerState(state);
        QrActivity scanner = openScanner(openList(), false);
        show(scanner, vcard("趙子龍", "P009", "K009"));
        await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertNotNull(person(scanner, "P009"));
        assertTrue(person(scanner, "P009").RegiTime > 0);
    }

    @Test
    public void scanTypeTwoAcceptsAnUnknownIdAsANewCheckedInPerson() throws Exception {
        logIn(1);
        QrActivity scanner = openScanner(openList(), false);
        // With scan type two an ID missing locally is not refused. A new row is created from the
        // vCard's name and marked as registered.
        show(scanner, vcard("新朋友", "W777", "NK77"));
        await(() -> person(scanner, "W777") != null);
        assertEquals("新朋友", person(scanner, "W777").COL2);
        assertEquals("Y", person(scanner, "W777").RegiYN);
    }

    @Test
    public void scanTypeThreeLooksTheWholeTextUpAsTheCode() throws Exception {
        LoginActivity login = LoginTest.logIn(2);
        // Opened straight from login with Mode 1 and no list. The test waits for the socket to
        // register and for the sync lock to be released so that the download has finished before
        // the frame is shown.
        QrActivity scanner = Robolectric.buildActivity(QrActivity.class,
                new Intent(login, QrActivity.class).putExtra("Mode", 1)).setup().get();
        // The scanner connects, registers and downloads the event first.
        await(() -> SocketSyncCenter.getInstance().isRegistered());
        settle(500);
        await(() -> !SocketSyncCenter.getInstance().isLockBySync());
        // The whole scanned text is used as the lookup code, and the person with ID D001 ends up
        // checked in.
        show(scanner, "VD001");
        await(() -> person(scanner, "D001").RegiTime > 0);
    }

    @Test
    public void cameraPermissionIsAskedFirstAndARefusalExplained() {
        logIn(0);
        SearchActivity list = openList();
        // No permission has been granted here, so the click requests CAMERA instead of starting
        // the scanner. A denial produces a toast.
        list.searchLayout.qrSearch.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未取得相機權限，無法掃描", ShadowToast.getTextOfLatestToast());

        // When the system says a rationale should be shown, the next click explains why the camera
        // is needed in a support-library AlertDialog.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        list.searchLayout.qrSearch.performClick();
        awaitDialog("掃描 QR Code 需要使用相機，請允許相機權限");
        assertTrue(shownDialog() instanceof android.support.v7.app.AlertDialog);
    }
}
