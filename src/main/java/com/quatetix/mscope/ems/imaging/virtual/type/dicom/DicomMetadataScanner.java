/*
 * Scans DICOM files met during a directory walk and groups whole-slide files by series into a
 * per-series dcmindex file in the same folder. The first file of a series creates the index; later
 * files are added as layers unless the index already lists them as a data file or secondary image.
 * Non-WSI DICOM files and files that no longer exist are returned as matches without touching any
 * index, while parse or read failures return a non-match.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.FileMatch;
import viewer.display.FileMatcher;
import viewer.display.MasterIndexResult;

import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomLayerMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataStore;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomSecondaryImageMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomVirtualImageMetaData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * reads layer metadata from DICOM files and records it in the dcmindex file of the series
 *
 */
public class DicomMetadataScanner implements FileMatcher
{

	private final static Logger log = Logger.getLogger(DicomMetadataScanner.class);

	public final static FileMatcher INSTANCE = new DicomMetadataScanner();

	@Override
	public FileMatch findMatch(File f, Pattern pattern2, String parentIndexCacheKey)
	{
		if (!f.isDirectory() && matches(f.getAbsolutePath(), pattern2))
		{
			if (f.exists())
			{
				return scanDicomFile(f, parentIndexCacheKey);
			}
			else
			{
				return new FileMatch(f, true, true, f, parentIndexCacheKey);
			}
		}
		else
		{
			return new FileMatch(f, false, false, null, parentIndexCacheKey);
		}
	}

	@Override
	public boolean matches(String fileName, Pattern pattern2)
	{
		String s = fileName;
		if (!s.startsWith("."))
			s = "." + s;
		// The leading dot is added when absent so the whole string, e.g. the full path passed by
		// findMatch, is tested against DCM_PATTERN; the pattern argument is ignored.
		return DicomFilePatterns.DCM_PATTERN.matcher(s).matches();
	}

	private FileMatch scanDicomFile(File f, String parentIndexCacheKey)
	{
		String filename = f.getName();

		try
		{
			if (DicomMetaDataReader.isWsiFile(f))
			{
				DicomLayerMetaData layerMetaData = DicomMetaDataStore.loadLayerMetaData(f);
				String seriesInstanceUid = layerMetaData.getSeriesInstanceUid();

				File parent = f.getParentFile();
				// Every file of a series maps to the same index name, so files from one series
				// share one index per directory.
				File dcmIndexFile = new File(parent, DicomMetaDataReader.cacheFileName(seriesInstanceUid));

				// no dcmindex file for this SeriesInstanceUID yet
				if (!DICOM_FILE_FILTER.accept(dcmIndexFile))
				{
					// The first WSI file of a series starts the index from its own layer metadata.
					DicomMetaDataStore.writeLayerMetaData(parent, layerMetaData);

					// dcmindex file for this SeriesInstanceUID already exists
				}
				else
				{
					MasterIndexResult masterIndexResult = DicomMetaDataStore.readVirtualImageMetaData(dcmIndexFile);

					// An unreadable index is left untouched and the file is skipped instead of the
					// index being rewritten.
					if (!masterIndexResult.isPresent())
					{
						log.error("Unable to read master index(corrupted?), skipping file: " + dcmIndexFile.getName());
						return new FileMatch(f, true, false, f, parentIndexCacheKey);
					}

					DicomVirtualImageMetaData virtualImageMetaData = (DicomVirtualImageMetaData) masterIndexResult.get();

					// An index whose recorded series UID differs from the file's is left unchanged
					// and the file is reported as a non-match.
					if (!seriesInstanceUid.equals(virtualImageMetaData.getSeriesInstanceUid()))
					{
						log.warn("seriesInstanceUid mismatch between " + f.getName() + " and dcmindex "
								+ dcmIndexFile.getName() + ", skipping file");
						return new FileMatch(f, false, false, null, parentIndexCacheKey);
					}

					boolean containsFile = containsFile(f, virtualImageMetaData);

					// File has yet to be added to the dcmindex file
					if (!containsFile)
					{
						// The whole index is rewritten with the new layer appended.
						virtualImageMetaData.addLayer(layerMetaData);
						DicomMetaDataStore.writeVirtualImageMetaData(virtualImageMetaData);
					}
				}
			}
			else
			{
				return new FileMatch(f, true, true, f, parentIndexCacheKey);
			}

			return new FileMatch(f, true, false, f, parentIndexCacheKey);

		}
		catch (MalformedDicomFileException e)
		{
			log.error("Unable to parse DICOM file for metadata extraction, skipping file: " + filename, e);
			return new FileMatch(f, false, false, null, parentIndexCacheKey);

		}
		catch (IOException e)
		{
			log.error("File can't be read: " + filename, e);
			return new FileMatch(f, false, false, null, parentIndexCacheKey);
		}
	}

	/**
	 * Uses File.equals, which compares path strings, so the same file reached through a different
	 * path is not recognised and would be added again.
	 */
	private static boolean containsFile(File f, DicomVirtualImageMetaData virtualImageMetaData)
	{
		if (virtualImageMetaData.getDataFilePathList().contains(f))
		{
			return true;
		}
		for (DicomSecondaryImageMetaData dicomSecondaryImageMetaData : virtualImageMetaData.getSecondaryImages())
		{
			if (f.equals(dicomSecondaryImageMetaData.getFile()))
			{
				return true;
			}
		}
		return false;
	}

	public static final FileFilter DICOM_FILE_FILTER = new FileFilter()
	{
		@Override
		public boolean accept(File f)
		{
			// Tests only the name, with no dot prefix, and requires an existing regular file, so
			// it also serves as the existence check for the index.
			return f.isFile() && (DicomFilePatterns.DCMINDEX_PATTERN.matcher(f.getName()).matches());
		}
	};
}
