/*
 * A checked exception that tags a failure with a DatabaseBackedObjectGenerationErrorCode. Every
 * convenience constructor delegates to the three-argument one, which passes the message and cause
 * to Exception and stores the code.
 */
package com.torneno.recordevents;

public class DatabaseBackedGenerationException extends Exception {

    private final DatabaseBackedObjectGenerationErrorCode databaseBackedObjectGenerationErrorCode;

    // Constructor without message or cause
    public DatabaseBackedGenerationException(DatabaseBackedObjectGenerationErrorCode databaseBackedObjectGenerationErrorCode) {
        // Both the cause and the message are null, so getMessage returns null.
        this(databaseBackedObjectGenerationErrorCode, null, null);
    }

    // Constructor with custom message
    public DatabaseBackedGenerationException(DatabaseBackedObjectGenerationErrorCode databaseBackedObjectGenerationErrorCode, String message) {
        this(databaseBackedObjectGenerationErrorCode, null, message);
    }

    // Constructor with cause
    public DatabaseBackedGenerationException(DatabaseBackedObjectGenerationErrorCode databaseBackedObjectGenerationErrorCode, Exception cause) {
        // The cause must be non-null, because its message is read and reused as this exception's
        // message.
        this(databaseBackedObjectGenerationErrorCode, cause, cause.getMessage());
    }

    // Main constructor that all others call
    public DatabaseBackedGenerationException(DatabaseBackedObjectGenerationErrorCode databaseBackedObjectGenerationErrorCode, Exception cause, String message) {
        super(message, cause);
        this.databaseBackedObjectGenerationErrorCode = databaseBackedObjectGenerationErrorCode;
    }

    /**
     * Callers can branch on this code instead of parsing the message text.
     */
    public DatabaseBackedObjectGenerationErrorCode getErrorCode() {
        return databaseBackedObjectGenerationErrorCode;
    }
}
