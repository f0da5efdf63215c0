/*
 * Shows a screen with two price options, lets the user pick one and starts checkout for it.
 * initEvent first reads the coupon extras, then selects the first option and fills in the prices,
 * the FAQ list, the terms-of-use link and the help icon. The coupon must be set before these steps
 * because change2LifeTime and initCouponMsg both read it. Taps on the option cards update
 * productType and restyle both cards. The buy button turns productType into a small JSON product
 * descriptor, hands it with the coupon to IntentHelper.purchaseDirectly and records trace events.
 */
package com.belritra.okmusi.view.buy;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.price.ClickableBean;
import com.belritra.okmusi.entity.price.FAQBean;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.buy.adapter.FAQAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.utils.DecimalUtil;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 订阅页面
 */
public class PriceSchemaOriginalActivity extends BaseLinkActivity {


    //来自于me
    public static final int ROUTER_ME = 1;
    //来自于其他页面
    public static final int ROUTER_OTHER = 2;

    @ViewInject(R.id.ll_price1)
    private LinearLayout mLlLifeTime;
    @ViewInject(R.id.ll_price2)
    private LinearLayout mLlOneMonth;
    @ViewInject(R.id.tv_schema1)
    private CustomTextSkinView mTvLifeTime;
    @ViewInject(R.id.tv_price1)
    private CustomTextSkinView mTvLifeTimePrice;
    @ViewInject(R.id.tv_schema2)
    private CustomTextSkinView mTvOneMonth;
    @ViewInject(R.id.tv_price2)
    private CustomTextSkinView mTvOneMonthPrice;
    @ViewInject(R.id.tv_coupon_price)
    private CustomTextSkinView mTvPriceCoupon;

    @ViewInject(R.id.tv_schema_tip)
    private CustomTextSkinView mTvSchemaTip;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    @ViewInject(R.id.tv_tearms_of_use)
    private CustomTextSkinView mTvTearmsUse;
    @ViewInject(R.id.tv_helper_center)
    private CustomTextSkinView mTvHelpCenter;

    private String event;
    private String coupon;
    private double couponDiscount;
    private int discountInt;
    private List<FAQBean> mList;
    private FAQAdapter mFAQAdapter;
    /**
     * Product code of the selected option. It starts at the first option's code, which matches the
     * change2LifeTime(true) call in initEvent, and each card click overwrites it.
     */
    private String productType = "748376";
    /**
     * Base price of the first option, shown through string concatenation, so 18.99 renders as
     * "$18.99". initCouponMsg derives the discounted price from it.
     */
    private double lifeTimePrice = 18.99;

    private String mRouter;
    private int mType;
    private boolean wantToBuy;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitle.setTitleColor(getResources().getColor(android.R.color.black));
        mTitle.setTitle(getResources().getString(R.string.price_schema_title));
        StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        // coupon must be non-null before change2LifeTime and initCouponMsg run, because both call
        // coupon.equals. A missing or empty extra falls back to "1", which the rest of the class
        // treats as no coupon.
        coupon = getIntent().getStringExtra("EXTRA_PARAMS");
        if (TextUtils.isEmpty(coupon))
            coupon = "1";
        // Both fields read the same extra with default 0. The double feeds the price arithmetic
        // and the int is printed in the savings tip, e.g. 20 gives "Save 20%.".
        couponDiscount = getIntent().getIntExtra("EXTRA_COUPON_DISCOUNT", 0);
        discountInt = getIntent().getIntExtra("EXTRA_COUPON_DISCOUNT", 0);

        // Selects the first option at startup, matching the initial productType.
        change2LifeTime(true);

