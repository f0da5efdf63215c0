/*
 * Full-screen banner popup that back presses and outside touches cannot cancel, showing one
 * randomly chosen broadcast from a BannerEntity. showDialog picks the broadcast, tints the close
 * icon, loads the broadcast's picture with Picasso and shows the dialog. The pick and its index
 * are kept in fields, so later clicks and getRandomIndex refer to the same entry. Tapping the
 * picture passes that broadcast to onSubmit, and tapping close calls onCancel; both then dismiss.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;

public class RandomCouponDialog extends BaseDialog implements View.OnClickListener{

    private Activity mContext;
    private ImageView mIvClose;
    // Banner图片
    private ImageView mIvAdv;
    private BroadcastEntity broadcastEntity;
    private BannerEntity bannerEntity;
    /**
     * Index of the latest pick. It stays 0 until a non-empty broadcast list is seen and keeps its
     * value even if that pick is rejected.
     */
    private int randomIndex = 0;

    public RandomCouponDialog(Activity contexts) {
        super(contexts, R.style.bottomDialogStyle3);
        mContext = contexts;
    }

    @Override
    protected void init_dialog(Context context) {

        //初始化布局
        View view = LayoutInflater.from(context).inflate(R.layout.random_coupon_dialog, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context));
        setContentView(view, params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvAdv = view.findViewById(R.id.iv_adv);

        mIvClose.setOnClickListener(this);
        mIvAdv.setOnClickListener(this);

    }

    public void showDialog(BannerEntity bannerEntity) {
        // The banner is stored before the checks, so a rejected call still replaces the earlier
        // one, and the dialog is not shown.
        this.bannerEntity = bannerEntity;
        // 说明获取broadcast不成功
        if (bannerEntity == null || bannerEntity.getBroadcasts() == null
                || bannerEntity.getBroadcasts().isEmpty()) {
            return;
        }
        // 随机取出一个广播
        broadcastEntity = getRandomBroascastEntity(bannerEntity);
        // 说明取出的对象无效
        if (broadcastEntity.getBehavior() == null) {
            return;
        }
        DrawableHelper.withContext(mContext)
                .withColor(mContext.getResources().getColor(R.color.color_eaeaea))
                .withDrawable(R.drawable.ic_close_dialog)
                .tint()
                .applyTo(mIvClose);
        PicassoUtils.loadImage(mContext,broadcastEntity.getPicture(),mIvAdv,R.color.color_f1f1f1,R.color.color_f1f1f1);
        show();
    }

    /**
     * 随机取出一个广播
     * @param bannerEntity
     * @return
     */
    private BroadcastEntity getRandomBroascastEntity(BannerEntity bannerEntity) {
        // Both bounds are inclusive, so with three broadcasts the index ranges from 0 to 2.
        randomIndex = getRandomNum(0, bannerEntity.getBroadcasts().size()-1);
        return bannerEntity.getBroadcasts().get(randomIndex);
    }

    public int getRandomNum(int nMin, int nMax) {
        // Math.random() is below 1, so the product stays under the range size and the int cast
        // truncates into nMin..nMax; e.g. nMin 0, nMax 2, random 0.7 gives 2.1 and then 2.
        return  (int) (nMin + Math.random() * (nMax - nMin +1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // banner 点击
            case R.id.iv_adv:
                if (onSubmitListener != null) {
                    // Sends the same broadcast whose picture was shown, picked in the last
                    // successful showDialog.
                    onSubmitListener.onSubmit(broadcastEntity);
                }
                dismiss();
                break;
            case R.id.iv_close:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    public int getRandomIndex() {
        return randomIndex;
    }

}
