/*
 * Hosts a web front end in a WebView, checks for a newer app version, and downloads and installs
 * an update. Startup runs initView, which sets up the WebView, asks for storage permissions and
 * then calls getLatestRelease. If storage access is missing, getLatestRelease sets
 * getReadWritePermission and stops; the grant callback in requestPermission sees the flag and runs
 * the check again. A newer version (isNewVersion) opens the update dialog, whose confirm button
 * calls downloadApk. The finished file is installed only if isSignedAsThisApp matches it against
 * the running app. isExitApp holds the back-key double-press state across calls to onKeyDown.
 */
package com.example.smartlaw;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartlaw.bean.APPUpdateBean;
import com.example.smartlaw.http.subscriber.ProgressSubscriber;
import com.example.smartlaw.utils.FileUtils;
import com.example.smartlaw.utils.StringUtil;
import com.example.smartlaw.view.dialog.BaseSuperDialog;
import com.example.smartlaw.view.dialog.SuperDialog;
import com.example.smartlaw.view.dialog.ViewConvertListener;
import com.example.smartlaw.view.dialog.ViewHolder;
import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.rxjava.rxlife.RxLife;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public class HomeActivity extends AppCompatActivity {
    private WebView mWebView;
    private boolean isExitApp = false;
    /**
     * Created lazily by the first downloadApk call, so it stays null until a download starts; the
     * dialog's cancel button checks for null before pausing.
     */
    private FileDownloader mFileDownloader;
    private static final int REQ_PERMISSION_CODE = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initView();
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Settings are applied before loadUrl so the first page already loads with JavaScript on
        // and caching turned off.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true); //是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true); // 使用宽视口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);

        // Returning false from shouldOverrideUrlLoading lets the WebView load the URL itself; only
        // the payment schemes below are handed to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                //处理微信和支付宝的支付请求
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                    // An external app is opened by URI scheme; if none can handle it,
                    // startActivity throws and the user sees a prompt to install the client, and
                    // false is returned.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, "未检测到客户端，请安装后重试!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });

        mWebView.loadUrl("http://www.lawsite.example/wap/");

        // initPermission and getLatestRelease each check storage access, so with permission
        // missing both may start a request; only the one from getLatestRelease sets the flag that
        // re-runs the version check when access is granted.
        initPermission();

        getLatestRelease();
    }

    /**
     * 发送请求获取版本信息
     */
    private void getLatestRelease() {
        if (!AndPermission.hasPermissions(this,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Read by the onGranted callback so the version check runs once more after access is
            // granted, then cleared there.
            getReadWritePermission = true;
            requestPermission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }
        RxHttp.postJson("http://www.lawsite.example/api/app/")
                .asClass(APPUpdateBean.class).to(RxLife.toMain(this))
                .subscribe(new ProgressSubscriber<APPUpdateBean>(this, "版本检查中...", true) {
                    @Override
                    public void onNext(APPUpdateBean data) {
                        // A code of "0" counts as success; any other code is ignored without a
                        // message.
                        if (TextUtils.equals(data.getCode(), "0")) {
                            try {
                                // The server version is compared with the installed versionName; a
                                // lookup failure or a null data block is caught and shown as a
                                // toast.
                                if (isNewVersion(data.getData().getVersion(),
                                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
                                    showUpdateDialog(data.getData());
                                }
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
    }

    /**
     * 显示版本更新弹窗
     *
     * @param data 版本信息
     */
    private void showUpdateDialog(APPUpdateBean.Data data) {
        SuperDialog.init()
                .setLayoutId(R.layout.dialog_version_update_layout)// 设置自定义布局
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(final ViewHolder holder, final BaseSuperDialog dialog) {
                        // data is the dialog's argument and stays fixed while the dialog is open,
                        // so the click listeners below read the same version and download URL.
                        holder.setText(R.id.tv_version_title, "发现新版本V" + data.getVersion());
                        holder.setText(R.id.tv_version_detail, data.getUpdateLog());
                        // 初始化进度条
                        final ProgressBar pbVersionUpdate = holder.getView(R.id.pb_version_update);
                        final TextView tvApkSize = holder.getView(R.id.tv_apk_size);
                        holder.getView(R.id.tv_version_cancel).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_version_ensure, "确定");
                        holder.setOnClickListener(R.id.tv_version_ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm shows the progress row and hides itself, so a second tap
                                // cannot start another download while this one runs.
                                holder.getView(R.id.ll_pb).setVisibility(View.VISIBLE);
                                holder.getView(R.id.tv_version_ensure).setVisibility(View.GONE);
                                // 下载apk
                                downloadApk(data.getDownloadUrl(), dialog, pbVersionUpdate, tvApkSize);
                            }
                        });
                        holder.setOnClickListener(R.id.tv_version_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // pauseAll stops every task of the shared FileDownloader instance,
                                // not only the one started from this dialog.
                                if (mFileDownloader != null) {
                                    mFileDownloader.pauseAll();
                                }
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setDimAmount(0.3f)
                .show(getSupportFragmentManager())
                .setCancelable(false);
    }

    /**
     * 下载apk
     *
     * @param downloadUrl apk下载地址
     * @param dialog      dialog
     * @param progressBar 进度条
     * @param tvApkSize   下载进度
     */
    private void downloadApk(String downloadUrl, final BaseSuperDialog dialog, final ProgressBar progressBar, final TextView tvApkSize) {
        if (mFileDownloader == null)
            mFileDownloader = FileDownloader.getImpl();
        // Passing true to setPath treats the cache directory as a folder, so FileDownloader picks
        // the file name inside it.
        mFileDownloader.create(downloadUrl)
                .setPath(this.getCacheDir().getPath(), true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Bytes are turned into a percent in float math, for example 512 of 2048
                        // bytes gives 0.25 * 100 = 25.
                        progressBar.setProgress((int) (1.0f * soFarBytes / totalBytes * 100));
                        if (tvApkSize != null) {
                            String apkSize = String.format("%s/%s", StringUtil.getPrintSize(soFarBytes),
                                    StringUtil.getPrintSize(totalBytes));
                            tvApkSize.setText(apkSize);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        String apkPath = task.getTargetFilePath();
                        // The downloaded package is installed only after its package name and
                        // signatures match this app; otherwise the file is removed and the user is
                        // told the download failed.
                        if (isSignedAsThisApp(apkPath)) {
                            FileUtils.installAPK(apkPath, HomeActivity.this);
                        } else {
                            new File(apkPath).delete();
                            ToastUtils.show("下载出错，请稍后再试");
                        }
                        progressBar.setVisibility(View.GONE);
                        // The dialog is closed on success and on error, so both outcomes end the
                        // update flow.
                        dialog.dismiss();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.show("下载出错，请稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * 检查下载的apk与当前应用包名及签名是否一致
     *
     * @param apkPath apk路径
     * @return 是否一致
     */
    private boolean isSignedAsThisApp(String apkPath) {
        // Any failure, such as an unreadable archive, makes the check return false, so the APK is
        // deleted and not installed.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The archive must carry at least one signature and the same package name as this app;
            // the installed app needs a non-null signature array.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Signatures are compared as sets, so order is ignored and each certificate must
            // appear on both sides.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 比较版本号是否新大于旧
     *
     * @param newVersion 新版本
     * @param oldVersion 旧版本
     * @return 新版本是否大于旧版本
     */
    public boolean isNewVersion(String newVersion, String oldVersion) {
        // The versions may have a leading v or V. The dot-separated parts are compared one pair at
        // a time.
        if (newVersion == null || oldVersion == null)
            throw new RuntimeException("版本号不能为空");
        // 去掉字母V
        newVersion = newVersion.replace("v", "").replace("V", "");
        oldVersion = oldVersion.replace("v", "").replace("V", "");
        String[] array1 = newVersion.split("\\.");
        String[] array2 = oldVersion.split("\\.");
        int idx1 = 0;
        int minLength = Math.min(array1.length, array2.length);
        int diff = 0;
        // Each pair is compared by length first and then by text, so digit strings of different
        // lengths sort by size. For example, "1.10.0" against "1.9.3": the first parts match, then
        // "10" is longer than "9", diff = 1, and the result is true.
        while (idx1 < minLength
                && (diff = array1[idx1].length() - array2[idx1].length()) == 0
                && (diff = array1[idx1].compareTo(array2[idx1])) == 0) {
            ++idx1;
        }
        // If all shared parts are equal, the version with more parts is newer. For example, "1.2"
        // against "1.2.0" gives 2 - 3 = -1, so the result is false.
        diff = diff != 0 ? diff : array1.length - array2.length;

        return diff > 0;
    }

    /**
     * 权限申请
     */
    private void initPermission() {
        // If access is already granted, nothing happens; otherwise a request starts, and a denial
        // that is not permanent leads back here to ask again.
        if (!AndPermission.hasPermissions(this,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // 申请权限
            requestPermission("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private boolean getReadWritePermission = false;

    /**
     * 动态申请权限
     *
     * @param permissions 申请的权限
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(HomeActivity.this)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        if (permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                                && permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                                && getReadWritePermission) {
                            // 获取到存储权限后检查版本
                            getLatestRelease();
                            getReadWritePermission = false;
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 未被永久拒绝时再次申请读写权限
                        if (!AndPermission.hasAlwaysDeniedPermission(HomeActivity.this, permissions)) {
                            initPermission();
                        }
                    }
                })
                .start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history, and only on its first page does the exit logic
            // run.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                if (isExitApp) {
                    finish();
                    return true;
                } else {
                    // The first press arms the exit and shows a hint; a second press within 2000
                    // ms finishes the activity, and after that the Handler disarms it.
                    isExitApp = true;
                    Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isExitApp = false;
                        }
                    }, 2000);
                    return true;
                }
            }
        }
        // Keys other than back are not consumed here and go on to other handlers.
        return false;
    }
}
