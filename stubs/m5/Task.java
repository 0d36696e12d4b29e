// Stand-in for the in-app review service's task: an already finished result or error, handed to each listener at once.
package m5;

public final class Task<T> {
    public interface Listener<T> {
        void a(Task<T> task);
    }

    private final T result;
    private final Exception error;

    Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<T> c(Listener<T> listener) {
        listener.a(this);
        return this;
    }

    public boolean p() {
        return error == null;
    }

    public T l() {
        return result;
    }

    public Exception k() {
        return error;
    }
}
