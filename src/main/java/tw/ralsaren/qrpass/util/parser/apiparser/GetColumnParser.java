/*
 * Maps the response JSON text onto a single GetColumn object with Gson and returns it to the
 * caller.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import com.google.gson.Gson;

import tw.ralsaren.qrpass.object.GetColumn;
import tw.ralsaren.qrpass.util.parser.BasePaser;

public class GetColumnParser extends BasePaser<GetColumn> {

    @Override
    public GetColumn parser(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, GetColumn.class);
    }
}
