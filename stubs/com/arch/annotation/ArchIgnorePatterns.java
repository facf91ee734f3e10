// Stand-in for the older Arch framework's ArchIgnorePatterns (served by no registry): a marker
// that, set on an entity class, turns its checks off.
package com.arch.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ArchIgnorePatterns {
}
