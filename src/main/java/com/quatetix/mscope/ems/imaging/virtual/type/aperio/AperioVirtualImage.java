/*
 * Reads an Aperio index text file and turns each six-token line into a TIFF level whose file must
 * lie inside the index's directory, then treats the index and its levels as one virtual image.
 * setFile must run before open, close or getFileSize, since it fills the level list they walk.
 * open and close call the base class first and then open or release each level's JAI image and
 * stream.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.aperio;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.apache.log4j.Logger;

/**
 * 
 * Class for working with Aperio images
 *
 */
public class AperioVirtualImage extends AbstractVirtualImage implements ImageFileInfo
{

	private static final Logger log = Logger.getLogger(AperioVirtualImage.class);

	private List<TiffLevel> levels = new ArrayList<>();

	protected File file;

	@Override
	public void setFile(File file)
	{
		this.file = file;
		BufferedReader in = null;

		try
		{
			in = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException("File unavailable", e);
		}

		try
		{
			String line;
			// Lines are split on whitespace and chosen by token count; counts other than three and
			// six are ignored.
			while ((line = in.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line);
				switch (st.countTokens()) {
				case 3:
					try
					{
						// An unknown key makes valueOf throw IllegalArgumentException, so only
						// that line is logged and skipped.
						switch (META.valueOf(st.nextToken())) {
						case AppMag:
							st.nextToken();
							break;

						default:
							break;
						}
					}
					catch (IllegalArgumentException e)
					{
						log.warn("", e);
					}
					break;

				case 6:
					// Only the first three tokens are read: name, X offset, Y offset. A
					// non-numeric offset throws NumberFormatException, which the outer catch logs,
					// ending the parse but keeping the levels already added.
					String fileName = st.nextToken();
					int offsetX = Integer.parseInt(st.nextToken());
					int offsetY = Integer.parseInt(st.nextToken());

					// E.g. index /slides/a/index with name ../b/t.tif resolves to /slides/b/t.tif,
					// which the check below rejects.
					File levelFile = new File(this.file.getParent(), fileName);
					if (!isInsideDirectory(this.file.getAbsoluteFile().getParentFile(), levelFile))
					{
						log.warn("Level file outside image folder, skipping: " + fileName);
						break;
					}

					levels.add(new TiffLevel(levelFile, offsetY, offsetX));
					break;
				}
			}
		}
		catch (Exception e)
		{
			log.error("", e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				log.info("error closing file", e);
			}
		}
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before the prefix test, and the
	 * appended separator stops /img/ab/t.tif passing as inside /img/a. A null directory rejects
	 * every level.
	 */
	private static boolean isInsideDirectory(File dir, File candidate) throws IOException
	{
		if (dir == null)
		{
			return false;
		}
		String base = dir.getCanonicalPath();
		String path = candidate.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	@Override
	public long getFileSize() throws MScopeException, IOException
	{
		if (file == null)
			return -1;

		// Sums the index and each level file, e.g. a 2 KB index with 10 MB and 3 MB levels gives
		// about 13 MB; File.length reports 0 for a missing file.
		long totalLength = file.length();

		for (TiffLevel level : levels)
		{
			totalLength += level.getFileLength();
		}
		return totalLength;
	}

	@Override
	public void open() throws MScopeException, IOException
	{
		super.open();

		for (TiffLevel level : levels)
		{
			level.open();
		}
	}

	@Override
	public void close() throws IOException
	{
		super.close();

		for (TiffLevel level : levels)
		{
			level.release();
		}
	}

	@Override
	public String getName(boolean verbose) throws MScopeException, IOException
	{
		if (verbose)
		{
			return "Aperio Image\n" + "  size = " + width + " x " + height;
		}
		else
		{
			return "Aperio Image, size = " + width + " x " + height;
		}
	}

	/**
	 * One level file with its offsets; open creates the JAI image and its stream lazily, and width
	 * and height are valid only after open.
	 */
	private class TiffLevel
	{
		private File file;
		private int offsetX;
		private int offsetY;
		private int width;
		private int height;

		private SeekableStream stream;
		private PlanarImage image;

		TiffLevel(File file, int offsetX, int offsetY)
		{
			this.file = file;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		public long getFileLength() throws MScopeException, IOException
		{
			return file.length();
		}

		public void open() throws MScopeException, IOException
		{
			if (image == null)
			{
				stream = new FileSeekableStream(file);
				ParameterBlock pb = new ParameterBlock();
				pb.add(stream);

				// The image reads from the stream, so the stream stays open until release, which
				// disposes the image before closing the stream.
				image = JAI.create("tiff", pb);
				width = image.getWidth();
				height = image.getHeight();
			}
		}

		public void release() throws IOException
		{
			if (image != null)
			{
				image.dispose();
				image = null;
			}

			if (stream != null)
			{
				stream.close();
				stream = null;
			}
		}
	}

	private enum META {
		AppMag
	}

	@Override
	public File getFile()
	{
		return this.file;
	}

	@Override
	public long getDataLength() throws MScopeException
	{
		try
		{
			return this.getFileSize();
		}
		catch (IOException e)
		{
			throw new MScopeException(e);
		}
	}

	@Override
	public Date getAcquisitionDate()
	{
		return FileInfoUtils.getAcquisitionDate(this.file);
	}

	@Override
	public String getDescription()
	{
		return FileInfoUtils.getDescription(this.file);
	}

	@Override
	public String getFileName() throws MScopeException
	{
		return FileInfoUtils.getFormatName(this.file);
	}

	@Override
	public String getFormatName() throws MScopeException
	{
		return VirtualImageUtils.ImageType.APERIO_ACI.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException
	{
		return VirtualImageUtils.ImageType.APERIO_ACI.getManufacturer();
	}

	@Override
	public FullVirtualImage resolveLayer(LevelIndex index) throws LevelIndexException, MScopeException, IOException
	{
		// layers are not resolved for Aperio images
		return null;
	}

	@Override
	public int getLayerCount(int level)
	{
		// Every level reports one layer, whatever level number is passed.
		return 1;
	}
}
