package tw.ralsaren.qrpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tw.ralsaren.qrpass.layout.QrSearchLayout;

/**
 * Hosts the QR search screen in one of two modes: mode 1 and mode 2. The mode comes from the
 * "Mode" intent extra, which defaults to 1, and the two tabs switch between modes in place. The
 * screen closes with result -2 from the menu icon and RESULT_CANCELED from the search button, so
 * the caller can tell which one closed it.
 */
public class QrSearchActivity extends BaseActivity {
    QrSearchLayout searchLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The default of 1 covers both a missing intent and a missing extra.
        int mode = 1;
        if (intent != null) {
            mode = intent.getIntExtra("Mode", 1);
        }
        searchLayout = new QrSearchLayout();
        baseLayout.setBaseRelativeLayout(searchLayout);
        // The layout is attached to the base layout before its mode is set.
        searchLayout.switchMode(mode);
        registerEvent();
    }

    private void registerEvent() {
        searchLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom result code -2 separates this exit from the plain cancel used by the
                // search button.
                setResult(-2);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        searchLayout.qrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.switchMode(1);
            }
        });
        searchLayout.speedQrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.switchMode(2);
            }
        });
        searchLayout.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
