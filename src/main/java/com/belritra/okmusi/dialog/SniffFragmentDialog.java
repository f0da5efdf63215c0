/*
 * A bottom sheet where the user enters or pastes a link, picks an audio or video quality, and
 * submits it to a listener. onViewCreated binds the views, then builds the chip list, applies the
 * app's default quality and attaches listeners, in that order, because selecting a quality walks
 * the chip list. A text watcher cuts the input down to its first URL, and onResume fills the field
 * from URL-like clipboard text. On download the text is URL-decoded and checked; accepted links go
 * to the listener as a playlist or single request with the current quality and type, and the sheet
 * closes.
 */
package com.belritra.okmusi.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.utils.ClipBoardHelper;
import com.belritra.okmusi.utils.Platform;
import com.belritra.okmusi.utils.RegexUrlUtil;
import com.belritra.okmusi.utils.TwitterListHashtagUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SniffFragmentDialog extends BottomSheetDialogFragment {

    private GradientTextSkinView rbOne;
    private GradientTextSkinView rbTwo;
    private GradientTextSkinView rbThree;
    private GradientTextSkinView rbFour;
    private GradientTextSkinView rbFive;
    private GradientTextSkinView rbSix;
    private GradientTextSkinView rbSeven;
    private GradientTextSkinView rbEight;
    private OnSniffSearchListener mOnSniffSearchListener;
    /**
     * Media kind sent with each request: "music" for the three audio chips, "video" for the rest.
     */
    private String mType = "music";
    /**
     * Quality sent with each request; setCurrentQuality normalizes it before storing.
     */
    private String mQuality = "320k";
    private EditText etSniffUrl;
    /**
     * URL given through setUrl before the view exists; onViewCreated copies it into the input.
     */
    private String sniffSearchUrl = "";
    private LinearLayout tvDownload;
    private TextView tvSniffRemind;
    private CustomTextSkinView tvVideoTip;
    private RadioGroup rgVideo;
    private RadioGroup rgMusic;
    /**
     * Chips in selection-index order. Index 3 is rbEight (2160p), placed before rbFour, so
     * positions passed to setCurrentQuality follow this list, not the view names.
     */
    private List<GradientTextSkinView> mRadios;

    private final Pattern urlPattern = Pattern.compile(
            "(http|https)://[\\w.-]+(@[\\w-]+)?(/[\\w- ./?%&=+~#,]*)?(\\?[\\w%&=.+~#,-]*)?(?=(http|https)://|$)"
    );
    /**
     * Any character outside word characters, whitespace and :/?%&@=.+~#,- is stripped before URL
     * matching.
     */
    private final Pattern nonUrlPattern = Pattern.compile("[^\\w\\s:/?%&@=.+~#,-]");

    public interface OnSniffSearchListener {
        void onSniffSearch(String url, String quality, String type);
        void onPlayListSniff(String url, String quality, String type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sniff, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSniffUrl = view.findViewById(R.id.et_sniff_url);
        tvSniffRemind = view.findViewById(R.id.tv_sniff_remind);

        rgMusic = view.findViewById(R.id.rg_music);
        rbOne = view.findViewById(R.id.rb_one);
        rbTwo = view.findViewById(R.id.rb_two);
        rbThree = view.findViewById(R.id.rb_three);
        tvVideoTip = view.findViewById(R.id.tv_video_tip);
        rgVideo = view.findViewById(R.id.rg_video);
        rbEight = view.findViewById(R.id.rb_eight);
        rbFour = view.findViewById(R.id.rb_four);
        rbFive = view.findViewById(R.id.rb_five);
        rbSix = view.findViewById(R.id.rb_six);
        rbSeven = view.findViewById(R.id.rb_seven);
        tvDownload = view.findViewById(R.id.tv_download);

        // Only overwrites the layout's text when a URL was supplied.
        if(!TextUtils.isEmpty(sniffSearchUrl)) {
            etSniffUrl.setText(sniffSearchUrl);
        }

        initRadioGroup();
        // Must come after initRadioGroup, because setCurrentQuality walks mRadios.
        setSniffQuality();
        initListener();
    }

    private void initRadioGroup() {
        mRadios = new ArrayList<>();

        mRadios.add(rbOne);
        mRadios.add(rbTwo);
        mRadios.add(rbThree);
        mRadios.add(rbEight);
        mRadios.add(rbFour);
        mRadios.add(rbFive);
        mRadios.add(rbSix);
        mRadios.add(rbSeven);
    }

    private void setSniffQuality() {
        String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
        // getDefaultIndex runs first, as the argument, and sets mType as a side effect;
        // setCurrentQuality then highlights the chip and stores the quality.
        setCurrentQuality(defaultQuality, getDefaultIndex(defaultQuality));
    }

    @Override
    public void onResume() {
        super.onResume();
        String clipText = ClipBoardHelper.getInstance(getContext()).getClipText();
        if (!TextUtils.isEmpty(clipText)) {
            clipText = clipText.trim();
            // Clipboard text accepted by StringUtil.openUrl replaces the field content, which also
            // fires the text watcher. The primary clip is then overwritten with an empty
            // plain-text clip.
            if (!TextUtils.isEmpty(clipText) && StringUtil.openUrl(clipText)) {
                etSniffUrl.setText(clipText);
                ClipboardManager clipboard =(ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE) ;
                String label ="" ;
                String text = "" ;
                ClipData clip = ClipData. newPlainText(label, text) ;
                clipboard.setPrimaryClip(clip) ;
            }
        }
    }

    /**
     * Maps a quality string, ignoring case, to a chip index in mRadios and sets mType. 1440p
     * shares index 4 with 1080p. Any unmatched value, such as "240p", selects index 7 (360p) as
     * video.
     */
    private int getDefaultIndex(String qua) {
        if (qua.equalsIgnoreCase("320K")) {
            mType = "music";
            return 0;
        }else if (qua.equalsIgnoreCase("192K")) {
            mType = "music";
            return 1;
        }else if (qua.equalsIgnoreCase("128K")) {
            mType = "music";
            return 2;
        }else if (qua.equalsIgnoreCase("2160p")) {
            mType = "video";
            return 3;
        }else if (qua.equalsIgnoreCase("1440p")) {
            mType = "video";
            return 4;
        }else if (qua.equalsIgnoreCase("1080p")) {
            mType = "video";
            return 4;
        }else if (qua.equalsIgnoreCase("720p")) {
            mType = "video";
            return 5;
        }else if (qua.equalsIgnoreCase("480p")) {
            mType = "video";
            return 6;
        }else if (qua.equalsIgnoreCase("360p")) {
            mType = "video";
            return 7;
        }else {
            mType = "video";
            return 7;
        }
    }

    private void initListener() {
        etSniffUrl.addTextChangedListener(new TextWatcher() {
            // Set while afterTextChanged rewrites the field, because setText fires this watcher
            // again; the nested call sees the flag and returns.
            private boolean isEditing = false; // 标记是否正在编辑，避免递归调用

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input hides the error hint and disables the download button with its
                // inactive background; any text re-enables it.
                if (TextUtils.isEmpty(s.toString())){
                    tvSniffRemind.setVisibility(View.INVISIBLE);
                    tvDownload.setEnabled(false);
                    tvDownload.setBackground(getResources().getDrawable(R.drawable.batch_undownload_btn));
                }else {
                    tvDownload.setEnabled(true);
                    tvDownload.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.batch_download_btn));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isEditing) return; // 避免递归调用
                isEditing = true;

                if(s != null){
                    String rawText = s.toString();
                    // 使用 Matcher 对象进行操作
                    Matcher nonUrlMatcher = nonUrlPattern.matcher(rawText);
                    String cleanedText = nonUrlMatcher.replaceAll(""); // 移除非法字符

                    Matcher urlMatcher = urlPattern.matcher(cleanedText);

                    if (urlMatcher.find()) {
                        String url = urlMatcher.group(); // 匹配到的第一个 URL
                        // Compares with the raw text, so a field already holding exactly one URL
                        // is not rewritten and the cursor stays where it is.
                        if (!url.equals(s.toString())) {
                            etSniffUrl.setText(url);
                            etSniffUrl.setSelection(url.length()); // 更新光标位置
                        }
                    }
                }

                isEditing = false;
            }
        });

        rbOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each chip passes its own index in mRadios as the position.
                setCurrentQuality("320k", 0);
                mType = "music";
            }
        });

        rbTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("192k", 1);
                mType = "music";
            }
        });

        rbThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("128k", 2);
                mType = "music";
            }
        });

        rbFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("1080p", 4);
                mType = "video";
            }
        });

        rbFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("720p", 5);
                mType = "video";
            }
        });

        rbSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("480p", 6);
                mType = "video";
            }
        });

        rbSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("360p", 7);
                mType = "video";
            }
        });

        rbEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuality("2160p", 3);
                mType = "video";
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps.
                if (DoubleClickUtils.isFastClick()) return;
                String url = etSniffUrl.getText().toString().trim();
                try {
                    String decodedUrl = url;

                    if (url.contains("www.youtube.com/results?search_query=")) {
                        // URLDecoder turns '+' into a space; encoding '+' as %2B first keeps it as
                        // a literal '+' after decoding, for YouTube search links only.
                        decodedUrl = url.replace("+", "%2B");
                    }

                    // A malformed percent sequence such as "%G1" makes decode throw
                    // IllegalArgumentException, which the catch below handles by showing the hint.
                    decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");

                    // Text that is empty after decoding does nothing: no hint, no callback, and
                    // the sheet stays open.
                    if (!TextUtils.isEmpty(decodedUrl)) {
                        if (!RegexUrlUtil.checkURLChat(decodedUrl)) {
                            tvSniffRemind.setVisibility(View.VISIBLE);
                        } else {
                            // Twitter links flagged by TwitterListHashtagUtils are rejected the
                            // same way as links that fail the URL check.
                            if (decodedUrl.contains("twitter.com") && TwitterListHashtagUtils.isTwitterLink(decodedUrl)) {
                                tvSniffRemind.setVisibility(View.VISIBLE);
                            } else {
                                tvSniffRemind.setVisibility(View.INVISIBLE);

                                Log.d("URL Validation", "onClick: " + RegexUrlUtil.checkURLChat(decodedUrl));
                                Log.d("Sniff Details", "onClick: " + mQuality + ", " + mType);

                                // YouTube links that Platform flags as single-and-list go to
                                // onPlayListSniff; every other accepted link goes to
                                // onSniffSearch. In both cases the sheet closes afterwards, even
                                // when no listener is set.
                                if (StringUtil.isYoutube(decodedUrl) && Platform.isYoutubeSingleAndEntireList(decodedUrl)) {
                                    if (mOnSniffSearchListener != null) {
                                        mOnSniffSearchListener.onPlayListSniff(decodedUrl, mQuality, mType);
                                    }
                                } else {
                                    if (mOnSniffSearchListener != null) {
                                        mOnSniffSearchListener.onSniffSearch(decodedUrl, mQuality, mType);
                                    }
                                }

                                dismiss();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    tvSniffRemind.setVisibility(View.VISIBLE);
                    Log.e("URL Decode Error", "Invalid URL encoding: " + url);
                }
            }
        });
    }

    /**
     * Gives the chip at position the theme primary color with white text and resets every other
     * chip. It then stores the quality, mapping 240p to 360p and 1440p to 1080p; for example, a
     * default of "1440p" highlights rbFour and sends "1080p".
     */
    private void setCurrentQuality(String quality, int position) {
        int colorPrimary = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);
        for (int i = 0; i < mRadios.size(); i++) {
            GradientTextSkinView gradientTextSkinView = mRadios.get(i);
            if (position == i) {
                gradientTextSkinView.setGradientColor(colorPrimary);
                gradientTextSkinView.setTextColor(getResources().getColor(android.R.color.white));
            }else {
                gradientTextSkinView.setGradientColor(getResources().getColor(R.color.color_f1f4f8));
                gradientTextSkinView.setTextColor(getResources().getColor(R.color.color_585858));
            }
        }

        if (quality.equalsIgnoreCase("240p")) {
            mQuality = "360p";
        }else if (quality.equalsIgnoreCase("1440p")) {
            mQuality = "1080p";
        }else {
            mQuality = quality;
        }
    }

    /**
     * A null or empty url is ignored and any earlier value is kept; it only reaches the field if
     * called before onViewCreated.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            sniffSearchUrl = url;
        }
    }

    public void setOnSniffSearchListener(OnSniffSearchListener onSniffSearchListener) {
        mOnSniffSearchListener = onSniffSearchListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so a listener must be set again if the view is
        // recreated.
        mOnSniffSearchListener = null;
    }
}
