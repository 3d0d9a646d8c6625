/*
 * Empty base type; LogFactory serializes each subclass's fields to JSON.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class BaseLogType {
}
