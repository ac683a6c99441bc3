/*
 * Configures the app-wide RxHttp client and keeps the user's tokens. initRxHttp must run once at
 * startup, before any RxHttp request, because it installs the global OkHttpClient. The access
 * token is held both in RxHttpManager.sAccessToken and in PreferencesUtils, and getAuthorization,
 * which HeaderInterceptor calls on every request, prefers the in-memory copy.
 */
package com.example.smartlaw.http;

import android.app.Application;
import android.text.TextUtils;

import com.example.httpsender.entity.BaseUrl;
import com.example.smartlaw.http.interceptor.HeaderInterceptor;
import com.example.smartlaw.http.interceptor.TokenInterceptor;
import com.example.smartlaw.utils.Constant;
import com.example.smartlaw.utils.PreferencesUtils;
import com.jallenia.rxhttp_helper.RxHttpManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpHelper {
    /**
     * 初始化 httpsender
     * @param application
     */
    public static void initRxHttp(Application application) {
        // Order matters here. RxHttpManager.init runs before its builder is fetched. OkHttp runs
        // the interceptors in the order added, so TokenInterceptor and the logger see requests
        // that already carry headers. Next, a 10 MB cache in the external cache dir is set to read
        // the cache only when the network fails, with 60 s validity. RxHttp.init comes last, with
        // the finished client.
        BaseUrl.baseUrl = "http:" ;
        //初始化 RxHttp，传入 context
        RxHttpManager.init(application);
        //调用 RxHttpManager 获取到默认的 OkHttpBuilder 对象
        OkHttpClient.Builder builder = RxHttpHelper.getRxHttpBuilder()
                .addInterceptor(new HeaderInterceptor()) //设置 header 头拦截器
                .addInterceptor(new TokenInterceptor()) //401 时取消本次调用
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY));

        //设置缓存
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 10 * 1024 * 1024,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, 60 * 1000);
        //RxHttp 需要调用 init 方法设置全局的默认 OkHttp对象
        RxHttp.init(builder.build());
    }
    /**
     * @return 返回用户的token
     */
    public static String getAuthorization(){
        // Falls back to preferences when the in-memory token is empty, as after a process restart.
        // The result is never null: a missing token gives the empty string.
        String  accessToken = TextUtils.isEmpty(RxHttpManager.sAccessToken) ? PreferencesUtils.getValue(Constant.ACCESS_TOKEN,"") : RxHttpManager.sAccessToken ;
        return !TextUtils.isEmpty(accessToken)? accessToken : "";
    }

    /**
     * @return 返回用户的 refresh token
     */
    public static String getRefreshToken(){
       return PreferencesUtils.getValue(Constant.REFRESH_TOKEN,"");
    }

    /**
     * 设置用户的token
     * @param accessToken
     */
    public static void setAuthorization(String accessToken, String refreshToken, long date){
        // Writes memory and preferences together so both read paths agree. date is the value
        // shouldRefreshToken compares with the current time.
        RxHttpManager.sAccessToken = accessToken ;
        PreferencesUtils.setValue(Constant.ACCESS_TOKEN,accessToken);
        PreferencesUtils.setValue(Constant.REFRESH_TOKEN, refreshToken);
        PreferencesUtils.setValue(Constant.TOKEN_DATE, date);
    }

    /**
     * 设置用户的token
     * @param accessToken
     */
    public static void setAuthorization(String accessToken){
        // The refresh token and token date keep their earlier stored values.
        RxHttpManager.sAccessToken = accessToken ;
        PreferencesUtils.setValue(Constant.ACCESS_TOKEN,accessToken);
    }
    public static boolean shouldRefreshToken(){
        long currentTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        // True when the stored date is less than 86 400 000 ms (24 h) after now. A date 2 days
        // ahead gives false. A past date, or the default 0 when none was stored, gives a negative
        // difference and so true.
        if(PreferencesUtils.getValue(Constant.TOKEN_DATE, 0L) - currentTime<24*60*60*1000){
            return true;
        }
        return false;
    }

    /**
     *  @return RxHttpManager 提供的 OkHttpClient.Builder
     */
    public static OkHttpClient.Builder getRxHttpBuilder(){
        return RxHttpManager.getRxHttpBuilder();
    }
}
