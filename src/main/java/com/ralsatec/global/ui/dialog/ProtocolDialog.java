/*
 * Displays one of two bundled raw text resources in a full-screen dialog, chosen by the integer
 * "protocol_type" param. Type 0, which is the default when the param is absent, shows the close
 * icon and hides the covering text. Any other type hides the close icon and instead sends touches
 * on the covering text through a GestureDetector, where a single tap closes the dialog. setupViews
 * reads protocolType both to set up the views and, through loadProtocolText, to pick which
 * resource is read.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ResUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ProtocolDialog extends BaseDialog implements View.OnTouchListener {
    public TextView protocolText;
    public ImageView closeView;
    public TextView covertText;
    public GestureDetector gestureDetector;
    /**
     * Only type 0 is named; every other value is treated as the second resource.
     */
    private static final int TYPE_AGREE = 0;
    public int protocolType = TYPE_AGREE;

    public ProtocolDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_user_agreement;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The close icon is the only view handled here, and it is hidden for non-zero types, so
        // those dialogs close only by tapping the covering text.
        if (v == closeView) {
            onBackClicked();
        }
    }

    /**
     * Lets the inner GestureListener close the given dialog; it just forwards to onBackClicked.
     */
    public static void closeDialog(ProtocolDialog protocolDialog) {
        protocolDialog.onBackClicked();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        if (params.get("protocol_type") != null) {
            // The cast unboxes the stored object, so a present value must be an Integer; the null
            // check keeps the default when the key is absent.
            protocolType = (int) params.get("protocol_type");
        }
    }

    @Override
    public void setupViews() {
        protocolText = findTaggedView(R.id.txt_protocol);
        closeView = findTaggedView(R.id.img_close);
        covertText = findTaggedView(R.id.txt_covert);
        closeView.setOnClickListener(this);
        gestureDetector = new GestureDetector(activity, new GestureListener());
        if (protocolType == TYPE_AGREE) {
            closeView.setVisibility(View.VISIBLE);
            covertText.setVisibility(View.GONE);
            // Clearing the touch listener means the gesture detector is never fed while the
            // covering text is hidden.
            covertText.setOnTouchListener(null);
        } else {
            closeView.setVisibility(View.GONE);
            covertText.setOnTouchListener(this);
        }
        protocolText.setText(loadProtocolText());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the covering text, so only the gesture detector
        // acts on it.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are reported as not consumed; closing happens only in onSingleTapUp.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            closeDialog(ProtocolDialog.this);
            return true;
        }
    }

    /**
     * Reads the chosen raw resource line by line and appends a newline after each line, so a
     * resource holding "a\nb" with no trailing newline comes back as "a\nb\n". The builder is
     * assigned only after the loop ends, so on an IOException any partial text is dropped and the
     * empty string is returned. The finally block closes whichever readers were opened, whether or
     * not reading succeeded.
     */
    public final CharSequence loadProtocolText() {
        CharSequence protocolText = "";
        Resources resources = getActivity().getResources();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // ResUtils.id maps the R.raw constant to the id that is actually opened, and
            // protocolType decides which of the two is passed.
            inputStream = resources.openRawResource(protocolType == TYPE_AGREE
                    ? ResUtils.id(activity, R.raw.hg_sdk_protocol)
                    : ResUtils.id(activity, R.raw.hg_sdk_heroid));
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            protocolText = builder;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return protocolText;
    }
}
