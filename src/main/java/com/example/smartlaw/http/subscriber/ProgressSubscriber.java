/*
 * Base RxJava observer that ties a loading dialog to one subscription. It shows the dialog on
 * subscribe and dismisses it on completion or error, while subclasses still implement onNext.
 */
package com.example.smartlaw.http.subscriber;

import android.content.Context;

import com.example.smartlaw.R;

import io.reactivex.rxjava3.disposables.Disposable;

public abstract  class ProgressSubscriber<T> extends DefaultSubscriber<T> {

    private Context context ;
    private boolean isShowProgress = true ;//是否弹出加载进度条
    public ProgressDialogHandler mProgressDialogHandler;

    public ProgressSubscriber(Context context,String message,boolean isShowProgress){
        this.context = context ;
        this.isShowProgress = isShowProgress ;
        // Creating the handler already shows the dialog when isShowProgress is true. When it is
        // false no dialog is built, so later dismiss calls do nothing.
        mProgressDialogHandler =  new ProgressDialogHandler(context,message,isShowProgress) ;
    }
    public ProgressSubscriber(Context context){
        this(context,context.getResources().getString(R.string.loading),true);
    }
    public ProgressSubscriber(Context context,boolean isShowProgress){
        this(context,context.getResources().getString(R.string.loading),isShowProgress);
    }


    public boolean isShowProgress() {
        return isShowProgress;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if(isShowProgress()){
            mProgressDialogHandler.showProgressDialog();
        }
    }

    @Override
    public void onComplete() {
        mProgressDialogHandler.dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only printed here. A subclass that overrides onError must call super or
        // dismiss the dialog itself.
        e.printStackTrace();
        mProgressDialogHandler.dismissProgressDialog();
    }
}
