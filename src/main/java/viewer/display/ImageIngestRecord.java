package viewer.display;

import java.io.File;

/**
 * The record of an image being ingested: its name and the file it comes from.
 */
public interface ImageIngestRecord
{
	String getName();

	File getSourceFile();
}
