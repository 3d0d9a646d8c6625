/*
 * Pairs a priority-ordered blocking queue with a fixed number of worker threads that take requests
 * from it, plus a QuestExcutor bound to the main looper that delivers results. add stamps each
 * request with this queue, a rising sequence number and, once it is enqueued, a random id. Workers
 * then run excuteMessage off the main thread and hand each result to excutor. Nothing is processed
 * until start has run.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class QuestQueue {
    ArrayList<QuestThread> threadpools;
    public PriorityBlockingQueue<QuestRequest<?>> messageQueue;
    private AtomicInteger mSequenceGenerator;
    public QuestExcutor excutor;
    int threadSize = 1;
    public QuestQueue(){
        this(1);
    }
    public QuestQueue(int threadCount){
        threadSize = threadCount;
        threadpools = new ArrayList<>();
        mSequenceGenerator = new AtomicInteger();
        messageQueue = new PriorityBlockingQueue<>();
        excutor = new QuestExcutor(new Handler(Looper.getMainLooper()));
    }

    /**
     * Quits the workers already in threadpools, then starts threadSize new ones that share
     * messageQueue and excutor; with a count of 4, four threads compete for requests.
     */
    public void start(){
        stop();

        for (int i = 0; i < threadSize; i++) {
            QuestThread networkDispatcher = new QuestThread(messageQueue,excutor);
            networkDispatcher.start();
            threadpools.add(networkDispatcher);
        }
    }
    public void stop(){
        int size = threadpools.size();
        for (int i = 0; i < size; i++) {
            QuestThread item = threadpools.get(i);
            if(item!=null){
                item.quit();
            }
        }
    }

    public int getSequenceNumber() {
        // incrementAndGet makes the first sequence 1, then 2, 3 and so on; compareTo uses it to
        // keep requests of equal priority first in, first out.
        return mSequenceGenerator.incrementAndGet();
    }

    public <T> QuestRequest<T> add(QuestRequest<T> request) {
        request.setRequestQueue(this);
        request.setSequence(getSequenceNumber());
        boolean isSuccess = false;
        if(messageQueue!=null){
            // PriorityBlockingQueue is unbounded, so this does not block; the request id is set
            // only when add reports success, and otherwise stays the empty string.
            isSuccess = messageQueue.add(request);
            if(isSuccess){
                request.setRequestId(UUID.randomUUID().toString());
            }
        }
        return request;
    }


    public <T> QuestRequest<T> remove(QuestRequest<T> request) {

        if (messageQueue != null) {
            // Matches by equals and affects only requests still waiting; a request a worker has
            // already taken keeps running.
            messageQueue.remove(request);
        }

        return request;
    }

    public void clearAll(){
        messageQueue.clear();
    }
}
