/*
 * Turns the Data text of a response into one AppVersion object with Gson, mapping fields by name.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import com.google.gson.Gson;

import tw.ralsaren.qrpass.object.AppVersion;
import tw.ralsaren.qrpass.util.parser.BasePaser;

public class AppVersionParser extends BasePaser<AppVersion> {

    @Override
    public AppVersion parser(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, AppVersion.class);
    }
}
