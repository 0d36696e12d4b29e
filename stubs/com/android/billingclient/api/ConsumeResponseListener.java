// Stand-in for the billing service's consume listener: the result and the consumed purchase token.
package k1;

import com.android.billingclient.api.d_2;

public interface f_2 {
    void a(d_2 billingResult, String purchaseToken);
}
