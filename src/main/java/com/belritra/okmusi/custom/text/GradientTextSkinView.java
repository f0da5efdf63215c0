/*
 * Text view that paints its own background as a GradientDrawable built from layout attributes: an
 * optional two-colour or solid fill with a gradient type and direction, an optional stroke, and
 * rounded corners. attrsLoad reads the attributes once during construction. onDraw rebuilds the
 * drawable from the current fields on every draw, so setter changes show on the next draw.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belritra.okmusi.R;

public class GradientTextSkinView extends CustomTextSkinView{
    /**
     * The orientation attribute is an index into this array, 0 to 7; any other value makes the
     * lookup in attrsLoad throw.
     */
    private static final GradientDrawable.Orientation []orientationArray=new GradientDrawable.Orientation[]{GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL, GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR};
    /**
     * None of these fields has an initializer: attrsLoad runs inside the superclass constructor,
     * and an initializer would run after it and overwrite the loaded value.
     */
    private int gradientColor;
    private int gradientStart;
    private int gradientEnd;
    private GradientDrawable.Orientation gradientOrientation;
    private int gradientType;
    private float cornerRadius;
    /**
     * The type attribute uses the same scheme: 0 linear, 1 radial, 2 sweep.
     */
    private static final int[] gradientTypeArray= new int[]{GradientDrawable.LINEAR_GRADIENT,GradientDrawable.RADIAL_GRADIENT,GradientDrawable.SWEEP_GRADIENT};
    private boolean needColor;
    private boolean needStroke;
    private int stroke;
    private int strokeColor;

    public GradientTextSkinView(Context context) {
        this(context,null);
    }

    public GradientTextSkinView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GradientTextSkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void attrsLoad(TypedArray typedArray) {
        super.attrsLoad(typedArray);
        // Both colour fallbacks read colorPrimary from app resources, not from the theme.
        gradientColor = typedArray.getColor(3,getResources().getColor(R.color.colorPrimary));
        gradientStart=typedArray.getColor(6,Color.WHITE);
        gradientEnd=typedArray.getColor(4,Color.WHITE);
        int gradientTypeIndex=typedArray.getInt(9,0);
        gradientType=gradientTypeArray[gradientTypeIndex];
        int orientationIndex=typedArray.getInt(5,0);
        gradientOrientation=orientationArray[orientationIndex];
        cornerRadius=typedArray.getDimension(0,0);
        needColor=typedArray.getBoolean(2,false);
        needStroke=typedArray.getBoolean(10,false);
        stroke=typedArray.getDimensionPixelOffset(7,0);
        strokeColor=typedArray.getColor(11,getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Unlike setGradientColor, this does not call invalidate, so the new colour appears only on
     * the next redraw caused elsewhere.
     */
    public void setGradientStart(int gradientStart) {
        this.gradientStart = gradientStart;
    }

    public void setGradientEnd(int gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GradientDrawable gradientDrawable=new GradientDrawable();
        if(needColor){
            // Color.WHITE is -1 as an int, so if either end colour is still at its white default,
            // the solid gradientColor fill is used instead of a gradient.
            if(gradientStart!=-1&&gradientEnd!=-1){
                gradientDrawable.setColors(new int[]{gradientStart,gradientEnd});
            }else {
                gradientDrawable.setColor(gradientColor);
            }
            gradientDrawable.setGradientType(gradientType);
            gradientDrawable.setOrientation(gradientOrientation);
        }
        if(needStroke){
            gradientDrawable.setStroke(stroke, strokeColor);
        }
        // Corner radius and stroke apply even when needColor is false, which gives a transparent
        // fill with a rounded border.
        gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(gradientDrawable);
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }
}
