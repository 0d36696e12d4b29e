/*
 * Holds the payment failure codes. They sit in a 14xx range that listeners receive alongside
 * billing response codes.
 */
package errors;

/**
 * Failure codes of the payments flow, apart from the billing response codes passed on unchanged.
 * 1403 (a failed initiate request) is written in InitiateCallback.
 */
public final class PaymentError {
    public static final int PURCHASE_FAILED = 1400;
    public static final int CUSTOMER_MISMATCH = 1401;
    public static final int NETWORK_ERROR = 1402;
    public static final int UNEXPECTED_STATUS = 1404;
    public static final int PRODUCT_NOT_FOUND = 1405;

    private PaymentError() {}
}
