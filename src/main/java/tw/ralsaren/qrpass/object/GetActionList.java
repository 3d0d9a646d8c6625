/*
 * Describes a selected action and persists it with Gson as one JSON string under key "Data" in the
 * private "SelectAction" preferences. save writes the whole object, load reads it back, and clear
 * resets the stored string to an empty JSON object.
 */
package tw.ralsaren.qrpass.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class GetActionList {
    public int CosNum;
    public int scan_type;
    public String act_id;
    public String cos_id;
    public String cos_id1;

    public String cos_name;

    public void save(Context context)
    {
        Gson gson=new Gson();
        String json=gson.toJson(this);
        SharedPreferences spf = context.getSharedPreferences("SelectAction", Context.MODE_PRIVATE);
        // commit writes synchronously, so the data is stored before save returns.
        spf.edit()
                .putString("Data",json)
                .commit();
    }
    public static GetActionList load(Context context)
    {
        SharedPreferences spf = context.getSharedPreferences("SelectAction", Context.MODE_PRIVATE);
        // When nothing was saved, or after clear, "{}" parses into a fresh instance with default
        // field values, so load does not return null in these cases.
        String json = spf.getString("Data","{}");
        Gson gson=new Gson();
        return gson.fromJson(json,GetActionList.class);
    }
    public static void clear(Context context)
    {
        SharedPreferences spf = context.getSharedPreferences("SelectAction", Context.MODE_PRIVATE);
        spf.edit()
                .putString("Data","{}")
                .commit();
    }
}
