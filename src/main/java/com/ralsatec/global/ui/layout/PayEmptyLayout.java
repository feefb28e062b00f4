/*
 * A placeholder pay layout with no content view or toolbar. Apart from the base class's data
 * setup, its lifecycle hooks do nothing.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.ui.layout.manager.BaseLayout;

import java.util.Map;

/**
 * 支付
 */
public class PayEmptyLayout extends BaseLayout {

	public PayEmptyLayout(Activity activity){
		super(activity);
	}

	@Override
	public int getContentViewId() {
		return 0;
	}

	@Override
	public void initData(Map<String, Object> data) {
		super.initData(data);
	}

    @Override
    public int getToolbarId() {
        return 0;
    }

    /**
     * Unlike the other pay layouts, this does not call super.showAfter and starts no payment.
     */
    @Override
	public void showAfter() {
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onClose() {

	}
}
