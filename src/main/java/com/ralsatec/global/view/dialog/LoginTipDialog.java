/*
 * Shows a short welcome toast at the top of the screen, then tells Global to report the login
 * result. The report also runs when no user or context is available and no toast is shown.
 */
package com.ralsatec.global.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.ResUtils;

/**
 * The welcome tip after a login that is not silent. HgActivity is already closing when it shows,
 * so the tip is a toast over the game's activity; showing it reports the login to the game.
 */
public class LoginTipDialog {

    public void show() {
        UserInfo2 user = Global.getInstance().getLoginResult();
        // The login context is preferred when set; the toast is built from the application
        // context, which outlives a closing activity.
        Context context = ConstantUtils.sLoginContext != null ? ConstantUtils.sLoginContext : Global.getInstance().getContext();
        if (user != null && context != null) {
            // An empty username falls back to the suid in the greeting.
            String name = TextUtils.isEmpty(user.getUsername()) ? user.getSuid() : user.getUsername();
            Toast toast = Toast.makeText(context.getApplicationContext(),
                    context.getString(ResUtils.id(context, R.string.hg_str_login_welcome), name), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
        Global.getInstance().noticeLoginResult();
    }
}
