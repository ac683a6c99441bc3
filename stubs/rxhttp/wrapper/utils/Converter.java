// Stand-in for RxHttp's Converter (RxHttp is served by no registry here): a successful answer's JSON
// body as the given type; any other status fails with HttpStatusCodeException.
package rxhttp.wrapper.utils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import rxhttp.wrapper.exception.HttpStatusCodeException;

public class Converter {
    public static <T> T convert(Response response, Type type) throws IOException {
        try {
            if (!response.isSuccessful()) throw new HttpStatusCodeException(response);
            return GsonUtil.fromJson(response.body().string(), type);
        } finally {
            response.close();
        }
    }
}
