/*
 * Reads JSON array text straight into a list of GetData with Gson.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.util.parser.BasePaser;

public class GetDataParser extends BasePaser<ArrayList<GetData>> {

    @Override
    public ArrayList<GetData> parser(String response) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // GetData items rather than plain maps.
        return gson.fromJson(response, new TypeToken<ArrayList<GetData>>() {
        }.getType());
    }
}
