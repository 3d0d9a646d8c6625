package tw.ralsaren.qrpass.db.dbquest_core;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * A worker that takes requests from the shared queue, runs them on this thread and passes any
 * non-null response to the executor.
 */
public class QuestThread extends Thread{
    private final BlockingQueue<QuestRequest<?>> queue;
    private final QuestExcutor excutor;
    private volatile boolean mQuit = false;
    public QuestThread(BlockingQueue<QuestRequest<?>> queue, QuestExcutor excutor) {
        this.queue = queue;
        this.excutor = excutor;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                QuestRequest<?> poll = queue.take();
                if (poll != null) {
                    // An exception from excuteMessage reaches the callback as the response's error,
                    // and the worker moves on to the next one.
                    try {
                        QuestResponse response = poll.excuteMessage();
                        if(response != null) {
                            excutor.postResponse(poll, response);
                        }
                    } catch (Exception e) {
                        QuestResponse response = new QuestResponse();
                        response.isSuccess = false;
                        response.error = e;
                        excutor.postResponse(poll, response);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop waits again. The thread exits
                // only once quit has been called.
                if (mQuit) {
                    return;
                }
            } catch (Exception ex) {

            }
        }
    }
}
