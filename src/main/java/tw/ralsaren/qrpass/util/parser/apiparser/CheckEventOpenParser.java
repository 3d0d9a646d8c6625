/*
 * Maps the response JSON text onto a single CheckEventOpen object with Gson and returns it to the
 * caller.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import com.google.gson.Gson;

import tw.ralsaren.qrpass.object.CheckEventOpen;
import tw.ralsaren.qrpass.util.parser.BasePaser;

public class CheckEventOpenParser extends BasePaser<CheckEventOpen> {

    @Override
    public CheckEventOpen parser(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, CheckEventOpen.class);
    }
}
