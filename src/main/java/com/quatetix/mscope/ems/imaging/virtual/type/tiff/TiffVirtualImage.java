/*
 * Opens a TIFF file as a layered virtual image. open() reads the chain of image file directories
 * with readDirectories and turns each kept directory into a TiffLayer keyed by consecutive
 * LevelIndex values. finishLayers then copies the base layer's size and resolution to the image.
 * After that, buildLayers adds a tile set found for the same file through MScopeDirTileSource, and
 * these layers can replace file layers. openFrom does the same from directories and a stream a
 * caller has already read. The layers map and the shared seekable stream belong to this image and
 * are released in close().
 */
package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import viewer.display.FakeVirtualImage;
import viewer.display.MScopeDirTileSource;
import viewer.display.TileSource3;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;

public class TiffVirtualImage extends AbstractLayeredImage implements TiffMultiplexer.TiffSource
{
   private static final Logger logger = Logger.getLogger(TiffVirtualImage.class);
   /**
    * Every TiffLayer created here gets this stream; close() closes it after the layers.
    */
   protected SeekableStream seekableStream;
   /**
    * Only open() sets this; openFrom leaves it null, and close() then closes the stream alone.
    */
   private RandomAccessFile randomAccessFile;
   private File file;
   /**
    * File layers are keyed from LevelIndex 0 upward in registration order. The LinkedHashMap keeps
    * that insertion order for getName and close.
    */
   protected Map<LevelIndex, AbstractLayerImage> layers = new LinkedHashMap<LevelIndex, AbstractLayerImage>();
   /**
    * isLayerEnabled uses this as its upper bound. finishLayers sets it to layers.size(), and
    * markSingleLayer cuts it to 1.
    */
   protected int layerCount = 0;
   protected TileSource3 imageSet;
   /**
    * Stays empty unless the first kept directory carries tag 306 and that value parses; while it
    * is empty, getAcquisitionDate falls back to file info.
    */
   protected Optional<Date> dateTime = Optional.empty();

      /**
       * The steps run in this order because buildLayers replaces or extends the layers that
       * parseDirectories registered. An IOException passes through unchanged; any other failure,
       * including runtime errors while reading tags, is wrapped in an MScopeException naming the
       * file.
       */
      @Override
      public void open() throws MScopeException, IOException
      {
         super.open();
         try
         {
            // Needs setFile first; the random access file backs the stream and stays open until
            // close().
            randomAccessFile = new RandomAccessFile(file, "r");
            seekableStream = new FileSeekableStream(randomAccessFile);
            parseDirectories();
            loadImageSet();
            if (hasImageSet())
            {
               buildLayers();
            }
         }
         catch (IOException x)
         {
            throw x;
         }
         catch (Throwable t)
         {
            throw new MScopeException("Failed to read file " + file, t);
         }
      }

      /**
       * Unlike open(), this uses the caller's directories and stream, does not open the file and
       * does not wrap errors. The tile set is still looked up through getFile().
       */
      public void openFrom(Iterable<TIFFDirectory2GB> dirs, SeekableStream seekableStream) throws IOException, MScopeException
      {
         super.open();
         this.seekableStream = seekableStream;
         processDirectories(dirs);
         loadImageSet();
         if (!hasImageSet())
         {
            return;
         }
         buildLayers();
      }

          /**
           * Adds one FakeVirtualImage per tile of the image set, scaled by 2 to the power of its
           * series. With series 2, layerScale is 4, so a base resolution of 0.25 becomes 1.0 and a
           * magnification of 40 gives levels of 10.0.
           */
          protected void buildLayers() throws MScopeException, IOException
          {
             for (TileSource3.TileInfo tile : imageSet.getTiles())
             {
                int series = tile.getSeries();
                double layerScale = 1 << series;
                float levels = (float) (getMagnification() / layerScale);
                // A tile of series 1 makes markSingleLayer cut layerCount to 1, so isLayerEnabled
                // then rejects every layer index above 0.
                if (series == 1)
                {
                   markSingleLayer();
                }
                FakeVirtualImage ffl;
                // the store's layer takes the place of the file's own layer of its number, or follows the last
                ffl = new FakeVirtualImage(Math.min(series, countLayers(levels)), tile, "TIFF Dynamic Layer");
                ffl.setResolution(getResolution() * layerScale);
                // put returns the layer already held under the same id, and that layer is closed
                // once it has been replaced.
                AbstractLayerImage prevLevel = layers.put(ffl.getLayerId(), ffl);
                if (prevLevel != null)
                {
                   prevLevel.close();
                }
             }
          }

