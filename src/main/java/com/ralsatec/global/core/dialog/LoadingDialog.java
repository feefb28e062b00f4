/*
 * Builds its whole layout in code: a vertical box with a rounded, translucent background, holding
 * a spinner and a message line that stays hidden until a non-empty title is set.
 */
package com.ralsatec.global.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner box on a transparent window; setTitle shows the message under the spinner.
 */
public class LoadingDialog extends Dialog {
    public final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity);
        // This must come before setContentView, because the platform rejects window feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, used as the padding and halved for the corner radius; at
        // density 2 this is 32 px of padding and 16 px corners.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC, about 80 percent opaque, so the white text stays readable over
        // whatever is behind it.
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2f);
        box.setBackground(background);
        box.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setVisibility(View.GONE);
        box.addView(messageView);
        setContentView(box);
        if (getWindow() != null) {
            // Clears the default dialog frame so that only the rounded box is seen.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
        messageView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
