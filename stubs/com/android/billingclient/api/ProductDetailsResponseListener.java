// Stand-in for the billing service's product details listener.
package k1;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.h_2;

public interface g_2 {
    void a(d_2 billingResult, h_2 productDetailsResult);
}
