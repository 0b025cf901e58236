package org.zalvador.model.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a field of a QC table, as seen by the current user: its name and label, whether
 * it is visible, read-only or modifiable by the owner only, and the options of its value list.
 */
public class FieldDescription {

	private String label;
	private boolean modifiableByOwnerOnly;
	private String name;
	/**
	 * Created empty and never replaced. getOptions returns this same list, so callers fill it in
	 * place.
	 */
	private final List<FieldOption> options = new ArrayList<FieldOption>();
	private boolean readOnly;
	private boolean visible;

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the live list of options
	 */
	public List<FieldOption> getOptions() {
		return options;
	}

	/**
	 * @return whether the field has a list of values
	 */
	public boolean hasOptions() {
		return !options.isEmpty();
	}

	/**
	 * @return the modifiableByOwnerOnly
	 */
	public boolean isModifiableByOwnerOnly() {
		return modifiableByOwnerOnly;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param pLabel the label to set
	 */
	public void setLabel(String pLabel) {
		this.label = pLabel;
	}

	/**
	 * @param pModifiableByOwnerOnly the modifiableByOwnerOnly to set
	 */
	public void setModifiableByOwnerOnly(boolean pModifiableByOwnerOnly) {
		this.modifiableByOwnerOnly = pModifiableByOwnerOnly;
	}

	/**
	 * @param pName the name to set
	 */
	public void setName(String pName) {
		this.name = pName;
	}

	/**
	 * @param pReadOnly the readOnly to set
	 */
	public void setReadOnly(boolean pReadOnly) {
		this.readOnly = pReadOnly;
	}

	/**
	 * @param pVisible the visible to set
	 */
	public void setVisible(boolean pVisible) {
		this.visible = pVisible;
	}

	@Override
	public String toString() {
		return new StringBuilder("FieldDescription [name=").append(name).append(", label=").append(label).append(", visible=").append(visible)
				.append(", readOnly=").append(readOnly).append(", modifiableByOwnerOnly=").append(modifiableByOwnerOnly).append(", options=")
				.append(options).append("]").toString();
	}
}
