package tw.ralsaren.qrpass.db.dbobject.logtype;

/**
 * 網紅固定IP取消報到
 */
public class SocketUnRegister extends BaseLogType {
}
