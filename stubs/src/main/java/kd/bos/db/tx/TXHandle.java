// Stand-in for the host platform's TXHandle: a transaction that puts the store back when marked for rollback.
package kd.bos.db.tx;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private final Object snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
