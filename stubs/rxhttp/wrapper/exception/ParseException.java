// Stand-in for RxHttp's ParseException (RxHttp is served by no registry here): an answer whose
// content says the request failed, with its code and message.
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {
    private final String errorCode;

    /**
     * The response is ignored in this stub, so null works; RxHttp's ParseException reads the
     * request from it.
     */
    public ParseException(String code, String message, Response response) {
        super(message);
        errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
