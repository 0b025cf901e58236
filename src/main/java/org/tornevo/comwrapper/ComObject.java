/*
 * Runtime-visible class marker; ObjectWrapper.marshal fills fields only on instances whose class
 * carries it.
 */
package org.tornevo.comwrapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.TYPE )
@Retention( RetentionPolicy.RUNTIME )
public @interface ComObject {

}
