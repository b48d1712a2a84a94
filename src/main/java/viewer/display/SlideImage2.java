/*
 * Reads an mScope Digital Slide file into a pyramid of SlideV1Layer objects. open checks the text
 * signature at the start of the file, reads an encoding byte and the image size, picks a tile size
 * from the encoding and builds the levels, then reads one 32-bit offset per level from offset 48
 * and positions the shared file at each offset before the matching layer reads its header. All
 * layers are opened only after every header is read. setFile must come before open, and close
 * releases the layers and then the file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class SlideImage2 extends AbstractLayeredImage implements ImageFileInfo
{
    /**
     * Null before open and after close; close takes its lock on this object.
     */
    RandomAccessFile randomAccessFile;
    private int tileWidth;
    private int tileHeight;
    SlideV1Layer[] layers;
    private int channelCount;
    private int dataLength;
    File file;

    @Override
    public void open() throws MScopeException, IOException
    {
        // The base class is opened before any bytes are read.
        super.open();
        randomAccessFile = new RandomAccessFile(file, "r");
        // The buffer is exactly as long as the signature, so a file starting with different text
        // fails here, before any layout is read and outside the corrupt-file wrapping below.
        byte[] header = new byte["mScope Digital Slide".length()];
        randomAccessFile.read(header);
        if (!new String(header).equals("mScope Digital Slide"))
        {
            throw new MScopeException(
                "image file not recognized as an mScope Digital Slide");
        }
        try
        {
            // Encoding byte at offset 23, then width and height as big-endian 32-bit ints at 24
            // and 28, as RandomAccessFile.readInt reads them.
            randomAccessFile.seek(23);
            int encoding = randomAccessFile.read();
            int width = randomAccessFile.readInt();
            int height = randomAccessFile.readInt();
            // Codes 130 to 135 select a tile size; any other value, including -1 when read() hits
            // end of file, falls back to 128 x 128.
            switch (encoding)
            {
            case 130:
                initLayers(width, height, 240, 240);
                break;
            case 131:
                initLayers(width, height, 256, 256);
                break;
            case 132:
                initLayers(width, height, 320, 240);
                break;
            case 133:
                initLayers(width, height, 512, 512);
                break;
            case 134:
                initLayers(width, height, 768, 768);
                break;
            case 135:
                initLayers(width, height, 1024, 1024);
                break;
            default:
                initLayers(width, height, 128, 128);
                break;
            }
            randomAccessFile.seek(38);
            // the byte at offset 38 is read but not used
            randomAccessFile.read();
            channelCount = dataLength / (3 * tileWidth * tileHeight);
            // The offset table starts at 48 with one entry per level, and the level count comes
            // from initLayers, so the file must hold that many entries.
            randomAccessFile.seek(48);
            long[] layerLocations = new long[layers.length];
            for (int i = 0; i < layerLocations.length; ++i)
            {
                // The mask reads the int as unsigned, e.g. 0x80000000 becomes 2147483648 instead
                // of a negative seek position.
                layerLocations[i] = randomAccessFile.readInt() & 0xFFFFFFFFL;
            }
            for (int i = 0; i < layerLocations.length; ++i)
            {
                randomAccessFile.seek(layerLocations[i]);
                // Offsets are stored from the last level to the first: with 3 levels, entries 0, 1
                // and 2 belong to layers 2, 1 and 0.
                layers[layers.length - 1 - i].readHeader();
            }
            for(SlideV1Layer layer:layers)
            {
                layer.open();
            }
        } catch (FileNotFoundException e)
        {
            // A FileNotFoundException raised inside the block, e.g. from a layer's open, passes
            // through unchanged; every other exception, including an EOFException from a short
            // file, becomes "slide file corrupt".
            throw e;
        } catch (Exception e)
        {
            throw new MScopeException("slide file corrupt", e);
        }
    }

    @Override
    public void close() throws IOException
    {
        super.close();
        // The null checks let close run after an open that failed or never happened.
        if(layers!=null)
        {
            for(SlideV1Layer layer:layers)
            {
                if(layer!=null)layer.close();
            }
        }

        if (randomAccessFile != null)
        {
            // Closing while holding the file's monitor waits for any other code synchronized on
            // the same object to finish with it.
            synchronized (randomAccessFile)
            {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        }
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex level)
    {
        // Requires layers to be built by open or setDimensions, and the layer number must lie
        // within 0 to layers.length - 1.
        return layers[level.getLayer()];
    }

    @Override
    public String getName(boolean extended)
    {
        return "Slide Image, size = " + width + " x " + height + ", "
            + (layers != null ? Integer.toString(layers.length)
                : "no")
            + " layers";
    }

    /**
     * Halves width and height, rounding up, until both fit in one tile; e.g. 1000 x 600 with 256 x
     * 256 tiles goes 1000 x 600, 500 x 300, 250 x 150, giving 3 levels.
     */
    public void initLayers(int width, int height, int tileWidth,
        int tileHeight) throws MScopeException, IOException
    {
        // Calls the base version directly; the override below calls initLayers, so calling it here
        // would recurse without end.
        super.setDimensions(width,height);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        int levelCount = 1;
        // Loop with an empty body used only to count levels.
        for(int curWidth = this.width, curHeight = this.height;
            curWidth > this.tileWidth
            || curHeight > this.tileHeight;
        levelCount++, curWidth = (curWidth + 1) >> 1,
        curHeight = (curHeight + 1) >> 1);
        layers = new SlideV1Layer[levelCount];
        // Creates one SlideV1Layer per level, numbered from 0, each given this image, its level
        // and the tile size.
        for(int level = 0, curWidth = this.width, curHeight = this.height;
            level < layers.length;
        level++, curWidth = (curWidth + 1) >> 1,
        curHeight = (curHeight + 1) >> 1)
        {
            layers[level] = new SlideV1Layer(this, level, 
                this.width, this.height, this.tileWidth, this.tileHeight);
        }
    }

    @Override
    public void setDimensions(int x, int y) throws IOException, MScopeException
    {
        // Rebuilding from outside always uses 128 x 128 tiles, the same as the default encoding.
        initLayers(x,y,128,128);
    }

    @Override
    public int getLayerCount(int x)
    {
        // The argument is ignored; every caller gets the same level count.
        return layers.length;
    }

    @Override
    public long getFileSize() throws MScopeException, IOException
    {
        // Starts from the slide file's own length and adds the sizes reported by layers 1 and up
        // that implement ImageFileInfo; layer 0 is not added. Requires open, since
        // randomAccessFile is read here.
        long size = randomAccessFile.length();
        for(int i = 1; i < layers.length; i++)
        {
            SlideV1Layer layer = layers[i];
            if(layer instanceof ImageFileInfo)
            {
                size += ((ImageFileInfo)layer).getFileSize();
            }
        }
        return size;
    }

    public int getTileWidth()
    {
        return tileWidth;
    }

    public int getTileHeight()
    {
        return tileHeight;
    }

    @Override
    public void setFile(File file)
    {
        this.file = file;
    }

    @Override
    public File getFile()
    {
        return file;
    }

    @Override
    public long getDataLength() throws MScopeException
    {
        try
        {
            // Same value as getFileSize, with an IOException wrapped in MScopeException.
            return getFileSize();
        } catch (IOException e)
        {
            throw new MScopeException(e);
        }
    }

    @Override
    public Date getAcquisitionDate()
    {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override
    public String getDescription()
    {
        return FileInfoUtils.getDescription(file);
    }

    @Override
    public String getFileName() throws MScopeException
    {
        return FileInfoUtils.getFormatName(file);
    }

    @Override
    public String getFormatName() throws MScopeException
    {
        return VirtualImageUtils.ImageType.SLIDEV1.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.SLIDEV1.getManufacturer();
    }
}
