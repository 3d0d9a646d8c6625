/*
 * Reads the common response envelope: a JSON object with StateCode and optional Message and Data.
 * It reports the outcome only through the callback and always returns null. A zero StateCode means
 * success, and the Data text goes to the extra parser, whose output becomes the result. Call
 * setExtraParser before setCallback, because setCallback copies the callback to the extra parser
 * only if one is already set.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import android.util.Log;

import org.json.JSONObject;

import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;
import tw.ralsaren.qrpass.util.parser.BasePaser;

public class ApiBaseParser extends BasePaser {

    /**
     * Optional inner parser for the Data text; when it is null, a success carries no result.
     */
    BasePaser basePaser;

    public void setExtraParser(BasePaser basePaser) {
        this.basePaser = basePaser;
    }

    @Override
    public void setCallback(ApiResultCallback callback) {
        super.setCallback(callback);
        if (basePaser != null) {
            basePaser.setCallback(callback);
        }
    }

    @Override
    public Object parser(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // A response without StateCode reports status -404 instead of success.
            if (!jsonObject.has("StateCode")) {
                failed(-404, "StateCode not exist");
            } else {
                int statusCode = jsonObject.getInt("StateCode");
                if (statusCode == 0) {
                    String message = "";
                    if (jsonObject.has("Message")) {
                        message = jsonObject.getString("Message");
                    }

                    // Without Data or an extra parser, success carries a null result, e.g.
                    // {"StateCode":0,"Message":"ok"} gives status 0 and message "ok".
                    if (jsonObject.has("Data") && basePaser != null) {
                        String data = jsonObject.getString("Data");
                        if (basePaser != null) {
                            Object result = basePaser.parser(data);
                            Log.e("Project004", "get Data : " + result);
                            succeed(result, message);
                        }
                    } else {
                        succeed(null, message);
                    }
                } else {
                    // A non-zero StateCode becomes the error status, e.g. {"StateCode":5} fails
                    // with status 5 and "not have reason".
                    if (jsonObject.has("Message")) {
                        String message = jsonObject.getString("Message");
                        failed(statusCode, message);
                    } else {
                        failed(statusCode, "not have reason");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the try block, including one from reading the JSON, reports -300
            // with the exception text.
            failed(-300, "JSON PARSER ERROR : " + e.toString());
        }

        return null;
    }

    private void failed(int statusCode, String error) {
        ApiResult apiResult = new ApiResult();
        apiResult.error = new Exception(error);
        apiResult.statusCode = statusCode;
        if (callback != null) {
            callback.getResult(apiResult);
        }
    }

    private void succeed(Object result, String message) {
        ApiResult apiResult = new ApiResult();
        apiResult.result = result;
        apiResult.statusCode = 0;
        apiResult.message = message;
        if (callback != null) {
            callback.getResult(apiResult);
        }
    }
}
