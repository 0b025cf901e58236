package org.zalvador.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the identifier field of a model: its value is the key of the QC item in the factory
 * named here (a property of the connection, for example "ReleaseFactory").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QcFactoryIdentifier {

	/**
	 * @return the name of the factory holding the items of the model
	 */
	String factoryName();
}
