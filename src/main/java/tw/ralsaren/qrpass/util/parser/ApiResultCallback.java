/*
 * Receives each ApiResult that a parser delivers after parsing.
 */
package tw.ralsaren.qrpass.util.parser;

public abstract class ApiResultCallback<T> {
    public abstract void getResult(ApiResult<T> result);
}
