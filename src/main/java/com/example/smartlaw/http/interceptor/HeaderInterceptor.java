/*
 * OkHttp interceptor that stamps each outgoing request with the stored access token, a JSON
 * content type, the app version and the device brand and model, then passes it down the chain.
 */
package com.example.smartlaw.http.interceptor;

import android.os.Build;

import com.example.smartlaw.MyApplication;
import com.example.smartlaw.http.RxHttpHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private  String versionName;
    private  String phoneBrand ;
    private  String phoneModel ;
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // Read again on every request. If the package lookup throws, brand and model are
            // skipped too, so all three fields keep values from an earlier request, or stay null
            // before the first success.
            versionName = MyApplication.instance.getPackageManager().getPackageInfo(MyApplication.instance.getPackageName(), 0).versionName;
            phoneBrand = Build.BRAND;
            phoneModel = Build.MODEL;
        }catch (Exception e){
            e.printStackTrace();
        }
        // header() replaces any existing value of the same name rather than adding a second one.
        // Authorization is the empty string when no token is stored.
        request = request.newBuilder()
                .header("Authorization", RxHttpHelper. getAuthorization())
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("App-Version", versionName)
                .header("Device-Mode", phoneModel)
                .header("Device-Brand", phoneBrand)
                .header("Device-os", "Android")
                .build();
        return  chain.proceed(request);
    }
}
