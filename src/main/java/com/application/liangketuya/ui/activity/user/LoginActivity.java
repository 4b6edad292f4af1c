package com.application.liangketuya.ui.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.application.liangketuya.R;

/**
 * Stand-in for the sign-in screen, which is not part of this project: it only shows its title.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.login);
        setContentView(title);
    }
}