        initCouponMsg();
        initFAQ();
        setTearmsOfUse();
        setHelpCenterIcon();

    }

    /**
     * Tints ic_helper_sites with color_4406da, asks for a 14x14 dp drawable and puts it at the
     * left of the help-center text. setCompoundDrawables, unlike the WithIntrinsicBounds variant,
     * draws with whatever bounds the drawable already has.
     */
    private void setHelpCenterIcon() {
        Drawable mDrawable = DrawableHelper.withContext(this)
                .withColor(getResources().getColor(R.color.color_4406da))
                .withDrawable(R.drawable.ic_helper_sites)
                .tint()
                .getResizeDrawable(PixelUtils.dp2px(this, 14), PixelUtils.dp2px(this, 14));

        mTvHelpCenter.setCompoundDrawables(mDrawable, null, null, null);
    }


    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * 常见问题列表
     */
    private void initFAQ() {
        // The adapter and the click handler share mList, so a selected flag changed here is what
        // the adapter draws after notifyDataSetChanged.
        mList = getFAQList();
        mFAQAdapter = new FAQAdapter(this, mList);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mFAQAdapter);
        mFAQAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on an item's title view are handled. setAllSelect(false, position) is
                // called on the adapter first, then that item's selected flag is flipped and the
                // whole list is redrawn.
                switch (view.getId()) {
                    case R.id.tv_faq_title:
                        mFAQAdapter.setAllSelect(false, position);
                        FAQBean b = mList.get(position);
                        b.setSelected(!b.isSelected());
                        mFAQAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        UIUtil.setRecyclerViewDivider(mRv, 18, 0, 0, 3,
                android.R.color.transparent, 1);
    }

    /**
     * Builds four FAQ entries from string resources in a fixed order. Only the first gets a
     * ClickableBean, made from two more string resources, attached to its answer.
     */
    private List<FAQBean> getFAQList() {
        List<FAQBean> list = new ArrayList<>();
        FAQBean bean = new FAQBean(getResources().getString(R.string.faq_title1), getResources().getString(R.string.faq_content1));
        bean.setClickableStr(new ClickableBean[]{new ClickableBean(getResources().getString(R.string.norton_url), getResources().getString(R.string.norton))});
        list.add(bean);
        list.add(new FAQBean(getResources().getString(R.string.faq_title2), getResources().getString(R.string.faq_content2)));
        list.add(new FAQBean(getResources().getString(R.string.faq_title3), getResources().getString(R.string.faq_content3)));
        list.add(new FAQBean(getResources().getString(R.string.faq_title4), getResources().getString(R.string.faq_content4)));
        return list;
    }

    @Event(R.id.ll_price1)
    private void change2LifeTime(View v) {
        productType = "748376";
        change2LifeTime(true);
    }

    @Event(R.id.ll_price2)
    private void change2OneMonth(View v) {
        productType = "748381";
        change2LifeTime(false);
    }

    /**
     * Makes the whole terms-of-use string one underlined link, spanning 0 to its length and drawn
     * in color_585858; a tap opens tearms_link in the system browser. LinkMovementMethod is what
     * lets the ClickableSpan receive taps.
     */
    private void setTearmsOfUse() {

        String tips = getResources().getString(R.string.tearms_of_use2);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_585858));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toSystemBrowser(PriceSchemaOriginalActivity.this, getResources().getString(R.string.tearms_link));
            }
        };
        mTvTearmsUse.setText(StringUtil.getUnderLineSpannable(clickableSpan, tips, 0, tips.length()));
        mTvTearmsUse.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 购买选择
     *
     * @param isLifeTime
     */
    private void change2LifeTime(boolean isLifeTime) {
        // Restyles the two cards as a mirrored pair. The selected card gets price_item_select, a
        // 120 dp width, a color_a200ff label and a 16 sp semibold price. The other gets
        // price_item_unselect, 105 dp, a black label and a 14 sp regular price. Widths are changed
        // on the existing MarginLayoutParams and then set again so the new size is laid out.
        mLlLifeTime.setBackgroundResource(isLifeTime ? R.drawable.price_item_select : R.drawable.price_item_unselect);

        ViewGroup.MarginLayoutParams mLayoutParams1 =
                (ViewGroup.MarginLayoutParams) mLlLifeTime.getLayoutParams();
        mLayoutParams1.width = isLifeTime ? PixelUtils.dp2px(this, 120) : PixelUtils.dp2px(this, 105);
        mLlLifeTime.setLayoutParams(mLayoutParams1);

        mTvLifeTime.setTextColor(isLifeTime ? getResources().getColor(R.color.color_a200ff) :
                getResources().getColor(android.R.color.black));
        mTvLifeTimePrice.setTextSize(isLifeTime ? 16 : 14);
        mTvLifeTimePrice.setFontName(this,isLifeTime? getResources()
                .getString(R.string.font_opensans_semibold) : getResources()
                .getString(R.string.font_opensans_regular));

        mLlOneMonth.setBackgroundResource(isLifeTime ? R.drawable.price_item_unselect : R.drawable.price_item_select);
        ViewGroup.MarginLayoutParams mLayoutParams2 =
                (ViewGroup.MarginLayoutParams) mLlOneMonth.getLayoutParams();

        mLayoutParams2.width = isLifeTime ? PixelUtils.dp2px(this, 105):PixelUtils.dp2px(this, 120) ;
        mLlOneMonth.setLayoutParams(mLayoutParams2);

        mTvOneMonth.setTextColor(isLifeTime ? getResources().getColor(android.R.color.black) :
                getResources().getColor(R.color.color_a200ff));
        mTvOneMonthPrice.setTextSize(isLifeTime ? 14 : 16);
        mTvOneMonthPrice.setFontName(this,isLifeTime? getResources()
                .getString(R.string.font_opensans_regular) : getResources()
                .getString(R.string.font_opensans_semibold));

        // With the first option and coupon "1", the tip is just life_time_tip. With any other
        // coupon, a savings line is added in front, e.g. discountInt 20 gives "Save 20%." then a
        // line break and life_time_tip. The second option always shows monthly_tip.
        String lifeCoupon;
        if (isLifeTime){
            lifeCoupon = coupon.equals("1")?
                    getResources().getString(R.string.life_time_tip):"Save "+
                    discountInt+"%.\n"+getResources().getString(R.string.life_time_tip);
        }else{
            lifeCoupon = getResources().getString(R.string.monthly_tip);
        }
        mTvSchemaTip.setText(lifeCoupon);
    }


    /**
     * 优惠券处理：coupon 为 1 代表原价，
     * 其他显示划线原价和折后价
     */
    private void initCouponMsg() {
        // The struck-through base price only appears when there is a coupon. With coupon "1" it is
        // INVISIBLE, so it still keeps its space in the layout.
        mTvPriceCoupon.setText("$" + lifeTimePrice);
        mTvPriceCoupon.getPaint().setAntiAlias(true);
        mTvPriceCoupon.getPaint().setFlags(coupon.equals("1") ? 0 : Paint.STRIKE_THRU_TEXT_FLAG);
        mTvPriceCoupon.setVisibility(coupon.equals("1") ? View.INVISIBLE : View.VISIBLE);

        // Example: couponDiscount 20 gives 18.99 / 100 * 20 = 3.798 off, so the price is 15.192
        // before DecimalUtil.formatNumber is applied with 2 as its digit count. With the default
        // discount of 0 the result equals the base price.
        double couponCount = lifeTimePrice / 100 * couponDiscount;
        double priceAfter = lifeTimePrice - couponCount;
        priceAfter = DecimalUtil.formatNumber(priceAfter, 2, true);
        // The first option's price text shows the base price when coupon is "1" and the discounted
        // price otherwise. The local variable has the same name as the field, hence
        // this.lifeTimePrice.
        String lifeTimePrice = coupon.equals("1") ? "$" + this.lifeTimePrice : "$" + priceAfter;
        mTvLifeTimePrice.setText(lifeTimePrice);
    }

    /**
     * 预置产品
     */
    private String getProduct() {
        // Builds {"p": productType, "s": ...}. The "s" value is chosen by comparing productType
        // with the first option's code, so any other code gets the second value. If building the
        // JSON throws, the stack trace is printed and an empty string is returned.
        String product = "";
        try {
            JSONObject mJson = new JSONObject();
            mJson.put("p", productType);
            if (productType.equals("748376")) {
                mJson.put("s", "301016981");
            } else {
                mJson.put("s", "301062953");
            }
            product = mJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * 购买
     *
     * @param view
     */
    @Event(R.id.tv_buy_now)
    private void buyNow(View view) {
        // The product JSON and the coupon go to IntentHelper.purchaseDirectly together with the
        // purchase_url resource, with an empty string as the last argument.
        String product = getProduct();
        IntentHelper.purchaseDirectly(this, getResources().getString(R.string.purchase_url), product, coupon, "");
        // Each tap records two trace events, both with the "buy_" prefix: first one that names the
        // chosen option, then a shared buy_now event.
        DataTrace.dataTrace(this, productType.equals("748376") ?
                DataTrace.getAppendDataTrace("buy_", "lifetime_1_click_upgrade") :
                DataTrace.getAppendDataTrace("buy_", "1month_click_upgrade"), null);
        DataTrace.dataTrace(this, DataTrace.getAppendDataTrace("buy_", "buy_now"), null);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_price_schema_original;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isPriceSchema() {
        return true;
    }

    /**
     * Opens the help center at the full URL that LinkApplication.makeEntireUrl builds from
     * me_help_url, with me_help_center as its title.
     */
    @Event(R.id.tv_helper_center)
    private void toHelp(View v) {
        IntentHelper.toHelpCenter(this, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
    }


}
