/*
 * Outcome of a request: a success flag that defaults to true, the result, and any error.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

public class QuestResponse<T> {
    public boolean isSuccess = true;
    public T result;
    public Exception error = null;
}
