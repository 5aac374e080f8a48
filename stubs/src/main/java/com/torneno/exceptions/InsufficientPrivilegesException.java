// Stand-in for the host platform's InsufficientPrivilegesException.
package com.torneno.exceptions;

public class InsufficientPrivilegesException extends Exception {
    public InsufficientPrivilegesException(String message) {
        super(message);
    }
}
