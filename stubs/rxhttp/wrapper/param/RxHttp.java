// Stand-in for RxHttp's RxHttp (RxHttp is served by no registry here): builds a request and runs it
// through the OkHttpClient given to init, as an RxJava 3 Observable off the main thread.
package rxhttp.wrapper.param;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.utils.Converter;

public class RxHttp {
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private final JsonParam param;

    private RxHttp(JsonParam param) {
        this.param = param;
    }

    public static void init(OkHttpClient client) {
        okHttpClient = client.newBuilder().addInterceptor(RxHttpPlugins::cacheIntercept).build();
    }

    public static RxHttp postJson(String url) {
        return new RxHttp(new JsonParam(url, Method.POST));
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(new JsonParam(url, Method.POST) {
            @Override
            public RequestBody getRequestBody() {
                FormBody.Builder form = new FormBody.Builder();
                if (getParams() != null) {
                    for (Map.Entry<String, Object> entry : getParams().entrySet()) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return form.build();
            }
        });
    }

    public RxHttp addAll(Map<String, ?> map) {
        param.addAll(map);
        return this;
    }

    public Request buildRequest() {
        return param.buildRequest();
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> Converter.<T>convert(okHttpClient.newCall(buildRequest()).execute(), type))
                .subscribeOn(Schedulers.io());
    }
}
