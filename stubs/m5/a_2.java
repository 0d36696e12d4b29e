// Stand-in for the in-app review service's error: an exception carrying the service's error code.
package m5;

public class a_2 extends Exception {
    private final int code;

    public a_2(int code) {
        super("review error " + code);
        this.code = code;
    }

    public int c() {
        return code;
    }
}
