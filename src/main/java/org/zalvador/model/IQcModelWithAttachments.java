package org.zalvador.model;

import java.util.List;

import org.zalvador.model.metadata.Attachment;

/**
 * A model that carries attachments.
 */
public interface IQcModelWithAttachments {

	/**
	 * @return the live list of attachments of the model
	 */
	List<Attachment> getAttachments();

	/**
	 * @return the name of the model
	 */
	String getName();
}
