/*
 * Wraps a named MIDP record store so that each call opens it (creating it if absent), does one
 * operation and closes it again. Failures are printed and swallowed, so a failed write does
 * nothing and getRecordCount returns -1.
 */
package multiapp;

import javax.microedition.rms.RecordStore;

/**
 * High-level wrapper around a MIDP RecordStore.  Handles open/close
 * boilerplate and exposes convenience append/replace/count methods.
 */
public final class RecordStoreAccess {

    private String    recordName;
    private RecordStore recordStore;

    public RecordStoreAccess(String store) {
        this.recordName = store;
    }

    /**
     * On failure recordStore keeps its old value, either null or an already closed store, so the
     * following operation throws and lands in that operation's own catch.
     */
    private void openStore() {
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    private void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    public final void appendRecord(String record) {
        openStore();
        // getBytes uses the platform default encoding.
        byte[] data = record.getBytes();
        try {
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
            System.err.println(e);
        } finally {
            closeStore();
        }
    }

    /**
     * MIDP record IDs start at 1, so index 1 is the first record ever added to the store.
     */
    public final void replaceRecord(int index, String record) {
        openStore();
        byte[] data = record.getBytes();
        try {
            recordStore.setRecord(index, data, 0, data.length);
        } catch (Exception e) {
            System.err.println(e);
        } finally {
            closeStore();
        }
    }

    public final int getRecordCount() {
        openStore();
        // Stays -1 when the store could not be opened or queried.
        int n = -1;
        try {
            n = recordStore.getNumRecords();
        } catch (Exception e) {
            System.err.println(e);
        } finally {
            closeStore();
        }
        return n;
    }
}
