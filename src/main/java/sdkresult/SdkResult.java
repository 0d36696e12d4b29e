/*
 * Pairs a result value with a status code.
 */
package sdkresult;

/**
 * The outcome of an SDK call: a value (such as a token) and a code, 0 on success.
 */
public class SdkResult {
    /**
     * Public and mutable, unlike value, which is fixed at construction.
     */
    public int code;
    private final Object value;

    public SdkResult(Object value, int code) {
        this.value = value;
        this.code = code;
    }

    public Object getValue() {
        return value;
    }
}
