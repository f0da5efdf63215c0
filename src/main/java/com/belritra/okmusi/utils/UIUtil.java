/*
 * Computes screen coordinates for showing a popup next to an anchor view, and builds list dividers
 * for a RecyclerView. Every position method follows the same steps: read the anchor's on-screen
 * top-left corner and size, read the display size from resources, and measure the content view
 * with unbounded specs to learn its natural size. Each then returns a two-element array holding x
 * at index 0 and y at index 1. The numbered variants differ only in how they combine these inputs
 * into x and y. The divider helpers either attach a built divider at once or return it for a later
 * addDivider call.
 */
package com.belritra.okmusi.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.custom.decoration.RecyclerViewDivider;

public class UIUtil {
    /**
     * Picks the direction automatically: the popup goes above the anchor only when the room below
     * it is smaller than the popup's measured height.
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        // Measuring with UNSPECIFIED on both axes lets the content report its full wanted size
        // even before it has been laid out; without it the measured width and height read below
        // could still be 0.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        int[] off = new int[2];
        if (isNeedShowUp) {
            // Right-aligns the popup with the screen edge. Example: screen width 1080 and popup
            // width 400 give x = 680.
            off[0] = screenWidth - windowWidth;
            // Places the popup's bottom on the anchor's top edge. In the example above, y = 1500 -
            // 600 = 900.
            off[1] = anchorLoc[1] - windowHeight;
            return off;
        } else {
            off[0] = screenWidth - windowWidth;
            // Places the popup's top on the anchor's bottom edge.
            off[1] = anchorLoc[1] + anchorHeight;
            return off;
        }
    }
    /**
     * Same geometry as the automatic version, but the caller chooses the direction through showUp
     * and no space check is made.
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];

        anchorView.getLocationOnScreen(anchorLoc);

        int anchorHeight = anchorView.getHeight();
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        int[] off = new int[2];
        if (showUp) {
            off[0] = screenWidth - windowWidth;
            off[1] = anchorLoc[1] - windowHeight;
            return off;
        } else {
            off[0] = screenWidth - windowWidth;
            off[1] = anchorLoc[1] + anchorHeight;
            return off;
        }
    }
    public static int[] calculatePopWindowPos2(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        int[] off = new int[2];
        if (showUp) {
            off[0] = screenWidth - windowWidth;
            off[1] = anchorLoc[1] - windowHeight;
            return off;
        } else {
            off[0] = screenWidth - windowWidth;
            // In the downward case the popup's top lines up with the anchor's top, so it covers
            // the anchor rather than sitting below it.
            off[1] = anchorLoc[1] ;
            return off;
        }
    }
    public static int[] calculatePopWindowPos3(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        int[] off = new int[2];
        // Both branches use the same y, just below the anchor, so showUp changes only x.
        if (showUp) {
            off[0] = screenWidth - windowWidth;
            off[1] = anchorLoc[1] + anchorHeight;
            return off;
        } else {
            // x equals the full screen width here, so the popup's left edge is placed at the
            // screen's right edge.
            off[0] = screenWidth;
            off[1] = anchorLoc[1]  + anchorHeight;
            return off;
        }
    }
    public static int[] calculatePopWindowPos4(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        int[] off = new int[2];
        if (showUp) {
            // The upward case aligns with the anchor's left edge, and y is measured from the
            // bottom of the screen rather than from the anchor. Example: screen height 2000 and
            // anchor height 100 give y = 1800.
            off[0] = anchorLoc[0];
            off[1] = screenHeight - (2*anchorHeight);
            return off;
        } else {
            off[0] = screenWidth-windowWidth;
            off[1] = anchorLoc[1] + anchorHeight;
            return off;
        }
    }
    public static int[] calculatePopWindowPos5(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        int[] off = new int[2];
        if (showUp) {
            off[0] = screenWidth - windowWidth;
            // Lifts the popup by 1.4 times its own height above the anchor's top. Example: anchor
            // top 1500 and popup height 500 give 1500 - 700 = 800. The int cast drops any
            // fraction.
            off[1] = (int) (anchorLoc[1] - (windowHeight*1.4));
            return off;
        } else {
            off[0] = screenWidth-windowWidth;
            // Starts the popup at 90% of the anchor's height, so it overlaps the anchor's bottom
            // tenth. Example: top 1500 and height 100 give y = 1590.
            off[1] = (int) (anchorLoc[1] + (anchorHeight*0.9));
            return off;
        }
    }
    public static int[] calculatePopWindowPos6(View anchorView, View contentView,boolean showUp) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        int anchorWidth = anchorView.getWidth();
        // 获取屏幕的宽高
        int screenHeight = getScreenHeight(anchorView.getContext());
        int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // 计算contentView的高宽
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        int[] off = new int[2];
        if (showUp) {
            off[0] = screenWidth - windowWidth;
            off[1] = (int) (anchorLoc[1] - (windowHeight*1.4));
            return off;
        } else {
            // The downward case puts the popup's left edge on the anchor's right edge and its top
            // on the anchor's bottom edge.
            off[0] = anchorLoc[0]+anchorWidth;
            off[1] = anchorLoc[1]  + anchorHeight;
            return off;
        }
    }
    //获取屏幕高度
    public static int getScreenHeight(Context context) {
        // Reads the height in pixels from the context's resource display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    /**
     * Each call adds a new decoration, so calling it twice on the same list stacks two dividers.
     */
    public static void setRecyclerViewDivider(RecyclerView recyclerView,float size,float marginLeft,float marginRight,int style,int colorRes,int orientation){
        recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(recyclerView.getContext())
                .setOrientation(orientation)
                .setStyle(style)
                .setColorRes(colorRes)
                .setSize(size)
                .setMarginLeft(marginLeft)
                .setMarginRight(marginRight)
                .build());
    }
    /**
     * Builds the divider from the same settings as setRecyclerViewDivider but does not attach it.
     * The caller can keep it and attach it later through addDivider.
     */
    public static RecyclerViewDivider  createDivider(RecyclerView recyclerView,float size,float marginLeft,float marginRight,int style,int colorRes,int orientation){
        return new RecyclerViewDivider.Builder(recyclerView.getContext())
                .setOrientation(orientation)
                .setStyle(style)
                .setColorRes(colorRes)
                .setSize(size)
                .setMarginLeft(marginLeft)
                .setMarginRight(marginRight)
                .build();
    }
    public static void addDivider(RecyclerView recyclerView,RecyclerViewDivider divider){
        recyclerView.addItemDecoration(divider);
    }
}
