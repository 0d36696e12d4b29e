// Stand-in for the in-app review service's review info: the app a review was granted for.
package m5;

public final class b_2 {
    final String packageName;

    b_2(String packageName) {
        this.packageName = packageName;
    }
}
