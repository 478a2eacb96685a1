/*
 * Shows the notification settings screen with its receive switch set on in onCreate.
 * doSetNotificationActive sets the switch on again whenever it runs and shows a toast saying the
 * server side is not active. The switch never stays off through this code, and no preference or
 * server call is made.
 */
package hk.gov.zalnomex.amr.ui.settings.SubSettings;

import base.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import hk.gov.zalnomex.amr.R;

public class Notification extends BaseActivity{

    public Switch receiveSwitch;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        try {
            this.getSupportActionBar().hide();
        }catch(NullPointerException ex){

        }
        setContentView(R.layout.fragment_settings_notification);
        ImageView homeBtn = findViewById(R.id.btn_icon_house);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        receiveSwitch = findViewById(R.id.switch_receive);
        receiveSwitch.setChecked(true);

    }

    public void doSetNotificationActive(View v){
        // Sets the switch back on whatever state the user moved it to.
        receiveSwitch.setChecked(true);
        try {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_notification_server_not_active), Toast.LENGTH_SHORT).show();
        }catch(Exception ex2){
            ex2.printStackTrace();
        }
    }
}
