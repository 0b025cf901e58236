package org.zalvador.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of a model to a field (column) of a QC object.<br>
 * The clients read it at runtime to load the model from the QC object and to store it back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QcField {

	/**
	 * The modes in which a field may be written: on creation of the QC object and on its update.
	 */
	public static enum ALLOWED_MODES {
		create,
		update;
	}

	/**
	 * @return the name of the QC field, for example "BG_SUMMARY"
	 */
	String name();

	/**
	 * @return whether the field is only loaded, never stored
	 */
	boolean readOnly() default false;

	/**
	 * @return whether the value is a QC object (a model loaded from it, and stored as the item of
	 *         the factory named by the model's {@link QcFactoryIdentifier}) rather than a plain value
	 */
	boolean complexType() default false;

	/**
	 * @return the minimum QC version handling the field; 0 for every version
	 */
	float minQCVersion() default 0;

	/**
	 * @return the modes in which the field is stored; every mode by default
	 */
	ALLOWED_MODES[] modes() default {ALLOWED_MODES.create, ALLOWED_MODES.update};
}
