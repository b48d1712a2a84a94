/*
 * Describes the file behind an image: the file itself, which can be set, its size, name and data
 * length, and its acquisition date and description.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public interface ImageFileInfo {

	public abstract File getFile();

	public abstract long getFileSize() throws MScopeException, IOException;

	public abstract String getFileName() throws MScopeException;

	public abstract long getDataLength() throws MScopeException;

	public abstract Date getAcquisitionDate();

	public abstract String getDescription();

	public abstract void setFile(File file);

}
