// Stand-in for the host platform's marker of interfaces whose methods carry role checks; the stand-ins do not enforce them.
package com.torneno.security.authz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthzTargetInterface {
}
