/*
 * Shows a single explanation dialog over a near-invisible activity. onCreate hides the navigation
 * bar and shrinks the activity window to full width and zero height, then builds the dialog from
 * an inflated layout. The dialog's OK button and the back key both finish the activity, and
 * onDestroy dismisses the dialog if it is still showing.
 */
package com.hihonor.searchservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.view.ViewEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.searchservice.R;
import com.hihonor.searchservice.logger.DSLog;

/**
 * ShowDialogActivity
 */
public class ShowDialogActivity extends Activity implements DialogInterface.OnKeyListener {
    private static final int ACTIVITY_HIDE_NAVIGATION = 5378;

    private static final int FLAG_IMMERSIVE_GESTURE_ISOLATED = 512;
    private static final int STATUS_BAR_DISABLE_BACK = 4194304;
    /**
     * Bits ORed onto the dialog decor view's system UI visibility by dialogHideNavigation, on top
     * of the flags it already has.
     */
    private static final int UI_FLAGS_HIDE_NAVIGATION
            = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | ViewEx.getStatusBarFlag(3) | STATUS_BAR_DISABLE_BACK
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static final String TAG = "ShowDialogActivity";
    /**
     * Stays null when showDialog returns early, which dialogDismiss allows for.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit animation of 0 means the previous screen leaves without animation.
        overridePendingTransition(34209801, 0);
        setTheme(R.style.ThemeLight);
        activityHideNavigationBar();

        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With height 0 and the full screen width, the activity's own window shows nothing, so
        // only the dialog is seen.
        lp.height = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        int dialogLayoutId = R.layout.cust_permission_use_explanation_dialog;
        View view = getLayoutView(dialogLayoutId);
        // Without the layout or its text view, no dialog is made and the activity stays open with
        // mDialog still null.
        if (view == null) {
            return;
        }
        HwTextView tvTile = (HwTextView) view.findViewById(R.id.tv_permissions_explanation);
        if (tvTile == null) {
            return;
        }
        // The explanation string is formatted with the number 5 as its argument.
        tvTile.setText(getString(R.string.permissions_explanation, 5));
        dialogBuilder.setView(view);
        // The OK button finishes the activity, and onDestroy then dismisses the dialog.
        dialogBuilder.setPositiveButton(R.string.known, (dialog, which) -> finish());
        mDialog = dialogBuilder.create();
        mDialog.setOnKeyListener(this);
        // Only the button or the back key closes the dialog, never a touch outside it.
        mDialog.setCanceledOnTouchOutside(false);
        // Does not attach the dialog to an activity that is already finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            DSLog.it(TAG, "isFinish " + isFinishing()
                    + ", isDestroyed " + isDestroyed());
            return;
        }
        mDialog.show();
        dialogHideNavigation(mDialog.getWindow());
        // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus and receive key events
        // such as back.
        clearNotFocusFlag(mDialog.getWindow());
    }

    private View getLayoutView(int layoutId) {
        // The theme is looked up by name at run time, and the layout is inflated with it rather
        // than the activity theme.
        int generalTheme = getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        return LayoutInflater.from(new ContextThemeWrapper(this, generalTheme)).inflate(layoutId, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity's window.
        dialogDismiss();
    }

    private void dialogDismiss() {
        if (mDialog == null) {
            return;
        }

        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void dialogHideNavigation(Window dialogWindow) {
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams attrs = dialogWindow.getAttributes();
        // The wrapper changes attrs, and that same object is passed back to setAttributes so the
        // flag takes effect.
        WindowManagerEx.LayoutParamsEx lpe = new WindowManagerEx.LayoutParamsEx(attrs);
        lpe.addHwFlags(FLAG_IMMERSIVE_GESTURE_ISOLATED);
        dialogWindow.setAttributes(attrs);

        View decorView = dialogWindow.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | UI_FLAGS_HIDE_NAVIGATION);
        }
    }

    private void clearNotFocusFlag(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void activityHideNavigationBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Clears fullscreen mode and hides only the navigation bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorView != null) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back closes the activity and is consumed; other keys get the dialog's normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
}