          protected void markSingleLayer()
          {
             this.layerCount = 1;
          }

          /**
           * The levels argument is ignored here. With 3 file layers, a series-2 tile gets min(2,
           * 3) = 2 and a series-5 tile gets 3, after the last. An override can use levels.
           */
          protected int countLayers(float levels)
          {
             return layers.size();
          }
      
          private void loadImageSet()
          {
             // The result may be null; hasImageSet checks for that and for an empty tile list
             // before buildLayers runs.
             imageSet = MScopeDirTileSource.open(getFile());
          }
      
          private boolean hasImageSet()
          {
             return imageSet != null && !(imageSet.getTiles().isEmpty());
          }

    // Walks the chain of image file directories until the next offset is zero
    static Iterable<TIFFDirectory2GB> readDirectories(SeekableStream seekableStream) throws IOException
    {
       // Always starts at the beginning of the stream. The first directory is read with the
       // two-argument constructor, and each later one at the offset the previous one gave.
       seekableStream.seek(0);
       // -1 only serves to enter the loop, so at least one directory is always read.
       long ifdOffset = -1;
       int dirs = 0;
       List<TIFFDirectory2GB> dirLists = new LinkedList<TIFFDirectory2GB>();
       // Each next offset is recorded, so a chain that loops back raises an IOException instead of
       // reading forever. The first directory's own offset is not recorded, so a loop back to it
       // is caught one directory later.
       Set<Long> visitedOffsets = new HashSet<Long>();
       while (ifdOffset != 0)
       {
          TIFFDirectory2GB dir = (dirs == 0 ? new TIFFDirectory2GB(seekableStream, 0) : new TIFFDirectory2GB(seekableStream, ifdOffset, 0));
          ifdOffset = dir.getNextIFDOffset();
          if (ifdOffset != 0 && !visitedOffsets.add(ifdOffset))
          {
             throw new IOException("Image file directory chain refers back to offset " + ifdOffset);
          }
          dirLists.add(dir);
          dirs++;
       }
       return dirLists;
    }

          /**
           * Reads the directories from the stream that open() created.
           */
          protected void parseDirectories() throws MScopeException, IOException
          {
            processDirectories(readDirectories(seekableStream));
          }

      /**
       * True only while open with exactly one layer, counting any layers that buildLayers added.
       */
      @Override
      public boolean isFlat()
      {
         return isOpen() && layers.values().size() == 1;
      }

      /**
       * Builds one layer per directory. A directory whose getDirectoryScale is 0 is skipped before
       * i grows, so i counts kept directories only and the i == 0 checks read metadata from the
       * first kept directory. The default scale of 1 keeps every directory. finishLayers runs once
       * after the loop.
       */
      private void processDirectories(Iterable<TIFFDirectory2GB> segments) throws MScopeException, IOException
      {
         int i = 0;
         for (TIFFDirectory2GB seg : segments)
         {
            int subfile = getDirectoryScale(seg, i);
            if (subfile == 0)
            {
               continue;
            }
            // Each layer gets its own parameter block and decode parameters, holding the shared
            // stream and, when it is known, the directory offset.
            ParameterBlock param = new ParameterBlock();
            param.add(seekableStream);
            TIFFDecodeParam tiffParam = new TIFFDecodeParam();
            param.add(tiffParam);
            long offset = seg.getIFDOffset();
            // An offset of -1 leaves the decode parameters at their default directory.
            if (offset != -1)
            {
               tiffParam.setIFDOffset(offset);
            }
            if (i == 0)
            {
               // Trestle images keep the objective power in the image description
               TIFFField objectivePower = seg.getField(33432);
               // The description is only parsed when this field exists and its first string
               // contains the marker.
               if (objectivePower != null && objectivePower.getAsString(0).contains("Trestle"))
               {
                  parseObjectivePower(seg);
               }
               if (seg.isTagPresent(306))
               {
                  this.dateTime = parseDateTime(seg.getField(306));
               }
            }
            TiffLayer layerImage = createLayer(seg, i, seekableStream, subfile, param);
            registerLayer(layerImage, seg, i, subfile, param);
            i++;
         }

         finishLayers();
      }

      /**
       * Only a positive subfile value registers the layer. The id is the current map size, so ids
       * run 0, 1, 2 in the order directories are processed. An override can use the other
       * arguments to place layers differently.
       */
      protected void registerLayer(TiffLayer layerImage, TIFFDirectory2GB seg, int i, int subfile, ParameterBlock param)
      {
         if (subfile>0)
         {
            LevelIndex level = LevelIndex.of(layers.size());
            layerImage.setLayerId(level);
            layers.put(level, layerImage);
         }
      }

