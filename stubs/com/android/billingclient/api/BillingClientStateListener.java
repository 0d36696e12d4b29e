// Stand-in for the billing service's connection listener: setup finished (a) and disconnected (b).
package k1;

public interface d_2 {
    void a(com.android.billingclient.api.d_2 billingResult);

    void b();
}
