/*
 * Cancelable tip dialog, screen-wide and full height. showTip puts styled text in the tip view and
 * shows it. The got-it button or a tap on the outer parent closes it, while taps on the data panel
 * are taken without closing. The layout comes from getLayouId, so subclasses can swap it.
 */
package com.belritra.okmusi.dialog.discover;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class DiscoverDownloadDialog extends BaseDialog implements View.OnClickListener {

	protected RelativeLayout mRlParent;
	protected LinearLayout mLlData;
	protected CustomTextSkinView mTvTip;
	protected CustomTextSkinView mTvGotIt;
	private Activity context;
	
	public DiscoverDownloadDialog(Activity context) {
		super(context, R.style.bottomDialogStyle3);
		this.context = context;
	}

	@Override
	protected void init_dialog(Context mContext) {
		// Uses the overridable getLayouId, so a subclass layout must have the same view ids.
		View view = LayoutInflater.from(mContext).inflate(getLayouId(), null);
		setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) mContext),
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		mTvGotIt = (CustomTextSkinView) view.findViewById(R.id.tv_get_it);
		mTvTip = (CustomTextSkinView) view.findViewById(R.id.tv_tip);
		// The dialog's own findViewById works here because setContentView has just run.
		mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
		mLlData = (LinearLayout) findViewById(R.id.ll_data);
		mTvGotIt.setOnClickListener(this);
		mRlParent.setOnClickListener(this);
		// Giving the panel a listener makes it clickable, so its taps fall to default and do not
		// reach rl_parent; only taps outside the panel close.
		mLlData.setOnClickListener(this);
	}
	
	public void showTip(SpannableString spannableString) {
		mTvTip.setText(spannableString);
		show();
	}
	
	@Override
	protected int getLayouId() {
		return R.layout.layout_discover_download_dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_get_it:
		case R.id.rl_parent:
			dismiss();
			break;
		default:
			break;
		}
	}
}
