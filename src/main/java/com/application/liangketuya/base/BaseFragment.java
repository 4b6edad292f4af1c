/*
 * Gives fragments one lazily built ProgressDialog that is reused across requests: showing sets its
 * message and shows it, and dismissing hides it only if it was ever built.
 */
package com.application.liangketuya.base;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

/**
 * A fragment that can show one progress dialog while a request runs.
 */
public class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            // Built on first use from the host activity, so the fragment must be attached when
            // this is first called.
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
