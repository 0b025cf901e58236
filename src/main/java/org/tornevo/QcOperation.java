/*
 * One operation that takes a P, returns a T, and may fail with QcException.
 */
package org.tornevo;

import org.zalvador.exception.QcException;

public interface QcOperation<T, P> {

	T invoke(P parameter) throws QcException;

}
