/*
 * Base for parsers turning response text into a T; holds the callback subclasses may report
 * through.
 */
package tw.ralsaren.qrpass.util.parser;

public abstract class BasePaser<T> {

    protected ApiResultCallback<T> callback;

    public void setCallback(ApiResultCallback<T> callback) {
        this.callback = callback;
    }

    public ApiResultCallback getCallback() {
        return callback;
    }

    public abstract T parser(String response);

}
