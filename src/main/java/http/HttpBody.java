package http;

/**
 * The text of a response body, decoded as UTF-8.
 */
public final class HttpBody {

    private final String content;

    public HttpBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
