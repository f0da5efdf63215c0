/*
 * Shows a bottom sheet of ten styled options, three audio bitrates and seven video resolutions,
 * and reports the one the user taps. When the view is created, the views are looked up, click
 * listeners are attached, the options are gathered into an ordered list, and the application's
 * stored default quality is highlighted. This order matters because highlighting walks that list,
 * so the list must be built first. A tap repaints the highlight, records the quality and its type
 * ("music" or "video"), passes both to the registered listener if one is set, and closes the
 * sheet. The listener is dropped when the view is destroyed.
 */
package com.belritra.okmusi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brimevia.lib.utils.ColorHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectQualityFragmentDialog extends BottomSheetDialogFragment implements View.OnClickListener{

    private GradientTextSkinView rbTen;
    private GradientTextSkinView rbNine;
    private GradientTextSkinView rbEight;
    private GradientTextSkinView rbSeven;
    private GradientTextSkinView rbSix;
    private GradientTextSkinView rbFive;
    private GradientTextSkinView rbFour;
    private GradientTextSkinView rbThree;
    private GradientTextSkinView rbTwo;
    private GradientTextSkinView rbOne;

    private RadioGroup rgVideoOne;
    private RadioGroup rgVideoTwo;
    private RadioGroup rgVideoThree;
    private RadioGroup rgMusic;
    private ImageView ivQualityClose;
    private CustomTextSkinView tvTitle;
    private CustomTextSkinView tvVideoTip;
    private LinearLayout rlParent;
    /**
     * Media type of the current quality. getDefaultIndex and onClick overwrite it, so this initial
     * value only lasts until the view is set up.
     */
    private String mCurrentType = "music";
    /**
     * Replaced by the application's default in setSelectQuality before the sheet is shown to the
     * user.
     */
    private String mCurrentQuality = "320k";
    private OnQualityAndTypeListener mOnQualityAndTypeListener;
    /**
     * Options in display order. A list index is the position passed to setCurrentQuality, so index
     * 0 is rb_one (320K) and index 9 is rb_ten (240p).
     */
    private List<GradientTextSkinView > mRadios;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom sheet theme. setStyle has to run before the dialog is created, which
        // is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_quality_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These four steps depend on their order. The listeners and the radio list need the views
        // found in initView, and setSelectQuality needs mRadios to exist already.
        initView(view);
        initListener();
        initQualityRadioGroup();
        setSelectQuality();
    }

    private void initView(View view) {
        rlParent = view.findViewById(R.id.rl_parent);

        ivQualityClose = view.findViewById(R.id.iv_quality_close);
        tvTitle = view.findViewById(R.id.tv_title);

        rgMusic = view.findViewById(R.id.rg_music);
        rbOne = view.findViewById(R.id.rb_one);
        rbTwo = view.findViewById(R.id.rb_two);
        rbThree = view.findViewById(R.id.rb_three);
        tvVideoTip = view.findViewById(R.id.tv_video_tip);
        rgVideoOne = view.findViewById(R.id.rg_video_one);
        rbFour = view.findViewById(R.id.rb_four);
        rbFive = view.findViewById(R.id.rb_five);
        rbSix = view.findViewById(R.id.rb_six);
        rgVideoTwo = view.findViewById(R.id.rg_video_two);
        rbSeven = view.findViewById(R.id.rb_seven);
        rbEight = view.findViewById(R.id.rb_eight);
        rbNine = view.findViewById(R.id.rb_nine);
        rgVideoThree = view.findViewById(R.id.rg_video_three);
        rbTen = view.findViewById(R.id.rb_ten);
    }

    private void initListener() {
        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);
        rbThree.setOnClickListener(this);
        rbFour.setOnClickListener(this);
        rbFive.setOnClickListener(this);
        rbSix.setOnClickListener(this);
        rbSeven.setOnClickListener(this);
        rbEight.setOnClickListener(this);
        rbNine.setOnClickListener(this);
        rbTen.setOnClickListener(this);
    }

    /**
     * The add order must match the positions used in getDefaultIndex and onClick, or a tap would
     * highlight a different option than the one chosen.
     */
    private void initQualityRadioGroup() {
        mRadios = new ArrayList<>();
        mRadios.add(rbOne);
        mRadios.add(rbTwo);
        mRadios.add(rbThree);
        mRadios.add(rbFour);
        mRadios.add(rbFive);
        mRadios.add(rbSix);
        mRadios.add(rbSeven);
        mRadios.add(rbEight);
        mRadios.add(rbNine);
        mRadios.add(rbTen);
    }

    /**
     * Reads the stored default quality and highlights its option. It also sets mCurrentType, as a
     * side effect of getDefaultIndex.
     */
    private void setSelectQuality() {
        mCurrentQuality = LinkApplication.getApplication().getDefaultQuality();
        int position = getDefaultIndex(mCurrentQuality);
        setCurrentQuality(mCurrentQuality, position);
    }

    /**
     * Maps a quality string to its list position, ignoring case, and sets mCurrentType to match.
     * For example, "1080P" gives 5 with type video. Any string not listed here falls through to 9,
     * the 240p option, with type video. A null argument would throw on the first equalsIgnoreCase
     * call.
     */
    private int getDefaultIndex(String quality) {
        if(quality.equalsIgnoreCase("320K")) {
            mCurrentType = "music";
            return 0;
        }else if (quality.equalsIgnoreCase("192K")) {
            mCurrentType = "music";
            return 1;
        }else if (quality.equalsIgnoreCase("128K")) {
            mCurrentType = "music";
            return 2;
        }else if (quality.equalsIgnoreCase("2160p")) {
            mCurrentType = "video";
            return 3;
        }else if (quality.equalsIgnoreCase("1440p")) {
            mCurrentType = "video";
            return 4;
        }else if (quality.equalsIgnoreCase("1080p")) {
            mCurrentType = "video";
            return 5;
        }else if (quality.equalsIgnoreCase("720p")) {
            mCurrentType = "video";
            return 6;
        }else if (quality.equalsIgnoreCase("480p")) {
            mCurrentType = "video";
            return 7;
        }else if (quality.equalsIgnoreCase("360p")) {
            mCurrentType = "video";
            return 8;
        }else {
            mCurrentType = "video";
            return 9;
        }
    }

    /**
     * Each case passes the same position that getDefaultIndex returns for its string, so reopening
     * the sheet with that default highlights the same option. The listener receives the quality
     * and type strings, and dismiss runs whether or not a listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_one:
                setCurrentQuality("320K", 0);
                mCurrentType = "music";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("320K", "music");
                }

                dismiss();
                break;

            case R.id.rb_two:
                setCurrentQuality("192K", 1);
                mCurrentType = "music";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("192K", "music");
                }

                dismiss();
                break;

            case R.id.rb_three:
                setCurrentQuality("128K", 2);
                mCurrentType = "music";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("128K", "music");
                }

                dismiss();
                break;

            case R.id.rb_four:
                setCurrentQuality("2160p", 3);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("2160p", "video");
                }

                dismiss();
                break;

            case R.id.rb_five:
                setCurrentQuality("1440p", 4);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("1440p", "video");
                }

                dismiss();
                break;

            case R.id.rb_six:
                setCurrentQuality("1080p", 5);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("1080p", "video");
                }
                dismiss();
                break;

            case R.id.rb_seven:
                setCurrentQuality("720p", 6);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("720p", "video");
                }
                dismiss();
                break;

            case R.id.rb_eight:
                setCurrentQuality("480p", 7);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("480p", "video");
                }

                dismiss();
                break;

            case R.id.rb_nine:
                setCurrentQuality("360p", 8);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("360p", "video");
                }

                dismiss();
                break;

            case R.id.rb_ten:
                setCurrentQuality("240p", 9);
                mCurrentType = "video";
                if(null != mOnQualityAndTypeListener) {
                    mOnQualityAndTypeListener.OnQualityAndType("240p", "video");
                }

                dismiss();
                break;
        }

    }

    /**
     * 改变当前所选择的质量
     */
    private void setCurrentQuality(String currentQuality, int position) {
        // Gets the theme's colorPrimary for the selected option. getContext must be non-null here,
        // so this only works while the fragment is attached.
        int color = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);

        // Repaints every option so that exactly one carries the accent. The option at position
        // gets colorPrimary with white text, and all others get the light fill with grey text. A
        // position outside 0 to 9 leaves none highlighted.
        for (int i = 0;i < mRadios.size(); i++) {
            GradientTextSkinView radioButton = mRadios.get(i);
            if(position == i) {
                radioButton.setGradientColor(color);
                radioButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
            }else {
                radioButton.setGradientColor(getContext().getResources().getColor(R.color.color_f1f4f8));
                radioButton.setTextColor(getContext().getResources().getColor(R.color.color_585858));
            }
        }
        // Keeps the string in the form the caller passed, such as "320K" from onClick or the
        // stored default exactly as it was read.
        mCurrentQuality = currentQuality;
    }

    /**
     * The listener is cleared in onDestroyView, so it has to be set again if the view is
     * recreated.
     */
    public void setOnQualityAndTypeListener(OnQualityAndTypeListener onQualityAndTypeListener) {
        mOnQualityAndTypeListener = onQualityAndTypeListener;
    }

    /**
     * Callback that receives a quality such as "720p" and a type of either "music" or "video".
     */
    public interface OnQualityAndTypeListener {
        void OnQualityAndType(String quality, String type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the host's listener once the view is gone.
        mOnQualityAndTypeListener = null;
    }
}