      /**
       * Dimensions come from tags 256 and 257, and JPEG tables from tag 347 or an empty array when
       * that tag is absent. The layer is opened only after its offsets, byte counts and block size
       * are set, and computeTileCounts runs after open.
       */
      private TiffLayer createLayer(TIFFDirectory2GB seg, int i, SeekableStream seekableStream2, int subfile, ParameterBlock param)
                  throws IOException, MScopeException
         {
            TiffLayer layerImage = newLayer(seg, i, subfile, param, seekableStream2);
            TIFFField widthField = seg.getField(256);
            TIFFField heightField = seg.getField(257);
            layerImage.setDimensions((int) widthField.getAsLong(0), (int) heightField.getAsLong(0));
            TIFFField jpegTables = seg.getField(347);
            if (jpegTables == null)
            {
               layerImage.setData(new byte[0], 0, 0);
            }
            else
            {
               layerImage.setData(jpegTables.getAsBytes(), 0, 0);
            }
            
            // Stripped images carry RowsPerStrip or StripOffsets, all others are tiled
            if (seg.isTagPresent(278) || seg.isTagPresent(273))
            {
               // Each strip is handled as a block as wide as the image. A 1000 x 800 image with 16
               // rows per strip gives 1000 x 16 blocks; with no tag 278 it is one strip of 800
               // rows.
               layerImage.setOffsets(getStripOffsets(seg));
               layerImage.setByteCounts(getStripByteCounts(seg));
               layerImage.setLayerWidth((int) getImageWidth(seg));
               layerImage.setLayerHeight((int) getRowsPerStrip(seg, 0));
               layerImage.onDirectoryRead(seg);
            }
            else
            {
               // Tags 322 to 325 give the block width and height and the per-block offsets and
               // byte counts. onDirectoryRead is called only for stripped layers.
               layerImage.setLayerWidth((int) seg.getField(322).getAsLong(0));
               layerImage.setLayerHeight((int) seg.getField(323).getAsLong(0));
               layerImage.setOffsets(seg.getField(324).getAsLongs());
               layerImage.setByteCounts(seg.getField(325).getAsLongs());
            }
            layerImage.open();
            layerImage.computeTileCounts();
            return layerImage;
         }

    private void parseObjectivePower(TIFFDirectory2GB seg)
    {
      // Splits the description on ';' and each part on '=', trimming the key before comparing. A
      // value of 19.6 rounds to 20, and a later match overwrites an earlier one.
      TIFFField descriptionField = seg.getField(270);
      String descString = descriptionField.getAsString(0); 
      String[] details = descString.split(";");
      for (String detail : details)
      {
         String[] keyVal = detail.split("=");
         if ("Objective Power".equals(keyVal[0].trim()))
         {
            this.setMagnification((int) Math.round(Double.parseDouble(keyVal[1].trim())));
         }
      }
    }

         /**
          * Gives the subfile value for every directory: 0 skips the directory and a positive value
          * registers it. The index argument is unused here.
          */
         protected int getDirectoryScale(TIFFDirectory2GB seg, int i)
         {
            return 1;
         }

         /**
          * Hook for subclasses that need another TiffLayer type; iColor receives the directory
          * index.
          */
         protected TiffLayer newLayer(TIFFDirectory2GB seg, int iColor, int sub, ParameterBlock param, SeekableStream seekable)
         {
            return new TiffLayer(seekable, iColor, sub, seg, param);
         }

         protected long[] getStripOffsets(TIFFDirectory2GB seg)
       {
          return seg.getField(273).getAsLongs();
       }

       protected long[] getStripByteCounts(TIFFDirectory2GB seg)
       {
          return seg.getField(279).getAsLongs();
       }

       protected long getRowsPerStrip(TIFFDirectory2GB seg, int sub)
       {
          // Falls back to the image height, so an image without tag 278 is treated as a single
          // strip.
          return seg.isTagPresent(278) ? seg.getField(278).getAsLong(0) : seg.getField(257).getAsLong(0);
       }

       protected long getImageWidth(TIFFDirectory2GB seg)
       {
          return seg.getField(256).getAsLong(0);
       }

  /**
   * Runs after all directories are registered and before buildLayers, so layerCount counts file
   * layers only. The image takes its width and height from layer 0. It takes layer 0's resolution
   * only when none is set yet and the base has a positive one.
   */
  protected void finishLayers() throws MScopeException, IOException
  {
    layerCount = layers.size();
    
    FullVirtualImage base = getBaseLayer();
    
    if (base != null)
    { 
      setDimensions(base.getWidth(), base.getHeight());
      if (getResolution() == 0 && base.getResolution() > 0)
      {
        this.setResolution(base.getResolution());
      }
    }
  }
  
