/*
 * Text utilities for the login screens: blank, alphanumeric and password checks, keyboard hiding,
 * and agreement lines with clickable links. The agreement path builds HTML anchors, either from
 * Global's agreement URLs or from numbered markers in a localized string. makeClickableLinks then
 * turns each anchor into a coloured ClickableSpan that calls back with the parsed URLSpan. Finally
 * a LinkMovementMethod and a transparent highlight are set so the spans receive taps.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.env.device.DeviceInfo;

import java.util.List;
import java.util.regex.Pattern;

public class TextHelper {
    public static final String LOG_TAG = "hgsdk." + TextHelper.class.getName();

    /**
     * Receives the tapped view and the URLSpan parsed from the HTML, so callers can read its URL.
     */
    public interface OnLinkClickListener {
        void onLinkClick(View widget, URLSpan urlSpan);
    }

    public static CharSequence makeClickableLinks(final Context context, String text,
                                                  final OnLinkClickListener listener) {
        // Html.fromHtml turns each <a href> into a URLSpan. Copying the result into a
        // SpannableStringBuilder lets new spans be added over the same ranges.
        Spanned html = Html.fromHtml(text);
        SpannableStringBuilder spannable = new SpannableStringBuilder(html);
        URLSpan[] spans = spannable.getSpans(0, html.length(), URLSpan.class);
        for (final URLSpan link : spans) {
            int start = spannable.getSpanStart(link);
            int end = spannable.getSpanEnd(link);
            int flag = spannable.getSpanFlags(link);
            // updateDrawState does not call the superclass, so the link loses the default
            // underline and is drawn in this colour instead.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // listener is called without a null check, so it must be non-null by the time
                    // a link is tapped.
                    listener.onLinkClick(widget, link);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(ResUtils.id(context, R.color.hg_sdk_font_color_9)));
                }
            };
            // The original URLSpan stays in place. The new spans reuse its start, end and flags,
            // so they cover exactly the anchor text.
            spannable.setSpan(clickSpan, start, end, flag);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtils.id(context, R.color.hg_sdk_protocol_text_color))), start, end, flag);
        }

        return spannable;
    }

    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns early when the input method is not active, since there is nothing to hide.
            if (!inputMethodManager.isActive()) {
                return;
            }

            // search available edit_text in current layout
            while (view instanceof ViewGroup) {
                // Descends through focused children and stops at the first EditText or at a group
                // with no focused child. For example, root > LinearLayout > EditText ends on the
                // EditText, and its window token is used.
                View focusedChild = ((ViewGroup) view).getFocusedChild();
                if (null == focusedChild) {
                    break;
                }

                if (focusedChild instanceof EditText) {
                    view = focusedChild;
                    break;
                }
                view = focusedChild;
            }

            // A null view skips the loop and hides nothing.
            if (null != view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers never see an exception.
            e.printStackTrace();
        }
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank: "  " is blank but not empty for isEmpty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * 是否由字母数字组成
     */
    public static boolean isAlphaNumeric(String input) {
        // Requires at least one digit, at least one letter, and only ASCII letters and digits.
        // "abc123" passes; "abc", "abc_12" and "" fail; null throws.
        boolean hasDigit = false;
        boolean hasAlpha = false;
        for (int i = 0; i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(input.charAt(i))) {
                hasAlpha = true;
            }
        }
        return hasDigit && hasAlpha && input.matches("^[a-zA-Z0-9]+$");
    }

    /**
     * 密码是否有效
     */
    public static boolean isValidPassword(String password) {
        // Null or empty passwords fail before the regex runs.
        if (TextUtils.isEmpty(password)) return false;

        try {
            // Accepts 8 to 16 characters with at least one digit and one ASCII letter; other
            // characters are allowed. "abcd1234" and "ab!d1234" pass, while "abcdefgh" and "ab1"
            // fail.
            Pattern regex = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z]).{8,16}$");
            return regex.matcher(password).matches();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmpty(String text) {
        return isNullOrEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * 设置注册协议
     */
    public static void setEmailRegisterAgreement(final Activity activity, TextView tv) {
        setAgreementText(activity, tv, ResUtils.id(activity, R.string.hg_str_email_register_protocol), (widget, urlSpan) -> {
            DeviceInfo.openUrl(activity, urlSpan.getURL());
        });
    }

    public static void setAgreementText(final Activity activity, TextView tv,
                                        int promptId, OnLinkClickListener linkClick) {
        // The user and privacy links are always added, each label wrapped in 《》 and separated by
        // spaces. The rule link is added only when its URL is non-empty.
        String lanTag = DeviceInfo.getLanguageTag(activity);
        String agrUrls = "";
        if (!TextUtils.isEmpty(Global.getInstance().getRuleAgrUrl())) {
            agrUrls = " <a href=\"" + Global.getInstance().getUserAgrUrl() + "\">《" +
                activity.getString(ResUtils.id(activity, R.string.hg_str_user_agreement)) + "》</a> ";
            agrUrls += "<a href=\"" + Global.getInstance().getPrivacyAgrUrl() + "\">《" +
                activity.getString(ResUtils.id(activity, R.string.hg_str_personnel_agreement)) + "》</a> ";
            agrUrls += "<a href=\"" + Global.getInstance().getRuleAgrUrl() + "\">《" +
                activity.getString(ResUtils.id(activity, R.string.hg_str_rule_agreement)) + "》</a> ";
        } else {
            agrUrls = " <a href=\"" + Global.getInstance().getUserAgrUrl() + "\">《" +
                activity.getString(ResUtils.id(activity, R.string.hg_str_user_agreement)) + "》</a> ";
            agrUrls += "<a href=\"" + Global.getInstance().getPrivacyAgrUrl() + "\">《" +
                activity.getString(ResUtils.id(activity, R.string.hg_str_personnel_agreement)) + "》</a> ";
        }

        String result = activity.getString(promptId) + agrUrls;
        // For the ja_JP tag the links come before the prompt; every other tag puts the prompt
        // first. lanTag must be non-null for equals to run.
        if (lanTag.equals("ja_JP")) {
            result = agrUrls + activity.getString(promptId);
        }
        // The lambda forwards taps to linkClick, which must be non-null by the time a link is
        // tapped.
        tv.setText(makeClickableLinks(activity, result, (view, urlSpan) -> {
            linkClick.onLinkClick(view, urlSpan);
        }));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colour LinkMovementMethod paints over a pressed span.
        tv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    /**
     * 设置登录协议
     */
    public static void setLoginAgreement(final Activity activity, TextView tv) {
        setAgreementText(activity, tv, ResUtils.id(activity, R.string.hg_str_login_protocol_tip), (widget, urlSpan) -> {
            DeviceInfo.openUrl(activity, urlSpan.getURL());
        });
    }

    /**
     * The login agreement line with its links, as on the login screens.
     */
    public static void applyStyle(Activity activity, TextView tv) {
        setLoginAgreement(activity, tv);
    }

    /**
     * 设置协议
     */
    public static void setLinkedText(final Activity activity, TextView linkTextView, String lanText,
                                     List<String> agrUrls, OnLinkClickListener linkClick) {
        if (agrUrls != null) {
            // Markers are 1-based positions in agrUrls, and every occurrence of each marker is
            // replaced. With one URL u, "Read $1Terms1$" becomes "Read <a href="u">Terms</a>".
            for (int i = 0; i < agrUrls.size(); i++) {
                int linkNumber = i + 1;
                String url = agrUrls.get(i);
                lanText = lanText.replace("$" + linkNumber, "<a href=\"" + url + "\">")
                    .replace(linkNumber + "$", "</a>");
            }
        } else {
            // With a null list the text is still rendered, but its markers are left as literal
            // text.
            Log.d(LOG_TAG, "agrUrls == null");
        }
        linkTextView.setText(makeClickableLinks(activity, lanText, (view, urlSpan) -> {
            linkClick.onLinkClick(view, urlSpan);
        }));
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }
}
