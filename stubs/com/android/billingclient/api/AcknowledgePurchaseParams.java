// Stand-in for the billing service's acknowledge parameters: the purchase token to acknowledge.
package k1;

public class a_2 {
    private final String token;

    private a_2(String token) {
        this.token = token;
    }

    public static b_2 b() {
        return new b_2();
    }

    public static class b_2 {
        private String token;

        public b_2 b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }

    public String token() {
        return token;
    }
}
