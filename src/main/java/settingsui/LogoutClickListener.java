/*
 * Ends the user's session and sends them to the login screen, with the signed-in screens removed.
 */
package settingsui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import hk.gov.zalnomex.amr.MainActivity;

import util.AppUtils;

/**
 * Ends the session and returns to the login screen.
 */
public final class LogoutClickListener implements View.OnClickListener {

    public final Fragment fragment;

    public LogoutClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Clears the credentials held for the session before the login screen is started.
        AppUtils.userName = "";
        AppUtils.encodedPassword = "";
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        // The new task replaces the old one, so Back cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
        // Finishes the host activity as well, so none of it is left running behind the login
        // screen.
        fragment.getActivity().finish();
    }
}
