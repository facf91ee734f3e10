// Stand-in for JArch's JArchConfiguration (JArch is served by no registry): only the member this
// project reads. Set on an entity class, ignorePatternsObjetcsDataBase turns its checks off.
package br.com.jarch.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JArchConfiguration {

    boolean ignorePatternsObjetcsDataBase() default false;
}
