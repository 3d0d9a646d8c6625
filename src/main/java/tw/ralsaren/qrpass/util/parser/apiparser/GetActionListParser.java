/*
 * Turns JSON array text into a list of GetActionList objects, one Gson conversion per element.
 */
package tw.ralsaren.qrpass.util.parser.apiparser;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

import tw.ralsaren.qrpass.object.GetActionList;

public class GetActionListParser extends BaseListParser<GetActionList> {

    @Override
    public ArrayList<GetActionList> parser(String response) {
        ArrayList<GetActionList> datas = new ArrayList<GetActionList>();
        Gson gson = new Gson();

        // Any failure, in the array or in a single element, returns null and drops the items
        // already read; an empty array gives an empty list.
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonObj = jsonArray.getString(i);
                    GetActionList obj = gson.fromJson(jsonObj, GetActionList.class);
                    datas.add(obj);
                }
                return datas;
            }

        } catch (Exception e) {
        }

        return null;
    }
}
