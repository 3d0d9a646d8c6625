/*
 * Callback that receives a finished request's QuestResponse on the delivery thread.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

public interface QuestCallback<T> {
    void onGetResult(QuestResponse<T> response);
}
