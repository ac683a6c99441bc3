// Stand-in for RxHttp's Method (RxHttp is served by no registry here): the HTTP methods the app uses.
package rxhttp.wrapper.param;

public enum Method {
    POST
}
