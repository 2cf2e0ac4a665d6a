// Stand-in for the host platform's TX: opens transactions on the in-memory store.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
