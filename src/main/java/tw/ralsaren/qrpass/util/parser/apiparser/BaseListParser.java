package tw.ralsaren.qrpass.util.parser.apiparser;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;

import tw.ralsaren.qrpass.util.parser.BasePaser;

/**
 * Parses a JSON array one element at a time. It returns null when the text is not an array or any
 * element fails, never a partial list.
 */
public class BaseListParser<T> extends BasePaser<ArrayList<T>> {

    @Override
    public ArrayList<T> parser(String response) {
        ArrayList<T> datas = new ArrayList<T>();
        Gson gson = new Gson();

        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is taken back out as JSON text and handed to Gson, as the
                    // element type that the subclass names in its extends clause.
                    String jsonObj = jsonArray.getString(i);
                    Log.e("Project004", "parse list : " + jsonObj);
                    T obj = gson.fromJson(jsonObj, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                    datas.add(obj);
                }
                return datas;
            }

        } catch (Exception e) {
        }

        return null;
    }
}
