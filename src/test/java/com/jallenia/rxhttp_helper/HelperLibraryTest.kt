/*
 * Robolectric tests that feed hand-built OkHttp responses straight to the helper library's
 * parsers, decrypt the body of an encrypted JSON param, await a sorted list, and check the text
 * and code that errorMsg and errorCode give for each kind of failure. No request goes over the
 * network. response() builds each answer, and parseError() catches the ParseException a failing
 * parse throws. The no-network message depends on Robolectric's shadow ConnectivityManager,
 * reached through RxHttpManager.mContext. The toast test reads the toast back through ShadowToast.
 */
package com.jallenia.rxhttp_helper

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonSyntaxException
import com.jallenia.rxhttp_helper.await.AwaitSorted
import com.jallenia.rxhttp_helper.kt.errorCode
import com.jallenia.rxhttp_helper.kt.errorMsg
import com.jallenia.rxhttp_helper.kt.show
import com.jallenia.rxhttp_helper.param.PostEncryptJsonParam
import com.jallenia.rxhttp_helper.parser.ResponseParser
import com.jallenia.rxhttp_helper.parser.RowsPageResponseParser
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rxhttp.IAwait
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/** The helper library's parsers, encrypted body, sorted await and error messages. */
@RunWith(RobolectricTestRunner::class)
class HelperLibraryTest {
    /**
     * The status message is fixed at "status". Only the body and the code (200 by default) change
     * from test to test.
     */
    private fun response(json: String, code: Int = 200): Response = Response.Builder()
        .request(Request.Builder().url("http://127.0.0.1/").build())
        .protocol(Protocol.HTTP_1_1).code(code).message("status").body(json.toResponseBody()).build()

    /**
     * Returns the ParseException that parse throws. Any other exception propagates and fails the
     * test.
     */
    private fun parseError(parse: () -> Any?): ParseException {
        try {
            parse()
        } catch (e: ParseException) {
            return e
        }
        // Reached only when parse returned without throwing.
        throw AssertionError("no ParseException")
    }

    @Test
    fun responseParserGivesDataOnCode1000() {
        // The anonymous subclass keeps List<Int> as a real type argument, so a parser built
        // without a type object can read it. In these tests "1000" is the success code.
        val parser = object : ResponseParser<List<Int>>() {}
        assertEquals(listOf(1, 2), parser.onParse(response("""{"code":"1000","msg":"ok","data":[1,2]}""")))
        assertEquals("x", ResponseParser<String>(String::class.java).onParse(response("""{"code":"1000","data":"x"}""")))
    }

    @Test
    fun responseParserGivesMsgForAStringWithoutDataAndFailsOtherwise() {
        val parser = ResponseParser<String>(String::class.java)
        // A String parser whose success answer has no data gives back msg.
        assertEquals("saved", parser.onParse(response("""{"code":"1000","msg":"saved"}""")))
        // A code other than "1000" fails even when data is present. errorCode carries the code
        // string and message carries msg.
        val error = parseError { parser.onParse(response("""{"code":"2001","msg":"expired","data":"x"}""")) }
        assertEquals("2001", error.errorCode)
        assertEquals("expired", error.message)
        // For a type other than String, a success code with no data still fails.
        parseError { ResponseParser<Int>(Int::class.javaObjectType).onParse(response("""{"code":"1000"}""")) }
    }

    @Test
    fun rowsPageParserGivesThePage() {
        // rows, pageNum and total sit at the top level of the JSON, beside code, not under a data
        // key.
        val page = object : RowsPageResponseParser<String>() {}
            .onParse(response("""{"code":"1000","msg":"ok","rows":[],"pageNum":2,"total":30}"""))
        assertEquals(2, page.pageNum)
        assertEquals(30, page.total)
        assertEquals(emptyList<String>(), page.rows)
        val parser = RowsPageResponseParser<String>(String::class.java)
        // A failing code wins even when rows are present.
        assertEquals("500", parseError { parser.onParse(response("""{"code":"500","rows":["a"]}""")) }.errorCode)
        // A success code with no rows also fails, and its errorCode stays "1000".
        assertEquals("1000", parseError { parser.onParse(response("""{"code":"1000","msg":"none"}""")) }.errorCode)
    }