  protected FullVirtualImage getBaseLayer()
  {
    // Null when no directory was registered, in which case finishLayers leaves the size and
    // resolution unchanged.
    return layers.get(LevelIndex.of(0));
  }

  @Override
  public String getName(boolean detail) throws IOException, MScopeException
  {
    // With detail, lists the width, height and layer count, then appends each layer's own detailed
    // name in map order.
    if (detail)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("TIFF Image");
      builder.append("\n  width = ").append(width);
      builder.append("\n  height = ").append(height);
      builder.append("\n  number of layers = ").append(layers.size());
      for (AbstractLayerImage layerImage : layers.values())
      {
        builder.append(layerImage.getName(true));
      }
      return builder.toString();
    }
    return "TIFF Image, size = " + width + " x " + height + ", " + layers.size() + " layers";
  }
  @Override
  public String toString()
  {
    try
    {
      return getName(false);
    }
    catch (Exception e)
    {
      // A failure in getName falls back to this fixed text, so toString does not pass it on.
      return "TIFF IMAGE (layer description not available)";
    }
  }
  @Override
  public void close() throws IOException
  {
    // Layers are closed before the stream they read from. The finally block closes the stream and
    // file even when a layer's close throws, but super.close() is then not reached.
    try
    {
      for (AbstractLayerImage layerImage : layers.values())
      {
        if (layerImage != null)
        {
          layerImage.close();
        }
      }
    }
    finally
    {
       IoUtils.closeQuietly((Closeable) seekableStream);
       // Nulled after closing so the image no longer refers to the released stream and file.
       seekableStream = null;
       IoUtils.closeQuietly(randomAccessFile);
       randomAccessFile = null;
    }
    super.close();
  }

  @Override
  public int getLayerCount(int layer)
  {
      // The argument is ignored, and the count includes any layers that buildLayers added.
      return layers.size();
  }
  @Override
  public FullVirtualImage resolveLayer(LevelIndex layerIndex) throws LevelIndexException
  {
    FullVirtualImage layerImage = layers.get(layerIndex);
    // An unknown index raises LevelIndexException instead of returning null.
    if (layerImage == null)
    {
      throw new LevelIndexException("Layer " + layerIndex.getLayer() + " is out of bounds");
    }
    return layerImage;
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
  public long getDataLength()
  {
    return FileInfoUtils.getFileSize(file);
  }

   @Override
   public Date getAcquisitionDate()
   {
      // The parsed tag date is used when present; otherwise the date comes from FileInfoUtils for
      // the file.
      return dateTime.orElseGet(() -> FileInfoUtils.getAcquisitionDate(file));
   }

   protected Optional<Date> parseDateTime(TIFFField field) {
       // NUL characters are stripped from the tag value before parsing.
       String dateTimeString = field.getAsString(0).replace("\0", "");
       try {
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",Locale.ENGLISH);
           // Non-lenient, so an out-of-range field such as a 13th month fails instead of rolling
           // over. Any failure is logged at debug level and gives an empty result.
           sdf.setLenient(false);
           return Optional.of(sdf.parse(dateTimeString));
       } catch (Exception e) {
           logger.debug("Unable to parse date format, DATETIME tag value: " + dateTimeString, e);
           return Optional.empty();
       }
   }

  @Override
  public long getFileSize() throws MScopeException, IOException
  {
    return getDataLength();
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
   protected boolean isLayerEnabled(int zlevel, int layerIndex) {
          // zlevel is ignored; with layerCount 3, indexes 0 to 2 are enabled.
          return layerIndex < layerCount;
   }
   
   @Override
   public String getFormatName() throws MScopeException {
       return VirtualImageUtils.ImageType.TIFF.getFormat();
   }

   @Override
   public String getImageId() throws MScopeException {
       return VirtualImageUtils.ImageType.TIFF.getManufacturer();
   }

   /**
    * Opener for this class. accepts returns true for any directory list, so it takes every
    * directory chain it is offered.
    */
   static final TiffMultiplexer.TiffFormat FACTORY = new TiffMultiplexer.TiffOpener()
   {
      @Override
      protected TiffVirtualImage createImage()
      {
         return new TiffVirtualImage();
      }

      @Override
      public boolean accepts(Iterable<TIFFDirectory2GB> directories)
      {
         return true;
      }
   };
}
