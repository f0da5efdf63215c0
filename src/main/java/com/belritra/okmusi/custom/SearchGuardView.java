/*
 * A guide overlay inflated from search_result_guard3 with a got-it button. Tapping the button
 * hides the overlay and then calls onGotIt on the listener, if one is set. getTitle hands the
 * title row to callers.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.utils.PixelUtils;

public class SearchGuardView extends RelativeLayout {
    private LinearLayout mTitle;
    private CustomTextSkinView mTvGotIt;
    private ImageView mIv;
    private onSearchGuardListener listener;


    public void setListener(onSearchGuardListener listener) {
        this.listener = listener;
    }


    public SearchGuardView(Context context) {
        super(context);
        init();
    }

    public SearchGuardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.search_result_guard3,this);
        mTvGotIt = (CustomTextSkinView) findViewById(R.id.tv_get_it);
        mTitle = (LinearLayout) findViewById(R.id.title);
        mTvGotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               setVisibility(GONE);
               if(listener != null){
                   listener.onGotIt();
               }
            }
        });
        // An empty click listener consumes taps on the root layout so they do not reach views
        // underneath.
        findViewById(R.id.rl_parent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public LinearLayout getTitle(){
        return mTitle;
    }

    /**
     * Draws rotate_tip mirrored left to right into a new 53 x 78 dp bitmap and shows it in mIv, so
     * mIv must be set before this runs.
     */
    private void setRotateImg(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_tip);
        // The target size is fixed in dp while the source keeps its decoded size, so a larger
        // source is cropped, not scaled.
        Bitmap result = Bitmap.createBitmap(PixelUtils.dp2px(getContext(),53),
                PixelUtils.dp2px(getContext(),78), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = canvas.getMatrix();
        // 水平镜像翻转
        matrix.setScale(-1,1);
        matrix.postTranslate(bitmap.getWidth(),0);
        canvas.drawBitmap(bitmap, matrix, null);
        mIv.setImageBitmap(result);
    }

    /**
     * SearchGuardViewNew uses the same callback type.
     */
    public interface onSearchGuardListener{
        void onGotIt();
    }

}
