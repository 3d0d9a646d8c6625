/*
 * Ties the camera to the activity's life: onResume opens it and registers this activity for
 * preview frames, and onPause unhooks and releases it. surfaceCreated attaches the preview when
 * the surface appears only after the camera is open. Each frame's luminance goes through ZXing's
 * QR reader. The decoding flag gates onPreviewFrame: a hit sets it, and only the runnable that
 * restartPreviewAfterDelay posts on handler clears it.
 */
package tw.ralsaren.qrpass;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import tw.ralsaren.qrpass.layout.QrSearchLayout;

/**
 * The scan screen's camera: it shows the preview in qrLayout's surface, decodes preview frames as
 * QR codes one at a time and hands each code to handleDecode on the main thread. No further frame
 * is decoded until restartPreviewAfterDelay lets scanning go on.
 */
public abstract class CaptureActivity extends QrSearchActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    QrSearchLayout qrLayout;
    Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Stays true from a successful decode until restart runs; while it is true, frames are dropped
     * unread, so one code gives one handleDecode call.
     */
    private boolean decoding = false;
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            decoding = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrLayout = searchLayout;
        qrLayout.surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed first so no frame reaches onPreviewFrame for a camera that
            // is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets the next onResume open a camera again, and makes
            // onPreviewFrame ignore any stray frame.
            camera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
            // A resume while a camera is still held keeps that camera rather than opening another.
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            startPreview(qrLayout.surfaceView.getHolder());
        } catch (RuntimeException e) {
            Log.e("Project004", "camera open failed : " + e.getMessage());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e("Project004", "preview display failed : " + e.getMessage());
        }
        // The preview is started even when attaching the display failed; that error is only
        // logged.
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (decoding || data == null || camera == null) {
            return;
        }
        // The frame size comes from the camera's current parameters, and the crop is the full
        // frame with no mirroring, so the whole picture is searched.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code is skipped and decoding stays false, so the next frame
            // is tried.
            return;
        } finally {
            // Reset runs on hit and miss alike, so nothing from this frame carries into the next
            // decode.
            reader.reset();
        }
        decoding = true;
        handleDecode(result, null, 1f);
    }

    /**
     * Called on the main thread for each decoded code.
     */
    public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /**
     * Lets the next preview frame be decoded after delayMS.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // A pending restart is dropped first, so repeated calls keep only the latest delay:
        // calling with 2000 and then 500 clears the flag 500 ms after the second call.
        handler.removeCallbacks(restart);
        handler.postDelayed(restart, delayMS);
    }
}
