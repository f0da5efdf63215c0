/*
 * initEvent builds a fixed list of LanguageEntity rows, gives it to LanguageAdapter and listens
 * for item clicks. The first row has a null locale, and its last argument comes from
 * MultiLanguages.isSystemLanguage; every other row is created with false in both flags. A click
 * stores the choice, records a set_language trace and calls restartApp, so the new language
 * appears only after the restart.
 */
package com.belritra.okmusi.view.user;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.entity.LanguageEntity;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.user.adapter.LanguageAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;

/**
 * Lists "follow the system" and the languages the settings screen names; a choice is stored
 * through MultiLanguages and the app restarts from the splash screen in it.
 */
public class LanguageActivity extends BaseLinkActivity {
    @ViewInject(R.id.rv_language)
    private RecyclerView mRv;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_language;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitle(getResources().getString(R.string.language_title));
        final List<LanguageEntity> list = new ArrayList<>();
        list.add(new LanguageEntity(getResources().getString(R.string.language_follow_system), null, true,
                MultiLanguages.isSystemLanguage(this)));
        list.add(new LanguageEntity("English", Locale.ENGLISH, false, false));
        // SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE carry a country (CN and TW), unlike the
        // language-only locales used for the other rows.
        list.add(new LanguageEntity("中文简体", Locale.SIMPLIFIED_CHINESE, false, false));
        list.add(new LanguageEntity("中文繁體", Locale.TRADITIONAL_CHINESE, false, false));
        // Spanish and Portuguese have no Locale constant, so they are built from the bare language
        // code with no country.
        list.add(new LanguageEntity("Español", new Locale("es"), false, false));
        list.add(new LanguageEntity("Français", Locale.FRENCH, false, false));
        list.add(new LanguageEntity("Deutsch", Locale.GERMAN, false, false));
        list.add(new LanguageEntity("Italiano", Locale.ITALIAN, false, false));
        list.add(new LanguageEntity("Português", new Locale("pt"), false, false));
        list.add(new LanguageEntity("한국인", Locale.KOREAN, false, false));
        list.add(new LanguageEntity("日本語", Locale.JAPANESE, false, false));
        LanguageAdapter adapter = new LanguageAdapter(R.layout.item_language, list, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list the adapter was given, so the order of the add
                // calls above is the order on screen.
                LanguageEntity entity = list.get(position);
                if (entity.ismIsSystem()) {
                    // The follow-system row goes through setSystemLanguage instead of storing its
                    // null locale.
                    MultiLanguages.setSystemLanguage(LanguageActivity.this);
                } else {
                    MultiLanguages.setAppLanguage(LanguageActivity.this, entity.getCountryLocale());
                }
                DataTrace.dataTrace(LanguageActivity.this, "set_language", null);
                // The app restarts even when the chosen row is already the current language.
                LinkApplication.getApplication().restartApp();
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(adapter);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
