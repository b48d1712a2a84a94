/*
 * Exposes an MScopeJarFile as a layered virtual image at one quality, which is 1.0 unless
 * withQuality chose another. open runs the superclass setup and then loads the jar, and close does
 * the reverse, clearing the jar's state. Size, layer count and layer lookup all read the layer
 * list of the current quality, so that quality must exist in the loaded file. The file information
 * methods pass the jar's file to FileInfoUtils.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * A virtual image backed by an MScopeJar file.
 */
public class MScopeJarImage extends AbstractLayeredImage implements ImageFileInfo
{
    private float quality = 1.0f;
    /**
     * Shared with every view made by withQuality, so closing one image clears the layers all of
     * them read.
     */
    private final MScopeJarFile jarFile;

    /**
     * Create a new MScopeJarImage
     * @param file the source file
     */
    public MScopeJarImage(File file)
    {
        super();
        jarFile = new MScopeJarFile(file);
    }

    private MScopeJarImage(MScopeJarImage image, float quality)
    {
        super();
        // Reuses the source's jar without loading it again, so the source must be open before this
        // view is used.
        this.jarFile = image.jarFile;
        this.quality = quality;
    }

    @Override
    public int getWidth()
	{
		// Width comes from layer 0 of the current quality, which therefore needs at least one
		// layer.
		return jarFile.getLayers(quality)[0].getWidth();
	}

	@Override
	public int getHeight()
	{
		return jarFile.getLayers(quality)[0].getHeight();
	}

	/**
     * Prepare the resource for use (e.g. create file handles, sockets, etc)
     * @throws IOException
     * @throws MScopeException
     */
    @Override
    public void open() throws MScopeException, IOException
    {
        super.open();

        // Initialize the JarFile
        jarFile.load();
    }

    @Override
    public void close() throws IOException
    {
        super.close();
        jarFile.close();
    }

    @Override
    public String getName(boolean extended) throws MScopeException, IOException
    {
    	return VirtualImageUtils.ImageType.MSCOPE_JAR.getFormat();
    }

    @Override
    public String getFormatName() throws MScopeException
    {
        return VirtualImageUtils.ImageType.MSCOPE_JAR.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.MSCOPE_JAR.getManufacturer();
    }

	@Override
	public int getLayerCount(int levelIndex)
	{
		// Every level has the layers of the current quality
		return jarFile.getLayers(quality).length;
	}

	@Override
	protected boolean isLayerEnabled(int levelIndex, int layerIndex)
	{
	        return false;
	}

	/**
	 * Resolves a layer for a given LevelIndex within the VM
	 * @param levelLocator a LevelIndex to identify the layer within this file to resolve
	 * @throws com.quatetix.mscope.common.media.LevelIndexException if the level cannot be resolved
	 */
	@Override
	public FullVirtualImage resolveLayer(LevelIndex levelLocator) throws LevelIndexException, IOException, MScopeException
	{
		final JarLayer[] layers = jarFile.getLayers(quality);
		// Only image index 0 exists; with 3 layers, any layer index of 3 or more is rejected.
		if (levelLocator.getImageIndex() != 0 || levelLocator.getLayer() >= layers.length)
		{
			throw new LevelIndexException("Layer " + levelLocator + " is invalid");
		}
		// The locator's layer number is used directly as the index into the quality's layer list.
		return new MScopeJarLayer(levelLocator, layers[levelLocator.getLayer()]);
	}

	public Float[] getQualities()
	{
		return jarFile.getQualities();
	}

	public VirtualImage withQuality(float quality) throws MScopeException, IOException
	{
		// No copy is made and nothing is loaded; the quality must be one that getQualities lists.
		return new MScopeJarImage(this, quality);
	}

	@Override
	public void setFile(File file)
	{
		jarFile.setFile(file);
	}

	@Override
	public File getFile()
	{
		return jarFile.getFile();
	}

	@Override
	public long getDataLength() throws MScopeException
	{
		return FileInfoUtils.getFileSize(jarFile.getFile());
	}

	@Override
	public Date getAcquisitionDate()
	{
		return FileInfoUtils.getAcquisitionDate(jarFile.getFile());
	}

	@Override
	public long getFileSize() throws MScopeException, IOException
	{
		// File size and data length report the same value.
		return getDataLength();
	}

	@Override
	public String getDescription()
	{
		return FileInfoUtils.getDescription(jarFile.getFile());
	}

    @Override
    public String getFileName() throws MScopeException
    {
        return FileInfoUtils.getFormatName(jarFile.getFile());
    }
}
