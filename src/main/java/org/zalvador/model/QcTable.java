package org.zalvador.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a model class to a QC table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QcTable {

	/**
	 * @return the name of the QC table, for example "RELEASES"
	 */
	String name();

	/**
	 * @return the minimum QC version having the table; 0 for every version
	 */
	float minQCVersion() default 0;
}
