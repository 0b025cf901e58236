/*
 * Contract for records that expose a numeric ID and report whether they are unsaved.
 */
package org.tornevo;

public interface Identifieble {
	Integer getId();

	boolean isNew();
}
