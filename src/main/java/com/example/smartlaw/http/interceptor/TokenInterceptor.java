/*
 * Application interceptor that watches responses for HTTP 401. The request always runs first. On a
 * 401 the OkHttp call is cancelled and the time of that 401 is recorded, but the response itself
 * is still returned to the caller.
 */
package com.example.smartlaw.http.interceptor;

import android.util.Log;

import com.example.smartlaw.http.RxHttpHelper;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rxhttp.wrapper.param.RxHttp;

public class TokenInterceptor implements Interceptor {
    /**
     * Static, so the 401 timing is shared by every TokenInterceptor instance, in milliseconds
     * since the epoch.
     */
    private static long lastTime401 = 0L;
    private static long diffTime401 = 1000L;
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);
        if (401 == response.code()) {//401 时取消本次调用
            chain.call().cancel();
            isFast401();
        }

        return response;
    }

    private Response handleTokenInvalid(Chain chain, Request oldRequest) throws IOException {
        HashMap map= new HashMap<String,String>();
        RequestBody requestbody = oldRequest.body();
        if(requestbody instanceof FormBody){
            FormBody formBody = (FormBody)requestbody;
            for(int i=0;i<formBody.size();i++){
                map.put(formBody.name(i),formBody.value(i)) ;
                Log.e("=====------",formBody.name(i)+"  :  "+formBody.value(i));
            }
        }
        // 尝试去刷新Token
        if(refreshToken()){
            map.put("Authorization", RxHttpHelper.getAuthorization());
            oldRequest = RxHttp.postForm(oldRequest.url().toString()).addAll(map).buildRequest();
        }
        return chain.proceed(oldRequest);
    }
    private boolean refreshToken(){
         synchronized (this){
         }
        return false;
    }
    // 距上次 401 不足 diffTime401 毫秒时返回 true
    private boolean isFast401(){
        // lastTime401 moves only when a 401 is counted as not fast. Example: with lastTime401 0, a
        // 401 at time T records T and returns false. A second 401 at T + 500 returns true and
        // leaves T in place, so a third at T + 1200 returns false again.
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastTime401 < diffTime401){
            return true;
        }
        lastTime401 = currentTime;
        return false;
    }
}
