package common;

/**
 * How a classroom call ended: its result, or the message telling why not.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}
