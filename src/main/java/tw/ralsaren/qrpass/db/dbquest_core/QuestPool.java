/*
 * Builds a QuestQueue and starts its workers before returning it, so requests added to it run at
 * once.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

public class QuestPool {
    public static QuestQueue newMessageQueue(){
        QuestQueue queue = new QuestQueue();
        queue.start();
        return queue;
    }
    public static QuestQueue newMessageQueue(int threadCount){
        QuestQueue queue = new QuestQueue(threadCount);
        queue.start();
        return queue;
    }
}
