/*
 * Holds one JACOB Dispatch, passed in at construction, in a final field.
 */
package org.tornevo.comwrapper;

import com.jacob.com.Dispatch;

public class DispatchWrapper {

	private final Dispatch dispatch;
	public DispatchWrapper(Dispatch dispatch) {
		this.dispatch = dispatch;
	}

}