    /**
     * The body is a 16-byte IV followed by AES-CBC ciphertext. The key is the 32-byte SHA-256
     * digest of "RxHttp", so AES-256. For example, {"page":1} is 10 bytes, PKCS5 pads it to one
     * 16-byte block, and the body is 32 bytes.
     */
    private fun decrypt(param: PostEncryptJsonParam): String {
        val body = param.getRequestBody()
        assertEquals("application/json; charset=utf-8", body.contentType().toString())
        val bytes = Buffer().also { body.writeTo(it) }.readByteArray()
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("RxHttp".toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes.copyOf(16)))
        return String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)))
    }

    @Test
    fun encryptedBodyDecryptsToTheParamsJson() {
        assertEquals("""{"page":1}""", decrypt(PostEncryptJsonParam("http://127.0.0.1/").addAll(mapOf("page" to 1)) as PostEncryptJsonParam))
        // With no params the plaintext is empty. PKCS5 still adds a full block of padding, so the
        // body is 32 bytes.
        assertEquals("", decrypt(PostEncryptJsonParam("http://127.0.0.1/")))
    }

    @Test
    fun awaitSortedSortsTheAwaitedListInPlace() {
        val list = mutableListOf(3, 1, 2)
        val sorted = runBlocking {
            AwaitSorted(object : IAwait<MutableList<Int>> {
                override suspend fun await() = list
            }, Comparator<Int> { a, b -> a - b }).await()
        }
        // assertSame shows the list is sorted where it stands, not copied.
        assertSame(list, sorted)
        assertEquals(listOf(1, 2, 3), sorted)
    }

    @Test
    fun unknownHostTellsNoNetworkFromAnUnreachableHost() {
        // Robolectric starts with an active network, so here an UnknownHostException reads as an
        // unreachable host.
        assertEquals("网络连接不可用，请稍后重试！", UnknownHostException().errorMsg)
        val connectivity = RxHttpManager.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the same exception gives the no-network text. errorMsg checks
        // connectivity each time it is read.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("当前无网络，请检查你的网络设置", UnknownHostException().errorMsg)
    }

    @Test
    fun eachFailureHasItsMessageAndCode() {
        assertEquals("连接超时,请稍后再试", SocketTimeoutException().errorMsg)
        assertEquals("网络不给力，请稍候重试！", ConnectException().errorMsg)
        val status = HttpStatusCodeException(response("", 404))
        assertEquals("Http状态码异常", status.errorMsg)
        // The stub keeps the status as the string "404", and errorCode turns it into the Int 404.
        assertEquals(404, status.errorCode)
        assertEquals("数据解析失败,请检查数据是否正确", JsonSyntaxException("bad").errorMsg)
        // A ParseException's message comes first. With a null message, errorMsg falls back to the
        // code.
        assertEquals("expired", ParseException("2001", "expired", null).errorMsg)
        assertEquals("2001", ParseException("2001", null, null).errorMsg)
        // The cast to Throwable is needed because ParseException's own getErrorCode, a String
        // member, would otherwise shadow the extension. A numeric code like "2001" gives 2001, and
        // "E1" gives -1.
        assertEquals(2001, (ParseException("2001", null, null) as Throwable).errorCode)
        assertEquals(-1, (ParseException("E1", null, null) as Throwable).errorCode)
        // Other exceptions give their message, or the class name when there is none, and code -1.
        assertEquals("boom", IllegalStateException("boom").errorMsg)
        assertEquals("java.lang.IllegalStateException", IllegalStateException().errorMsg)
        assertEquals(-1, IllegalStateException().errorCode)
    }

    @Test
    fun showPutsTheMessageUpAsAToast() {
        // show() puts the exception's errorMsg up as a toast.
        ConnectException().show()
        assertEquals("网络不给力，请稍候重试！", ShadowToast.getTextOfLatestToast())
    }
}
