/*
 * Shows the loading layout and right away starts the login screen without a transition animation,
 * without finishing itself.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;

import tw.ralsaren.qrpass.layout.LoadingLayout;
import tw.ralsaren.qrpass.util.IntentFactory;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseLayout.setBaseRelativeLayout(new LoadingLayout());
        startActivity(IntentFactory.getIntentToLogin(this));
        overridePendingTransition(0,0);

    }
}
