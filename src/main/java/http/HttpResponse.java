package http;

/**
 * The outcome of one request: the HTTP status code (-1 for a transport error, -4 for a timeout),
 * the body when the server sent one, and a description of the error for failures.
 */
public final class HttpResponse {

    private final int code;
    private final HttpBody body;
    private final String errorDetail;

    public HttpResponse(int code, HttpBody body, String errorDetail) {
        this.code = code;
        this.body = body;
        this.errorDetail = errorDetail;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null when the reply carried no body.
     */
    public HttpBody getBody() {
        return body;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    /**
     * A one-line description for logs, such as "code:500,http code 500". Accepts null.
     */
    public static String getErrorMessage(HttpResponse response) {
        if (response == null) {
            return "response is null";
        }
        return "code:" + response.getCode() + "," + response.getErrorDetail();
    }
}
