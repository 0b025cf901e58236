/*
 * Runtime-visible field marker; ObjectWrapper.marshal skips any declared field that carries it.
 */
package org.tornevo.comwrapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
public @interface NoCom {

}
