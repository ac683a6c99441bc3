// Stand-in for RxHttp's CacheMode (RxHttp is served by no registry here): the cache modes the app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Network first; when the network fails, a stored answer younger than the cache's valid time. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
