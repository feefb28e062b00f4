/*
 * Adds an optional "don't show again" box to the bind chooser of RelationDialog. setParams must
 * run before setupViews, because setupViews reads the flag it sets.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.utils.ConfigUtil;

import java.util.Map;

/**
 * The bind prompt the pay page shows a guest: the bind chooser of RelationDialog, plus a "don't
 * show again" box when opened with "key_not_show" 1. The box is kept as "1"/"0" under
 * SdkKeys.touristNoLongerNoticeKey, which the pay page reads before showing this prompt.
 */
public class BindDialog extends RelationDialog {
    public boolean showNotShowAgain;

    public BindDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Only the integer 1 shows the box; an absent key defaults to 0.
        showNotShowAgain = getParamOrDefault("key_not_show", 0) == 1;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        CheckBox notShowAgain = findTaggedView(R.id.check);
        // Without the flag, the box is left as the layout has it and gets no listener, so nothing
        // is written.
        if (showNotShowAgain) {
            notShowAgain.setVisibility(View.VISIBLE);
            // Each toggle writes at once: checking stores "1" and unchecking stores "0".
            notShowAgain.setOnCheckedChangeListener((button, checked) -> ConfigUtil.writeConfig2SharedPreferences(
                    activity, SdkKeys.touristNoLongerNoticeKey, checked ? "1" : "0"));
        }
    }
}
