// Stand-in for the host platform's system roles.
package com.torneno.security.authz;

public enum SystemRole {
    DESIGNER, QUICK_APP_CREATOR, APP_USER
}
