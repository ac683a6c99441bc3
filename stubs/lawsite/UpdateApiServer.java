// Stand-in for the law site's update API, a server that can't be had here (JDK only).
// It answers the app's POST to /api/app/ with {"code":"0","data":{version, updateLog, downloadUrl}} built
// from a release folder (one *.apk file, a file "version" and a file "update-log"), and serves that APK
// at the downloadUrl it gives out. The app reaches it through the JVM's proxy settings
// (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
// Run: java stubs/lawsite/UpdateApiServer.java PORT RELEASE_FOLDER
package lawsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateApiServer {

    public static HttpServer start(int port, File release) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/app/", exchange -> {
            String json = "{\"code\":\"0\",\"data\":{\"version\":\"" + escape(read(release, "version").trim())
                    + "\",\"updateLog\":\"" + escape(read(release, "update-log").trim())
                    + "\",\"downloadUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/download/" + apk(release).getName() + "\"}}";
            send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/download/", exchange -> send(exchange, "application/vnd.android.package-archive",
                Files.readAllBytes(apk(release).toPath())));
        server.start();
        return server;
    }

    private static String read(File release, String name) throws IOException {
        return new String(Files.readAllBytes(new File(release, name).toPath()), StandardCharsets.UTF_8);
    }

    private static File apk(File release) {
        return release.listFiles((dir, name) -> name.endsWith(".apk"))[0];
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update API stand-in on 127.0.0.1:" + args[0] + ", release " + args[1]);
    }
}
