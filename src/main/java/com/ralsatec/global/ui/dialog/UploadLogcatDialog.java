/*
 * Shows a close icon and a send button. Send builds an ACTION_SEND text intent whose body is
 * readLog's output, opens the system chooser with it, and closes the dialog whatever happened.
 * readLog is static; it runs the logcat command as a child process and reads all of its output on
 * the calling thread.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Hands the SDK's log to support: the app's recent log lines go, through the system's share
 * sheet, to the help email. (There is no upload endpoint.)
 */
public class UploadLogcatDialog extends NormalBaseDialog {
    /**
     * Passed to logcat's -t option, so at most this many of the latest lines are sent.
     */
    public static final int MAX_LINES = 500;

    public View closeView;
    public FancyButton sendButton;

    public UploadLogcatDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_upload_logcat;
    }

    @Override
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        sendButton = findTaggedView(R.id.btn_confirm);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        // The parent first sizes layout_root; this then replaces that size with the narrow width
        // and a height that wraps the content.
        super.onViewsReady();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getNarrowWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            onBackClicked();
        } else if (v == sendButton) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            String email = Global.getInstance().getHelpEmail();
            // Without a help email no recipient is set, and the user picks one in the mail app.
            if (email != null && !email.isEmpty()) {
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
            send.putExtra(Intent.EXTRA_SUBJECT, getStringById(R.string.hg_str_upload_log_subject));
            send.putExtra(Intent.EXTRA_TEXT, readLog());
            // Any exception from starting the chooser is logged, and the dialog still closes on
            // the next step.
            try {
                activity.startActivity(Intent.createChooser(send, getStringById(R.string.hg_str_upload_log)));
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            onBackClicked();
        }
    }

    /**
     * The last lines this app's process logged ("" when the log cannot be read).
     */
    public static String readLog() {
        StringBuilder sb = new StringBuilder();
        try {
            // -d dumps the buffer and exits instead of following it, and -v time puts the time on
            // each line. -t keeps the last MAX_LINES lines, and --pid limits them to this process.
            java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time",
                    "-t", String.valueOf(MAX_LINES), "--pid=" + Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line;
            // Reading until null drains the process output, and each line gets back the newline
            // that readLine strips.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            // On failure the lines read so far are still returned, which may be none.
            ErrorUtils.printExceptionInfo(e);
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }
}
