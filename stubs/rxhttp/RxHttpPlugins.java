// Stand-in for RxHttp's RxHttpPlugins (RxHttp is served by no registry here): the answer cache that
// RxHttp's requests go through.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {
    private static File cacheDir;
    private static long maxSize;
    private static CacheMode cacheMode;
    private static long cacheValidTime;

    public static void setCache(File directory, long maxSize, CacheMode cacheMode, long cacheValidTime) {
        RxHttpPlugins.cacheDir = directory;
        RxHttpPlugins.maxSize = maxSize;
        RxHttpPlugins.cacheMode = cacheMode;
        RxHttpPlugins.cacheValidTime = cacheValidTime;
    }

    /** Stores each successful answer; when the network fails, answers with the stored one in its valid time. */
    public static Response cacheIntercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (cacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) return chain.proceed(request);
        Buffer key = new Buffer().writeUtf8(request.method() + " " + request.url() + "\n");
        if (request.body() != null) request.body().writeTo(key);
        File file = new File(cacheDir, key.md5().hex());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > cacheValidTime) throw e;
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(Files.readAllBytes(file.toPath()), null)).build();
        }
        if (!response.isSuccessful()) return response;
        ResponseBody body = response.body();
        byte[] bytes = body.bytes();
        cacheDir.mkdirs();
        Files.write(file.toPath(), bytes);
        trim();
        return response.newBuilder().body(ResponseBody.create(bytes, body.contentType())).build();
    }

    private static void trim() {
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) size += file.length();
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
