package multiapp;

/**
 * Persists username and password from the login form into the MIDP RecordStore.
 * Credentials are stored as records 1 and 2 in a store named "Login".
 */
public final class CredentialStore {

    /**
     * Every call through this wrapper opens and closes the store, so no handle stays open between
     * saves.
     */
    private RecordStoreAccess store = new RecordStoreAccess("Login");

    /**
     * Saves the username. If no records exist yet, appends it; otherwise replaces record 1.
     */
    public final void saveUsername(String username) {
        // The username must be record 1; appending to an empty store is what gives it that ID.
        if (store.getRecordCount() == 0) {
            store.appendRecord(username);
        } else {
            store.replaceRecord(1, username);
        }
    }

    /**
     * Saves the password. If only 1 record exists, appends it; otherwise replaces record 2.
     */
    public final void savePassword(String password) {
        // The password lands at record 2 only if the username was already appended as record 1, so
        // call saveUsername first.
        if (store.getRecordCount() == 1) {
            store.appendRecord(password);
        } else {
            store.replaceRecord(2, password);
        }
    }
}
