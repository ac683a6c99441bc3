/*
 * Wraps a loading dialog in an Android Handler, so it can be shown or hidden by direct calls or by
 * posting SHOW_PROGRESS_DIALOG and DISMISS_PROGRESS_DIALOG messages. Every constructor ends in
 * initProgressDialog. It builds the dialog from loading_layout and shows it at once when
 * isShowDialog is true. With isShowDialog false no dialog exists, and show, dismiss and setMessage
 * do nothing. The message TextView is kept so its text can change while the dialog is up.
 */
package com.example.smartlaw.http.subscriber;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartlaw.R;

public class ProgressDialogHandler extends Handler {

    /**
     * The only what values handleMessage acts on; any other value is ignored.
     */
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 0;

    private Dialog dialog;
    private AppCompatActivity context;
    private boolean cancelable;
    private String message ;
    private TextView mTextView ;
    /**
     * Stays false through the (Context, boolean, String) constructor and the two-argument one that
     * delegates to it, so their message text is set but hidden.
     */
    private boolean isShowMessage = false ;
    private boolean isShowDialog ;

    public ProgressDialogHandler(Context context, String message) {
        this(context,false,message);
    }
    public ProgressDialogHandler(Context context,  String message, boolean isShowDialog) {
        this(context,false,message,isShowDialog);
    }
    public ProgressDialogHandler(Context context, boolean cancelable, String message) {
        // The context must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        // This constructor always asks for a dialog.
        this.context = (AppCompatActivity) context;
        this.cancelable = cancelable;
        this.message = message ;
        this.isShowDialog = true;
        initProgressDialog();
    }
    public ProgressDialogHandler(Context context,  boolean cancelable,String message, boolean isShowDialog) {
        this.context = (AppCompatActivity) context;
        this.cancelable = cancelable;
        // A null or empty message leaves message null and the text line hidden.
        if(!TextUtils.isEmpty(message)){
            this.isShowMessage = true;
            this.message = message ;
        }
        this.isShowDialog = isShowDialog;
        initProgressDialog();
    }
    public ProgressDialogHandler(Context context, boolean cancelable, String message,boolean isShowDialog,boolean isShowMessage) {
        this.context = (AppCompatActivity) context;
        this.cancelable = cancelable;
        this.message = message ;
        this.isShowDialog = isShowDialog ;
        this.isShowMessage = isShowMessage ;
        initProgressDialog();
    }
    @SuppressLint("InflateParams")
    private void initProgressDialog() {
        // The null check means at most one dialog is built per handler.
        if (dialog == null  && isShowDialog ) {
            try {
             dialog = new Dialog(context, R.style.custom_dialog);
                View view;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                    view = dialog.getLayoutInflater().inflate(R.layout.loading_layout,null );
                }
                else
                {
                    view = dialog.getLayoutInflater().inflate(R.layout.loading_layout,null);
                }
                mTextView = view.findViewById(R.id.msg);
                mTextView.setText(message);
                mTextView.setVisibility(isShowMessage ? View.VISIBLE :View.GONE);
                dialog.setContentView(view);
                // cancelable is applied only to touches outside the dialog.
                dialog.setCanceledOnTouchOutside(cancelable);

                // Shown immediately, so creating the handler already puts the dialog on screen.
                dialog.show();
            } catch (Exception e) {
                Log.e("error",e.getMessage());
            }

        }
    }
    public void setMessage(String msg){
        if(mTextView != null ) mTextView.setText(msg);
    }
    public  void showProgressDialog() {
            try {
                // Does nothing when no dialog was built. Any exception from the window is logged,
                // not rethrown.
                if (dialog != null && context != null) {
                    dialog.show();
                }
            }catch (Exception e){
                Log.e("dialog_show",e.getMessage());
            }
    }
    public void dismissProgressDialog() {
        try {
            if (dialog != null  && context != null) {
                dialog.dismiss() ;
            }
        }catch (Exception e){
            Log.e("dialog_dismiss",e.getMessage());
        }
    }

    public boolean isProgressDialogShowing() {
        // False when no dialog was built, as with isShowDialog false.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the Looper this Handler is bound to. The implicit no-argument Handler
        // constructor binds it to the Looper of the thread that created it.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                showProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;

            default:
                break;
        }
    }
}
