/*
 * Keeps one code string and draws it on each onDraw over fresh random noise lines, with random
 * colours. getvCode is both the accessor and a lazy generator: when the code is local and still
 * empty, it makes four characters from CHARS. So the first read or draw fixes the code, and later
 * calls return the same one until setvCode changes it.
 */
package com.ralsatec.global.ui.dialog.email;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws an image verify code: the characters spread over the view with a few noise lines. The code
 * comes from the server (setNetCode(true) + setvCode) or, without one, is made here.
 */
public class VerificationCodeView extends View {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * With netCode true no code is made here, and until setvCode supplies one the view draws
     * nothing.
     */
    private boolean netCode;
    private String vCode;

    public VerificationCodeView(Context context) {
        super(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetCode(boolean netCode) {
        this.netCode = netCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
        // invalidate makes the new code appear on the next draw.
        invalidate();
    }

    public String getvCode() {
        if (!netCode && (vCode == null || vCode.isEmpty())) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            vCode = sb.toString();
        }
        return vCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String code = getvCode();
        int w = getWidth(), h = getHeight();
        // Nothing is drawn, not even the background, while there is no code or the view has no
        // size yet.
        if (code == null || code.isEmpty() || w == 0 || h == 0) {
            return;
        }
        canvas.drawColor(Color.rgb(240, 240, 240));
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            // Channel values below 200 keep the noise lines darker than the light grey background.
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h), paint);
        }
        paint.setTextSize(h * 0.6f);
        // Example: width 200 and 4 characters give a step of 40, so the characters start at x 24,
        // 64, 104 and 144. The text size is 60% of the height and the baseline sits at 70% of it.
        // Colours under 150 keep the text darker than the background.
        float step = (float) w / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.6f), h * 0.7f, paint);
        }
    }
}
