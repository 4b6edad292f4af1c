package com.application.liangketuya.utlis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.application.liangketuya.R;
import com.application.liangketuya.base.BaseApplication;
import com.application.liangketuya.entity.Login;
import com.application.liangketuya.ui.activity.user.LoginActivity;

import java.util.List;

public class AppUtils {

    /**
     * The stored login's token, or "" when nobody is signed in.
     */
    public static String getToken() {
        List<Login> logins = BaseApplication.getDaoSession().getLoginDao().loadAll();
        if (logins.isEmpty() || logins.get(0).getToken() == null) {
            return "";
        }
        return logins.get(0).getToken();
    }

    /**
     * Tells the user to sign in first and offers the login screen.
     */
    public static void showNoLoginDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_login)
                .setPositiveButton(R.string.login, (dialog, which) -> context.startActivity(new Intent(context, LoginActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
