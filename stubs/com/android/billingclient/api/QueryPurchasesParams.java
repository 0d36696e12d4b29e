// Stand-in for the billing service's owned purchases query parameters: the product type ("inapp" or "subs").
package k1;

public class j_2 {
    private final String type;

    private j_2(String type) {
        this.type = type;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String type;

        public a_2 b(String productType) {
            type = productType;
            return this;
        }

        public j_2 a() {
            return new j_2(type);
        }
    }

    public String type() {
        return type;
    }
}
