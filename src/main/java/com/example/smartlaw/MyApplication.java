/*
 * Sets up process-wide state at start. It keeps itself in a static field that PreferencesUtils
 * reads, then initializes the HTTP helper, toasts and the file downloader with this context.
 */
package com.example.smartlaw;

import android.app.Application;

import com.example.smartlaw.http.RxHttpHelper;
import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.FileDownloader;

public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RxHttpHelper.initRxHttp(this);
        ToastUtils.init(this);
        FileDownloader.setup(this);
    }
}
