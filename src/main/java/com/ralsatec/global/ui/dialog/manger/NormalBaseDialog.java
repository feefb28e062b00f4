/*
 * Sets sizes in two steps. setContentView makes both the content and the window fill the screen.
 * onViewsReady, once the content exists, sets the size of its layout_root. A subclass that needs
 * another box size overrides onViewsReady and resets it after calling this one.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * BaseDialog with the common tip sizing: the window fills the screen and the content's
 * layout_root is a centred box of getDialogWidth x getNarrowWidth.
 */
public abstract class NormalBaseDialog extends BaseDialog {

    public NormalBaseDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setContentView(View view) {
        // The content fills the window, and setAttributes then applies the full-screen, centred
        // values to the window itself.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        View root = contentLayout == null ? null
                : contentLayout.findViewById(ResUtils.id(activity, R.id.layout_root));
        // A layout without layout_root, or a dialog with no content yet, keeps its own sizes.
        if (root != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
            params.gravity = Gravity.CENTER;
            root.setLayoutParams(params);
        }
    }
}
