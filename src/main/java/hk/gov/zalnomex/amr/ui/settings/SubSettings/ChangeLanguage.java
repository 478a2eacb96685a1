/*
 * Shows the app's language choice screen, with a tick beside the language held in
 * AppUtils.language. Tapping a row calls setLanguage with a language code. setLanguage saves the
 * code in private preferences, updates AppUtils.language, applies it to the base context and
 * recreates the activity. The rerun of onCreate then reloads the strings in the new language and
 * moves the tick.
 */
package hk.gov.zalnomex.amr.ui.settings.SubSettings;

import util.AppUtils;
import base.BaseActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hk.gov.zalnomex.amr.R;

public class ChangeLanguage extends BaseActivity{

    public ImageView tickEn,tickCht,tickChs;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // getSupportActionBar returns null when the theme has no action bar; the exception is
        // swallowed so the screen still opens.
        try {
            this.getSupportActionBar().hide();
        }catch(NullPointerException ex){

        }
        setContentView(R.layout.fragment_settings_change_language);
        ImageView homeBtn = findViewById(R.id.btn_icon_house);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tickEn = findViewById(R.id.img_tick_en);
        tickCht=findViewById(R.id.img_tick_cht);
        tickChs=findViewById(R.id.img_tick_chs);
        LinearLayout cht=findViewById(R.id.ll_chinese_traditional);
        cht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangeLanguage_CHT(v);
            }
        });

        LinearLayout en=findViewById(R.id.ll_english);
        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangeLanguage_EN(v);
            }
        });


        // All ticks are hidden first, so only the one chosen by the switch is visible.
        tickCht.setVisibility(View.INVISIBLE);
        tickEn.setVisibility(View.INVISIBLE);
        tickChs.setVisibility(View.INVISIBLE);
        switch (AppUtils.language){
            case "en":
                tickEn.setVisibility(View.VISIBLE);
                break;
            case "zh_HK":
                tickCht.setVisibility(View.VISIBLE);
                break;
            case "zh_CN":
                tickChs.setVisibility(View.VISIBLE);
                break;
            // Any other code, such as "fr", falls back to the Traditional Chinese tick.
            default:
                tickCht.setVisibility(View.VISIBLE);
                break;
        }

    }

    public final void setLanguage(String language){
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPreferences = getSharedPreferences("WSD_USER_PREFERENCE", 0);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // The edit is held in the editor and written only when commit() runs below.
        prefsEditor.putString("LANGUAGE", language);

        AppUtils.language = language;
        AppUtils.applyLanguage(getBaseContext());
        View v = getCurrentFocus();
        AppUtils.hideKeyboard(this, v);
        prefsEditor.commit();
        // recreate() reruns onCreate, which redraws the text in the new language and sets the tick
        // from AppUtils.language.
        this.recreate();
    }

    public void doChangeLanguage_CHT(View view){
        setLanguage("zh_HK");
    }

    public void doChangeLanguage_EN(View view){
        setLanguage("en");
    }

    public void doChangeLanguage_CHS(View view){
        setLanguage("zh_CN");
    }
}
