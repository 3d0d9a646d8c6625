/*
 * Lazily created, process-wide holder of four QuestQueues that are already running: one worker
 * each for DB, socket and log work, and four workers for the load queue. shareInstance first
 * checks without a lock, then createInstance re-checks under the class lock, so only one instance
 * is ever built; the volatile field makes it visible to other threads. stop quits only the workers
 * of the DB queue.
 */
package tw.ralsaren.qrpass.db.dbquest_core;

public class QuestHelper {
    /* 負責DB存取的線程池(IO) */
    static volatile QuestHelper instance;
    private QuestQueue dbqueue;
    private QuestQueue dbloadqueue;
    private QuestQueue dbqueuefromsocket;
    private QuestQueue logqueue;
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new QuestHelper();
        }
    }
    public static QuestHelper shareInstance() {
        if (instance == null)
            createInstance();
        return instance;

    }
    private QuestHelper() {
        dbqueue = QuestPool.newMessageQueue(1);
        dbloadqueue = QuestPool.newMessageQueue(4);
        dbqueuefromsocket = QuestPool.newMessageQueue(1);
        logqueue = QuestPool.newMessageQueue(1);

    }
    public QuestQueue getDbQueue(){
        return dbqueue;
    }
    public QuestQueue getDbLoadQueue(){
        return dbloadqueue;
    }
    public QuestQueue getDbSocketQueue(){
        return dbqueuefromsocket;
    }
    public QuestQueue getLogQueue(){
        return logqueue;
    }
    public void stop(){
        if(dbqueue!=null){
            dbqueue.stop();
        }
    }
}
