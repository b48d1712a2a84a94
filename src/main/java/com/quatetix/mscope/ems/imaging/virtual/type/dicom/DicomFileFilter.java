/*
 * Accepts non-directory files whose dot-prefixed path matches the dcmindex pattern and wraps each
 * result in a FileMatch.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.FileMatch;
import viewer.display.FileMatcher;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * simple filter matching dcmindex files
 *
 */
public class DicomFileFilter implements FileMatcher
{

	private final static Logger log = Logger.getLogger(DicomFileFilter.class);

	public final static FileMatcher INSTANCE = new DicomFileFilter();

	@Override
	public FileMatch findMatch(File f, Pattern pattern2, String parentIndexCacheKey)
	{
		// Directories never match, whatever their name.
		if (!f.isDirectory() && matches(f.getAbsolutePath(), pattern2))
		{
			return new FileMatch(f, true, true, f, parentIndexCacheKey);
		}
		else
		{
			return new FileMatch(f, false, false, null, parentIndexCacheKey);
		}
	}

	@Override
	public boolean matches(String fileName, Pattern pattern2)
	{
		// The pattern argument is not used; a leading dot is added when absent and the whole
		// string must match DCMINDEX_PATTERN.
		String s = fileName;
		if (!s.startsWith("."))
			s = "." + s;
		return DicomFilePatterns.DCMINDEX_PATTERN.matcher(s).matches();
	}
}
