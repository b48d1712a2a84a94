/*
 * Presents one pyramid level whose tiles are already written as an ImageLayer, so it can be
 * rendered like a slide; LowQualityTileGenerator.generateLowerLayers builds one for the level
 * above the one it creates. Every answer comes from three constructor values: the level gives the
 * scale 1/2^level and the tile layer key, the image size gives the extent, and the tile size gives
 * the grid. The layer holds one LevelFrame, whose getTile describes the tile grid, and its zoom
 * and resolution are single fixed entries with no neighbours.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.NoTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlides;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A slide made of a single pyramid level, described by the level, its image size and its tile
 * size.
 */
public class SingleLevelSlide implements ImageLayer {

  /**
   * Pyramid level index; level n is drawn at scale 1/2^n, so level 2 gives 0.25, and the same
   * number keys the tile layer the frame reads from.
   */
  private int level;
  /**
   * Pixel size of the whole level, not of one tile.
   */
  private ImageSize imageSize;
  /**
   * Size of one stored tile; the image size divided by it, rounded up, gives the tile grid.
   */
  private ImageSize tileSize;

  /**
   * Built once in the constructor, so getImages always hands out the same frame instance.
   */
  private LevelFrame frame;

  /**
   * Constructor
   *
   * @param level pyramid level
   * @param imageSize image size
   * @param tileSize tile size
   */
  public SingleLevelSlide(int level, ImageSize imageSize, ImageSize tileSize) {
    this.level = level;
    this.imageSize = imageSize;
    this.tileSize = tileSize;

    frame = new LevelFrame();
  }

  /** the single level frame implementation. */
  private class LevelFrame implements PhysicalImage3 {

    @Override
    public TileLayerKey getTileSource() {
      // Tiles are read from the layer keyed only by this level number.
      return TileLayerKey.of(level);
    }

    @Override
    public ImageType getImageType() {
      return ImageType.HR_BRIGHT_FIELD;
    }

    @Override
    public MediaOrigin getDimensions() {
      return new MediaOrigin();
    }

    @Override
    public ImageSize getTileSize() {
      // A new ImageSize built from the full level size, so getPixelSize, which pairs it with a
      // default origin, spans the entire level.
      return new ImageSize(imageSize);
    }

    @Override
    public MediaScale getPixelSize() {
      return new MediaScale(getDimensions(), getTileSize());
    }

    @Override
    public ImageSize getOverlap() {
      return new ImageSize(tileSize);
    }

    @Override
    public ImageSize getDisplaySize() {
      return new ImageSize();
    }

    @Override
    public MediaOrigin getOffset() {
      return getDimensions();
    }

    @Override
    public MaximumTileDisplacement getMaxTileDisplacement() {
      return new NoTileDisplacement();
    }

    @Override
    public MediaType2 getRegion() {
      // The grid is the image size over the tile size, rounded up per axis: a 1000x600 level with
      // 256x256 tiles gives ceil(3.9)=4 columns and ceil(2.34)=3 rows.
      double width = Math.ceil(imageSize.getWidth() / (double) tileSize.getWidth());
      double height = Math.ceil(imageSize.getHeight() / (double) tileSize.getHeight());
      return new MediaType2((int) width, (int) height);
    }

    @Override
    public double getScale() {
      return 1.0;
    }

    @Override
    public ImageLayer getMagnificationLevel() {
      return SingleLevelSlide.this;
    }

    @Override
    public double getDownsample() {
      // Delegates to the outer layer, so the downsample is 1/2^level even though this frame's own
      // getScale is fixed at 1.0.
      return SingleLevelSlide.this.getScale();
    }

    @Override
    public PhysicalSlide getTile() {
      // A new slide description is created on each call: index 0, one Z level (0), no overlap or
      // displacement, and null for both the image and the alpha colour.
      return new PhysicalSlide() {
        @Override
        public int getIndex() {
          return 0;
        }

        @Override
        public double getMagnification() {
          return 0;
        }

        @Override
        public double getScale() {
          return SingleLevelSlide.this.getScale();
        }

        @Override
        public double getMicronsPerPixel() {
          return 0;
        }

        @Override
        public ImageSize getTileSize() {
          return tileSize;
        }

        @Override
        public MediaType2 getTileCount() {
          double width = Math.ceil(imageSize.getWidth() / (double) tileSize.getWidth());
          double height = Math.ceil(imageSize.getHeight() / (double) tileSize.getHeight());

          return new MediaType2((int) width, (int) height);
        }

        @Override
        public ImageSize getTileOverlap() {
          return new ImageSize();
        }

        @Override
        public MaximumTileDisplacement getMaximumTileDisplacement() {
          return new NoTileDisplacement();
        }

        @Override
        public ImageSize getLayerSize() {
          return imageSize;
        }

        @Override
        public SlideImage getImage() {
          return null;
        }

        @Override
        public LayerKey getKey() {
          // The key pairs a fixed first value of 0 with this level.
          return new LayerKey(0, level);
        }

        @Override
        public Color getAlphaColour() {
          return null;
        }

        @Override
        public Iterable<Integer> getZLevels() {
          return Arrays.asList(0);
        }

        @Override
        public boolean hasMultipleZLevels() {
          return false;
        }

        @Override
        public boolean isNativeLayer() {
          return false;
        }

        public int compare(PhysicalSlide other) {
          return PhysicalSlides.compareLayers(this, other);
        }

        @Override
        public int compareTo(Object arg0) {
          // The argument is cast, so comparing with anything that is not a PhysicalSlide throws
          // ClassCastException; the order itself comes from PhysicalSlides.compareLayers.
          return compare((PhysicalSlide) arg0);
        }
      };
    }
  }

