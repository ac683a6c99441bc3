/*
 * Builds and starts an ACTION_VIEW intent for an APK file, typed as a package archive, so the
 * system installer opens it.
 */
package com.example.smartlaw.utils;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class FileUtils {
    /**
     * 打开系统安装器安装apk
     *
     * @param apkPath apk路径
     * @param context context
     */
    public static void installAPK(String apkPath, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndPermission.getFileUri(context, new File(apkPath)),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK lets a non-activity
        // Context such as the Application start the activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
