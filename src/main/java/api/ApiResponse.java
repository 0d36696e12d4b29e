/*
 * Holds one request's parsed body and its failure code. The body is fixed at construction, while
 * errorCode stays public and can be changed.
 */
package api;

/**
 * The result of a payments API request: the parsed body, and errorCode when it failed (the HTTP
 * status, or PaymentError.NETWORK_ERROR when no answer came).
 */
public class ApiResponse {
    public int errorCode;
    private final Object body;

    public ApiResponse(Object body, int errorCode) {
        this.body = body;
        this.errorCode = errorCode;
    }

    public Object getBody() {
        return body;
    }
}
