// Stand-in for the in-app review service's error: an exception carrying the service's error code.
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    private final int code;

    public ReviewException(int code) {
        super("review error " + code);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
