// Stand-in for the billing service's consume parameters: the purchase token to consume.
package k1;

public class e_2 {
    private final String token;

    private e_2(String token) {
        this.token = token;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String token;

        public a_2 b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        public e_2 a() {
            return new e_2(token);
        }
    }

    public String token() {
        return token;
    }
}
