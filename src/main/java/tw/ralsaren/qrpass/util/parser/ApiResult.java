/*
 * Carries one parsed API outcome: result or error, status, message.
 */
package tw.ralsaren.qrpass.util.parser;

public class ApiResult<T> {
    public T result;
    public Exception error;
    public int statusCode;
    public String message = "";
}
