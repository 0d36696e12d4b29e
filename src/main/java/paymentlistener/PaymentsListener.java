/*
 * Reports how a payments client call ended.
 */
package paymentlistener;

/**
 * The result of a PaymentsClient call: onSuccess, or onFailure with a billing response code or a
 * PaymentError code.
 */
public interface PaymentsListener {
    void onFailure(int responseCode);

    void onSuccess();
}
