/*
 * Keeps login fields in the private "UserData" preferences under three keys. save writes all three
 * fields together. loadData uses an empty string for any missing key. Clear saves a fresh
 * instance, so it overwrites the stored values with empty strings instead of removing the keys.
 */
package tw.ralsaren.qrpass.object;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginUserData {
    public String actionId="";
    public String userName = "";
    public String password = "";

    public void save(Context context)
    {
        SharedPreferences spf = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        spf.edit()
                .putString("ActionId",actionId)
                .putString("UserName",userName)
                .putString("Password",password)
                .commit();
    }
    public static LoginUserData loadData(Context context)
    {
        LoginUserData ul = new LoginUserData();
        SharedPreferences spf = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // Defaults come from the new instance's empty-string fields, so a first run yields three
        // empty strings.
        ul.actionId = spf.getString("ActionId",ul.actionId);
        ul.userName = spf.getString("UserName",ul.userName);
        ul.password = spf.getString("Password",ul.password);
        return ul;
    }

    public static void Clear(Context context)
    {
        new LoginUserData().save(context);
    }
}
