/*
 * Presents a VSI slide as a layered virtual image. open() hands the file to VsiLoader and keeps
 * the image reader, the physical slide view and the map from LayerInfo to layer image. It then
 * takes magnification and resolution from the slide's bottom level. resolveLayer turns a
 * LevelIndex into a LayerInfo through the slide view and looks up the image in that map. Size,
 * data length and layers all need open() first. FACTORY recognises VSI files and their data
 * folders, and VsiFile reports the newest modification time across a file's data folder.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import viewer.display.FileMatch;
import viewer.display.FileMatcher;
import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class VSIVirtualImage extends AbstractLayeredImage implements FileSourcedImage
{
  protected static final Logger logger = Logger.getLogger(VSIVirtualImage.class);

  private File file;
  private VsiImageReader slideFile;
  private PhysicalSlideView slideSet;
  /**
   * Filled by open(); its keys are the layers of the slide view, so resolveLayer can find them.
   */
  private Map<LayerInfo, FullVirtualImage> layerImages;

  @Override
  public void open() throws MScopeException, IOException
  {
      if (logger.isDebugEnabled()) {
          logger.debug("Opening VSI file " + file.getName());
      }
    try
    {
      // Loading comes first, so the reader, slide and layers are set before super.open() runs.
      final VsiLoader.LoadResult result = VsiLoader.load(file);
      if (logger.isDebugEnabled()) {
          logger.debug(result);
      }
      
        slideFile = result.getVsiFile();
        slideFile.open();
        slideSet = result.getSlide();
        layerImages = result.getLayers();
        super.open();
        
        // The cast truncates, so a bottom magnification of 19.9 becomes 19.
        this.setMagnification((int)slideSet.getBottomMagnification());
        setResolution(slideSet.getBottomMicronsPerPixel());
      }
      catch (IOException x)
    {
      throw x;
    }
    catch (Throwable x)
    {
      // Any failure other than IOException is logged, then wrapped so callers see an
      // MScopeException naming the file.
      logger.error("Failed to read VSI-slide " + file.getName(), x);
      throw new MScopeException("Failed to read file " + file.getName(), x);
    }
  }

  @Override
  public void close() throws IOException
  {
    // The reader is closed after the base class and then nulled. A second close() skips it, and
    // getDataLength then throws.
    super.close();
    if (slideFile != null)
    {
      slideFile.close();
      slideFile = null;
    }
  }

  @Override
  public int getWidth() {
      // Only open() sets slideSet; before that the size is unavailable.
      if (slideSet != null) {
         return slideSet.getSlideSize().getWidth();
      } else {
         throw new IllegalStateException("The VSI file has not been properly opened yet.");
      }
  }

  @Override
  public int getHeight() {
      if (slideSet != null) {
         return slideSet.getSlideSize().getHeight();
      } else {
         throw new IllegalStateException("The VSI file has not been properly opened yet.");
      }
  }
  
  @Override
  public String getName(boolean detail) throws MScopeException, IOException
  {
    return "VSI Image";
  }

  @Override
  public String getFormatName() throws MScopeException
  {
    return VirtualImageUtils.ImageType.OLYMPUS_VSI.getFormat();
  }

  @Override
  public String getImageId() throws MScopeException
  {
      return VirtualImageUtils.ImageType.OLYMPUS_VSI.getManufacturer();
  }

  @Override
  public File getFile()
  {
    return file;
  }
  
  @Override
  public File getParentDirectory()
  {
     return file.getParentFile();
  }
  
  /**
   * Lists the files of the image's data folder, descending into its
   * subfolders except ".svn", followed by the VSI file itself.
   */ 
  @Override  
  public List<File> listFiles()
  {
    List<File> files = new ArrayList<File>();
    // Data files come first and the VSI file last.
    collectFiles(files, new File(VsiPaths.getDataDirectory(file)));
    files.add(file);
    return files;
  }
  
  private void collectFiles(List<File> collect, File folder)
  {
    // listFiles gives null for a missing or unreadable folder, which then contributes nothing.
    File[] entries = folder.listFiles();
    if (entries == null)
    {
      return;
    }
    for (File file : entries)
    {
      // A .svn folder is neither searched nor listed. Other folders are searched depth first but
      // are not listed themselves.
      if (file.isDirectory() && !".svn".equals(file.getName()))
      {
        collectFiles(collect, file);
      }
      else if (!file.isDirectory())
      {
        collect.add(file);
      }
    }
  }

  @Override
  public long getDataLength() throws MScopeException
  {
    if (slideFile != null)
    {
       // Sums every layer's data length and adds the VSI file's own length. That length is taken
       // from the canonical path, so a link counts its target.
       long total = 0;
       for (VsiLayer layer : slideFile.getLayers())
       {
          total += layer.getDataLength();
       }
       try
       {
          return total
                + getFile().getCanonicalFile().length();
       } catch (IOException e)
       {
          throw new MScopeException("Cannot include the vsi file size to folder structure.");
       }
    }
    else
    {
      throw new MScopeException("The VSI file has not been properly opened yet.");
    }
  }

   @Override
   public Date getAcquisitionDate()
   {
      Date modified;
      // The reader's time is in seconds and is multiplied by 1000, so 1,000 seconds gives
      // 1,000,000 ms. A zero time, or a closed reader, falls back to FileInfoUtils.
      if (slideFile != null && slideFile.getAcquisitionTime() > 0)
      {
         modified = new Date(slideFile.getAcquisitionTime() * 1000l);
      } else
      {
         modified = FileInfoUtils.getAcquisitionDate(file);
      }

      return modified;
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
  public void setFile(File file)
  {
    this.file = file;
  }

  @Override
  public int getLayerCount(int layer)
  {
    // Always throws; layer counts are not available through this method.
    throw new UnsupportedOperationException();
  }

  @Override
  public FullVirtualImage resolveLayer(LevelIndex layerIndex) throws MScopeException, IOException, LevelIndexException {
      if (slideSet != null) {
      // The image index picks the image in the slide view and the layer number picks its layer. A
      // layer missing from the map returns null rather than throwing.
      LayerInfo layer = slideSet.getImage(layerIndex.getImageIndex()).getLayer(layerIndex.getLayer());
      FullVirtualImage vi = layerImages.get(layer);
      return vi;
      } else {
         throw new MScopeException("The VSI file has not been properly opened yet.");
      }
  }
  
  @Override
  public PhysicalSlideView getSlideSpec()
  {
      return slideSet;
  }
  
   /**
    * Classifies a path. A VSI data folder counts as a stack but not an image. A matching VSI file
    * counts as both and carries a VsiFile wrapper. Anything else counts as neither.
    */
   public static final FileMatcher FACTORY = new FileMatcher()
   {
      @Override
      public FileMatch findMatch(File f, Pattern ext, String nickname)
      {
         boolean stacks = false;
         boolean image = false;
         VsiFile vsiFile = null;
         if (isVsiStackFolder(f))
         {
            stacks = true;
         } else if (ext.matcher(f.getAbsolutePath().toLowerCase()).find())
         {
            // The pattern is tried on the lowercased absolute path, so it has to match lowercase
            // text.
            stacks = true;
            image = true;
            vsiFile = new VsiFile(f);
         }
         return new FileMatch(f, stacks, image, vsiFile, nickname);
      }

      @Override
      public boolean matches(String path, Pattern given)
      {
         // A leading dot is added when missing, so 'vsi' is tested as '.vsi'.
         if (!path.startsWith("."))
         {
            path = "." + path;
         }
         return given.matcher(path).find();
      }
   };

   // A folder named "_<name>_" next to "<name>.vsi", or holding stack folders with frame files
   private static boolean isVsiStackFolder(File f)
   {
      // The name is trimmed and lowercased and must be longer than two characters. '_Slide 1_'
      // looks for a sibling named 'slide 1.vsi' or 'slide_1.vsi', ignoring case. Without such a
      // sibling, the folder still qualifies if a child folder starting with 'stack' holds a file
      // starting with 'frame_t'.
      if (f != null && f.exists())
      {
         if (f.isDirectory() && f.getParentFile() != null)
         {
            String fname = f.getName().trim().toLowerCase();
            if (fname.length() > 2 && fname.startsWith("_") && fname.endsWith("_"))
            {
               String vsiName = fname.substring(1, fname.length() - 1) + ".vsi";
               String vsiName2 = vsiName.replaceAll(" ", "_");
               for (File check : f.getParentFile().listFiles())
               {
                  if (check.getName().equalsIgnoreCase(vsiName) || check.getName().equalsIgnoreCase(vsiName2))
                  {
                     return true;
                  }
               }
               for (File child : f.listFiles())
               {
                  if (child.isDirectory() && child.getName().startsWith("stack"))
                  {
                     for (File item : child.listFiles())
                     {
                        if (item.isFile() && item.getName().startsWith("frame_t"))
                        {
                           return true;
                        }
                     }
                  }
               }
            }
         }
         return false;
      } else
      {
         return false;
      }
   }

   @Override
   public PhysicalSlideView getPhysicalSlide()
   {
      return getSlideSpec();
   }

   /**
    * A File whose lastModified also covers the VSI file's data folder.
    */
   public static class VsiFile extends File {

      public VsiFile(File arg0) {
         super(arg0.getPath());
      }

      @Override
      public long lastModified() {
         // Takes the latest time of the file, each stack folder and the first frame file in it; a
         // file at 1000, a folder at 1500 and a frame at 1200 give 1500. A stack folder with no
         // frame file, or a frame that cannot be opened and read, makes the result the current
         // time.
         long date = super.lastModified();

         if (this.getParentFile() != null) {
            File folder = new File(VsiPaths.getDataDirectory(this));
            if (folder.exists() && folder.isDirectory()) {
               for (File entry : folder.listFiles()) {
                  if (entry.isDirectory() && entry.getName().startsWith("stack")) {
                     date = Math.max(date,entry.lastModified());
                     File representative = FileUtils2.findFirstMatch(entry, "^frame_t.*\\.(ets|wtp)$");
                     if (representative != null && representative.exists() && representative.isFile()) {
                        date = Math.max(date,representative.lastModified());
                        // A frame that cannot be read yet counts as still being written
                        try {
                           FileInputStream stream = new FileInputStream(representative);
                           stream.read();
                           stream.close();
                        }
                        catch (IOException ex) {
                           return System.currentTimeMillis();
                        }
                     }
                     else {
                        return System.currentTimeMillis();
                     }
                  }
               }
            }
         }

         return date;
      }

   }
}
