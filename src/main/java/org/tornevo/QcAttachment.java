/*
 * Wraps one attachment record whose content is either a local file or a URL. Setting a file or URL
 * stores its path and type together. load has the server object fetch the content and then opens
 * the stored file name as a stream. save pushes local changes for a file-type attachment that
 * already exists.
 */
package org.tornevo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;
import org.zalvador.exception.QcException;
import org.zalvador.model.metadata.Attachment;

public class QcAttachment extends AbstractQcItem {

	protected QcAttachment(final AbstractQcFactory<? extends AbstractQcItem> factory, final QcProjectConnectedSession context,
			final ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
	}

	public InputStream load() throws QcException {

		// The file name is read before the load call and opened afterwards, so the stream reads
		// whatever the load left at that path; the caller must close it.
		String fileName = getFileName();
		LOG.debug(new StringBuilder("loading file ").append(fileName).toString());
		object.invoke("load", new VarWrapper(true), new VarWrapper(""));
		try {
			return new BufferedInputStream(new FileInputStream(fileName));
		} catch (FileNotFoundException e) {
			throw new QcException(e);
		}

	}

	public Attachment.Type getType() {
		final int typeCode = (Integer) object.get("Type").getValue();
		return Attachment.Type.getTypeFrom(typeCode);
	}

	private void setType(final Attachment.Type type) {
		object.set("Type", type.getQcType());
	}

	public String getFileName() {
		return (String) object.get("FileName").getValue();
	}

	public void setFile(final File file) throws QcException {
		if (file.isDirectory()) {
			throw new QcException("Cannot upload a directory");
		}
		try {
			// The canonical path is stored so the server gets an absolute, resolved location;
			// directories are rejected before this point.
			setFileName(file.getCanonicalPath());
		} catch (IOException e) {
			throw new QcException(e);
		}
	}

	public void setFileName(final URL fileName) {
		LOG.debug(new StringBuilder("saving ").append(fileName.getFile()).toString());
		setFileName(fileName.toString(), Attachment.Type.URL);
	}

	public void setFileName(final String fileName) {
		LOG.debug(new StringBuilder("saving ").append(fileName).toString());
		setFileName(fileName, Attachment.Type.FILE);
	}

	private void setFileName(final String fileName, final Attachment.Type type) {
		object.set("FileName", fileName);
		setType(type);
	}

	public String getName() {
		return (String) object.invoke("name", 1).getValue();
	}

	public String getDescription() {
		return (String) object.get("Description").getValue();
	}

	public void setDescription(final String description) {
		object.set("Description", description);
	}

	public Date getLastModified() {
		return (Date) object.get("lastModified").getValue();
	}

	public long getFileSize() {
		final VarWrapper varWrapper = object.get("FileSize");
		// The size can come back as either a 32-bit or a 64-bit variant, so the integer case is
		// widened to long.
		if (VarWrapper.VARTYPE.Integer.equals(varWrapper.getValueType())) {
			return (Integer) varWrapper.getValue();
		}
		return (Long) varWrapper.getValue();
	}

	public boolean save() {
		// Only saved, file-type attachments with a non-empty file name are saved. New ones must be
		// posted instead and URL ones are refused, and each of these cases returns false.
		if (!isNew()) {
			if (Attachment.Type.FILE.equals(getType())) {
				if (getFileName() != null && getFileName().length() > 0) {
					object.invoke("save", true);
					return true;
				}
				LOG.warn("doesnt' have a file");
				return false;
			}
			LOG.warn("cannot save URL attachment");
			return false;
		}
		LOG.warn("cannot save new Attachment only post them");
		return false;
	}

	public String getReference() {
		return (String) this.get("CR_REFERENCE").getValue();
	}

}
