/*
 * Single-flag holder telling whether an event is open; it reads false until set.
 */
package tw.ralsaren.qrpass.object;

public class CheckEventOpen {
    public boolean IsOpen = false;
}
