/*
 * Shows the service terms layout in a secure window with the action bar hidden. The house icon
 * finishes the activity, returning to the screen that opened it.
 */
package hk.gov.zalnomex.amr.ui.settings.SubSettings;

import base.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import hk.gov.zalnomex.amr.R;

public class ServiceTerms extends BaseActivity {

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        try {
            // A theme without an action bar makes this throw a NullPointerException, which is
            // ignored.
            this.getSupportActionBar().hide();
        }catch(NullPointerException ex){

        }
        setContentView(R.layout.fragment_settings_service_terms);
        ImageView homeBtn = findViewById(R.id.btn_icon_house);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