  @Override
  public double getScale() {
    // Shifting 1 left by level gives 2^level, so level 3 yields 1/8 = 0.125; the cast to double
    // avoids integer division, which would give 0 for every level above 0.
    return 1 / (double) (1 << level);
  }

  @Override
  public ImageSize getSize() {
    return imageSize;
  }

  @Override
  public Iterable<PhysicalImage3> getImages() {
    // Always the single frame, which is why getImageCount returns 1 and getSortedImages ignores
    // its comparator.
    return Arrays.asList((PhysicalImage3) frame);
  }

  @Override
  public int getImageCount() {
    return 1;
  }

  @Override
  public ImageLayout getLevel() {
    return VirtualSlideFactory.DEFAULT_IMAGE;
  }

  @Override
  public SlideViewport selectZoom(ZoomLevel zoom) {
    // Both selectors delegate to deriveLevel or deriveRegion, which return null, so no viewport is
    // produced for any zoom or resolution.
    return deriveLevel(zoom);
  }

  @Override
  public SlideViewport selectResolution(Resolution resolution) {
    return deriveRegion(resolution);
  }

  public SlideViewport deriveLevel(ZoomLevel newScale) {
    return null;
  }

  public SlideViewport deriveRegion(Resolution newResolution) {
    return null;
  }

  @Override
  public Iterable<PhysicalImage3> getSortedImages(Comparator<PhysicalImage3> order) {
    return getImages();
  }

  @Override
  public boolean isScaled() {
    return false;
  }

  @Override
  public ZoomLevel getZoom() {
    // A new single-entry zoom chain is built on each call: no next or previous level, isLast and
    // isFixed true, magnification 2^level and pixel size equal to the scale, e.g. 4 and 0.25 at
    // level 2.
    return new ZoomLevel() {
      @Override
      public String getName() {
        return "";
      }

      @Override
      public double getPixelSize() {
        return SingleLevelSlide.this.getScale();
      }

      @Override
      public ZoomLevel getNext() {
        return null;
      }

      @Override
      public ZoomLevel getPrevious() {
        return null;
      }

      @Override
      public double getMagnification() {
        return 1 << level;
      }

      @Override
      public double getScale() {
        return SingleLevelSlide.this.getScale();
      }

      @Override
      public boolean isDefault() {
        return false;
      }

      @Override
      public boolean isFixed() {
        return true;
      }

      @Override
      public boolean isLast() {
        return true;
      }

      @Override
      public int compareTo(ZoomLevel arg0) {
        return compare((ZoomLevel) arg0);
      }

      /**
       * Compares this with the specified object for order. Returns a negative integer, zero, or a
       * positive integer as this object is less than, equal to, or greater than the specified
       * object.
       *
       * @param arg0 the Object to be compared.
       * @return a negative integer, zero, or a positive integer as this object is less than, equal
       *     to, or greater than the specified object.
       */
      public int compare(ZoomLevel arg0) {
        return SlideUtils.compareByPosition(this, arg0);
      }
    };
  }

  @Override
  public Resolution getResolution() {
    // Like getZoom, a fresh resolution at index 0 with no neighbours.
    return new Resolution() {
      @Override
      public String getLabel() {
        return "";
      }

      @Override
      public Resolution getNextResolution() {
        return null;
      }

      @Override
      public Resolution getPreviousResolution() {
        return null;
      }

      @Override
      public int getIndex() {
        return 0;
      }

      @Override
      public boolean isAbsolute() {
        return true;
      }

      @Override
      public boolean isFinal() {
        return true;
      }

      @Override
      public int compareTo(Resolution arg0) {
        return compare((Resolution) arg0);
      }

      /**
       * Compares this with the specified object for order. Returns a negative integer, zero, or a
       * positive integer as this object is less than, equal to, or greater than the specified
       * object.
       *
       * @param arg0 the Object to be compared.
       * @return a negative integer, zero, or a positive integer as this object is less than, equal
       *     to, or greater than the specified object.
       */
      public int compare(Resolution arg0) {
        // Returns 0 for any argument, so every resolution orders equal to this one.
        return 0;
      }
    };
  }
}
