// Stand-in for RxHttp's IAwait (RxHttp is served by no registry here): a value that can be awaited.
package rxhttp

interface IAwait<T> {
    suspend fun await(): T
}
