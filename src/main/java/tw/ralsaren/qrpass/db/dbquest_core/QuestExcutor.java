/*
 * Moves finished results off the worker threads and onto the thread of the Handler it is given.
 * postResponse wraps the request and its response in a MessageExcutorRunnable, posts it through
 * the Handler, and there the runnable calls the request's excuteMessageFinish. QuestQueue builds
 * each one with a main-looper Handler.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

import android.os.Handler;

import java.util.concurrent.Executor;

public class QuestExcutor {
    Executor mMessageDelivary;
    public QuestExcutor(final Handler mHandler){
        mMessageDelivary = new Executor() {
            @Override
            public void execute(Runnable command) {
                mHandler.post(command);
            }
        };
    }

    public void postResponse(QuestRequest<?> request, QuestResponse message){
        mMessageDelivary.execute(new MessageExcutorRunnable(request, message));
    }

    public class MessageExcutorRunnable implements Runnable{
        QuestResponse response;
        QuestRequest request;
        public MessageExcutorRunnable(QuestRequest request, QuestResponse message){
            response = message;
            this.request = request;
        }
        @Override
        public void run() {
            // Runs on the Handler's thread, so callbacks can touch UI state without further thread
            // hops.
            request.excuteMessageFinish(response);
        }
    }
}
