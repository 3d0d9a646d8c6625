/*
 * Base for one unit of background work. A subclass supplies excuteMessage, which runs on a
 * QuestQueue worker, and getThis; the optional callback receives the response through
 * excuteMessageFinish on the delivery thread. QuestQueue.add fills in queue, mSequence and
 * requestId. Those values, together with getPriority (NORMAL unless overridden), decide where the
 * request waits.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

public abstract class QuestRequest<T> implements Comparable<QuestRequest<T>> {
    private QuestCallback<T> callback;
    public QuestQueue queue;
    public Integer mSequence;
    private String requestId = "";
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
    public void setCallback(QuestCallback<T> callback){
        this.callback = callback;
    }
    abstract public QuestRequest<T> getThis();
    abstract public QuestResponse<T> excuteMessage();

    public void excuteMessageFinish(QuestResponse<T> result) {
        if (callback != null) {

            callback.onGetResult(result);
        }
    }
    public final QuestRequest<?> setSequence(int sequence) {
        mSequence = sequence;
        return getThis();
    }

    public void setRequestQueue(QuestQueue queue) {
        this.queue = queue;
    }
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public synchronized void setRequestId(String uuid){
        this.requestId = uuid;
    }
    public String getRequestId(){
        return requestId;
    }
    @Override
    public int compareTo(QuestRequest<T> o) {
        Priority left = this.getPriority();
        Priority right = o.getPriority();

        return left == right ?
                this.mSequence - o.mSequence :
                right.ordinal() - left.ordinal();
    }

}
