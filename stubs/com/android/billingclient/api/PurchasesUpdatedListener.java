// Stand-in for the billing service's purchase updates listener: a purchase flow's result.
package k1;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface i_2 {
    void a(d_2 billingResult, List<Purchase> purchases);
}
