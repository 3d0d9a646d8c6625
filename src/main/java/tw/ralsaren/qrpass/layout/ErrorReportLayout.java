/*
 * Lays out an error report form under the NavigationBarLayout bar: a grey band holding a bold
 * prompt, an email-hinted text field filling the rest of the screen, and a send label placed in
 * the navigation bar. initUpper fills the bar and adds the label, and init adds the band and the
 * field to the base layout. measure sizes them from ratioX, mW and mH. Typing into the field
 * switches the label from dim to full white.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class ErrorReportLayout extends NavigationBarLayout {

    View backQuesView;
    TextView quesText;
    public EditText editText;
    public TextView sendText;

    @Override
    public void initUpper(RelativeLayout baseLayout) {
        super.initUpper(baseLayout);
        title.setText(R.string.error_report);
        menuImage.setImageResource(R.mipmap.nav_ico_close);
        offlineImage.setVisibility(View.GONE);

        Context context = baseLayout.getContext();
        sendText = new TextView(context);
        sendText.setText(R.string.send);
        // 153 of 255 is the dim state that the watcher also uses while the field is empty, so both
        // agree before any typing.
        sendText.setTextColor(Color.argb(153, 255, 255, 255));
        navigationBar.addView(sendText);
        sendText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    @Override
    public void init(RelativeLayout baseLayout) {
        super.init(baseLayout);

        Context context = baseLayout.getContext();

        backQuesView = new View(context);
        backQuesView.setBackgroundColor(Color.argb(255, 239, 239, 239));
        baseLayout.addView(backQuesView);
        quesText = new TextView(context);
        quesText.setText(R.string.found_question);
        quesText.setTextColor(Color.argb(255, 48, 141, 124));
        baseLayout.addView(quesText);
        quesText.getPaint().setFakeBoldText(true);

        editText = new EditText(context);
        editText.setHint(R.string.please_inputemail);
        editText.setHintTextColor(Color.argb(255, 100, 100, 100));
        baseLayout.addView(editText);
        editText.addTextChangedListener(textWatcher);

        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH) {
        super.measure(baseLayout, mW, mH);
        int width = (int) (ratioX * 160f);
        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(
                (int) (ratioX * 160f), RelativeLayout.LayoutParams.MATCH_PARENT);
        // Right-aligns the label with a left margin of mW minus its width. With ratioX 0.5 and mW
        // 540, the label is 80 px wide and starts at x 460.
        rrl.setMargins(mW-width, 0, 0, 0);
        sendText.setLayoutParams(rrl);
        sendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(60f* ratioX));
        sendText.setPadding(0, 0, 0, (int)(42f* ratioX));

        rrl = new RelativeLayout.LayoutParams(
                (int) (ratioX * 160f), RelativeLayout.LayoutParams.MATCH_PARENT);
        rrl.setMargins(mW-width, 0, 0, 0);
        // offlineImageClick is placed over the very same column as the label.
        offlineImageClick.setLayoutParams(rrl);

        int quesHeight = (int) (ratioX * 141f);
        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, quesHeight);
        rrl.setMargins(0,navigationBarHeight,0,0);
        backQuesView.setLayoutParams(rrl);
        // Sharing rrl keeps the prompt aligned with its grey background, and both start at
        // navigationBarHeight.
        quesText.setLayoutParams(rrl);
        quesText.setPadding((int)(ratioX* 57f), (int)(ratioX* 36f), 0, (int)(ratioX* 36f));
        quesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(48f* ratioX));

        // The field's height is what remains below the band. With mH 960, navigationBarHeight 100
        // and ratioX 0.5, that is 960-100-70 = 790, and the field's top margin is 100+70.
        int editHeight = mH - navigationBarHeight - (int) (ratioX * 141f);
        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editHeight);
        rrl.setMargins(0,navigationBarHeight+ (int) (ratioX * 141f),0,0);
        editText.setLayoutParams(rrl);
        editText.setPadding((int)(ratioX* 57f), (int)(ratioX* 36f), (int)(ratioX* 57f), (int)(ratioX* 36f));
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any character gives alpha 255, and an empty field gives (int)(0.6*255) = 153.
            float alpa = (editable.length() > 0) ? 1f : 0.6f;
            sendText.setTextColor(Color.argb((int)(alpa*255), 255, 255, 255));
        }
    };
}
