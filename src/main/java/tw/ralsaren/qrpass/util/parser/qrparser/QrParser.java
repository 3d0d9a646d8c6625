/*
 * Checks scanned text laid out as card fields joined by ",," and passes a QRResult to the set
 * callback. On success it carries the N, NOTE and KEY values; on failure, the format_error
 * message. The first field must read as name:VCARD, and an END field must come later for success.
 * Fields after END are ignored.
 */
package tw.ralsaren.qrpass.util.parser.qrparser;

import android.content.Context;
import android.util.Log;

import tw.ralsaren.qrpass.R;

public class QrParser {

    QRParserCallback QRParserCallback;

    public void setQRParserCallback(QRParserCallback c) {
        QRParserCallback = c;
    }

    public void parse(Context context, String qrResult) {
        String[] split = qrResult.split(",,");
        Log.e("Project004", "split : " + split.length);
        // Text with no ",," separator is a single field and fails.
        if (split.length <= 1) {
            onFailed(context.getString(R.string.format_error));
        } else {
            Log.e("Project004", "split begin : " + split[0]);
            String[] BEGIN = split[0].split(":");
            if (BEGIN.length < 2) {
                onFailed(context.getString(R.string.format_error));
            } else {
                if (!"VCARD".equals(BEGIN[1])) {
                    onFailed(context.getString(R.string.format_error));
                } else {
                    QRObject result = new QRObject();
                    // The scan starts again at the first field. A later duplicate overwrites an
                    // earlier one, and a value is only the text up to its next colon, so NOTE:a:b
                    // stores a.
                    for (String s : split) {
                        String[] param = s.split(":");
                        // A field such as N: with an empty value splits into one part and is
                        // skipped.
                        if (param.length > 1) {
                            if ("N".equals(param[0])) {
                                result.N = param[1];
                                continue;
                            }
                            if ("NOTE".equals(param[0])) {
                                result.NOTE = param[1];
                                continue;
                            }
                            if ("KEY".equals(param[0])) {
                                result.KEY = param[1];
                                continue;
                            }
                            // Example: BEGIN:VCARD,,N:abc,,KEY:123,,END:VCARD gives N abc and KEY
                            // 123, with NOTE left empty.
                            if ("END".equals(param[0])) {
                                onSuccess(result);
                                return;
                            }
                        }
                    }
                    // Reached only when no END field appears.
                    onFailed(context.getString(R.string.format_error));
                }
            }
        }
    }

    private void onSuccess(QRObject result) {
        QRResult r = new QRResult();
        r.result = result;
        r.error = null;
        if (QRParserCallback != null) {
            QRParserCallback.onGetResult(r);
        }
    }

    private void onFailed(String error) {
        QRResult r = new QRResult();
        r.result = null;
        r.error = error;
        if (QRParserCallback != null) {
            QRParserCallback.onGetResult(r);
        }
    }

    public interface QRParserCallback {
        void onGetResult(QRResult result);
    }

    public class QRResult {
        public String error;
        public QRObject result;
    }

    public class QRObject {
        public String N = "";
        public String NOTE = "";
        public String KEY = "";
    }

}
