// Stand-in for RxHttp's JsonParam (RxHttp is served by no registry here): a request whose params
// are sent as a JSON object.
package rxhttp.wrapper.param;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.wrapper.utils.GsonUtil;

public class JsonParam {
    private final String url;
    private final Method method;
    private Map<String, Object> params;

    public JsonParam(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public JsonParam addAll(Map<String, ?> map) {
        if (params == null) params = new LinkedHashMap<>();
        params.putAll(map);
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public RequestBody getRequestBody() {
        String json = params == null ? "{}" : GsonUtil.toJson(params);
        return RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
    }

    public Request buildRequest() {
        return new Request.Builder().url(url).method(method.name(), getRequestBody()).build();
    }
}
