// Stand-in for the billing service's acknowledge listener.
package k1;

import com.android.billingclient.api.d_2;

public interface b_2 {
    void a(d_2 billingResult);
}
