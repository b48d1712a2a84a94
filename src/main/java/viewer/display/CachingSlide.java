/*
 * Presents a wrapped VirtualImage as a VirtualSlide and forwards most calls to it. The merged
 * layout is built once, on first use by getLayout, and is shared by the size, magnification and
 * layer lookups until reset clears it. A tile source for each layer key is taken from the shared
 * TileSourceCache on that layer's first tile request and kept in a map, and close hands each one
 * back to that cache. Sub-image and file-info calls reach the wrapped image only when it
 * implements the matching interface; otherwise they throw or return a default.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wraps a virtual image and caches its merged layout and the tile
 * sources opened for its layers.
 */
public class CachingSlide implements VirtualSlide {
	
	//============================================================
	// Static
	//------------------------------------------------------------
	
	private static final Logger LOG = Logger.getLogger(CachingSlide.class);
	
	//============================================================
	// Members
	//------------------------------------------------------------
	
	private VirtualImage slide;
	/**
	 * Null until the first getLayout call, and set back to null by reset.
	 */
	private PhysicalSlideView cachedLayout;
	/**
	 * Only getTile reads it, to build the path part of each tile source key; setFile does not
	 * change it.
	 */
	private File file;
	
	/**
	 * Holds the sources this slide took from the shared TileSourceCache, keyed by the tile's layer
	 * key; close releases them.
	 */
	private Map<TileLayerKey, LayerTileSource> tileCache;
	
	/**
	 * @param slide the image to wrap
	 * @param file  the file of the image, whose path keys its layers' tile sources
	 */
	public CachingSlide(VirtualImage slide, File file) {
		this.slide = slide;
		this.file = file;
		this.tileCache = new HashMap<TileLayerKey, LayerTileSource>();
	}
	
	//============================================================
	// Implementation of VirtualSlide
	//------------------------------------------------------------
	
	@Override
	public String describe(boolean html) throws MScopeException, IOException {
		return slide.getName(html);
	}

	@Override
	public boolean isLoaded() {
		return slide.isOpen();
	}

	@Override
	public void load() throws MScopeException, IOException {
		if (!slide.isOpen()) {
			slide.open();
		}
	}

	@Override
	public void close() throws IOException {
		// Each source was acquired through TileSourceCache.getInstance().get in getTile, so
		// release goes back to that same instance.
		final Collection<LayerTileSource> toClose = tileCache.values();
		for (LayerTileSource source : toClose) {
			TileSourceCache.getInstance().release(source);
		}
	}

	@Override
	public String getFormatName() throws MScopeException {
		return slide.getFormatName();
	}

	@Override
	public boolean isTiled() {
		return slide.isFlat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return slide.getImageId();
	}

	@Override
	public boolean hasAttribute(String name) throws MScopeException {
		return slide.hasAssociatedImage(name);
	}

	@Override
	public List<NamedValue> getAttributes() {
		return slide.getMetadata();
	}

	/**
	 * Merges the physical slide's layers only when no layout is cached, so repeated calls reuse
	 * one merged view.
	 */
	public PhysicalSlideView getLayout() {
		if (cachedLayout == null) {
			cachedLayout = LayerMerger.mergeLayers(slide.getPhysicalSlide());
		}
		return cachedLayout;
	}
	
	@Override
	public PhysicalSlideView getRootLayout() {
		return getLayout();
	}

	@Override
	public PhysicalSlide getLayerAt(PhysicalLayerIndex layerId) throws LevelIndexException {
		final PhysicalImageView image = getLayout().getImage(layerId.getLevel());
		int index = -1;
		// Turns a position in the merged layout into a native layer index by counting native
		// layers from position 0 up to the requested one. If the flags for positions 0, 1 and 2
		// are native, merged and native, then position 2 gives index 1 and position 1 gives index
		// 0.
		for (int i = 0; i <= layerId.getLayer(); i++) {
			if (((PhysicalSlide) image.getLayer(i)).isNativeLayer()) {
				index++;
			}
		}
		// Still -1 only when no position up to the requested one is native.
		if (index == -1) {
			throw new IllegalArgumentException("Could not find native layers.");
		}
		
		return slide.getLevel(new PhysicalLayerIndex(layerId.getLevel(), index));
	}

	@Override
	public Tile getTile(TileIndex tileId) throws LevelIndexException, 
			MScopeException, IOException, TileIndexException {
		
		final PhysicalSlideView layout = getLayout();
		// On a map miss the source is looked up and cached once; later tiles from the same layer
		// reuse it.
		LayerTileSource tileSource = tileCache.get(tileId.getLayerKey());
		if (tileSource == null) {
			// Finds the layer by the key's image id and then its layer id. When none is found
			// nothing is cached, and the exception below is thrown.
			final PhysicalSlide layer = PhysicalSlideUtils.findLayer(
					PhysicalSlideUtils.findImage(layout, tileId.getLayerKey().getImageId()),
					tileId.getLayerKey().getLayerId());
			if (layer != null) {
				// Adds this file's absolute path to the level index, so the key given to the
				// shared cache is tied to this file as well as to the layer.
				LevelIndex layerId = LevelIndex.withPath(new LevelIndex(tileId.getLayerKey()), file.getAbsolutePath());
				// The shared cache returns the general source type, and this cast to
				// LayerTileSource expects a layer source for this spec.
				tileSource = (LayerTileSource)TileSourceCache.getInstance().get(
						new TileSourceSpec(layerId, layer.getScale()));
				tileCache.put(tileId.getLayerKey(), tileSource);
			}
		}
		
		if (tileSource != null) {
			final Tile t = tileSource.getTile(tileId.getCoordinate());
			return t;
		}
		else {
			throw new MScopeException("Tile with id: " + TextUtils.describe(tileId) + " could not be retrieved.");
		}
	}

	@Override
	public VirtualImage getSubImage(SubImageType imageType) 
			throws IllegalArgumentException, MScopeException {
		// getSubImageTypes returns an empty list when the wrapped image has no sub-images, so
		// callers can check it before calling this method, which throws in that case.
		if (slide instanceof SubImageProvider) {
			return ((SubImageProvider)slide).getSubImage(imageType);
		}
		else {
			throw new IllegalArgumentException("Slide contains no sub-images");
		}
	}

	@Override
	public Collection<SubImageType> getSubImageTypes() {
		if (slide instanceof SubImageProvider) {
			return ((SubImageProvider)slide).getSubImageTypes();
		}
		else {
			return Collections.emptyList();
		}		
	}

	//============================================================
	// ImageFileInfo
	//------------------------------------------------------------

	@Override
	public File getFile() {
		// Like the other file-info methods below, this gives a default (null, 0 or an empty
		// string) when the wrapped image does not implement ImageFileInfo.
		if (slide instanceof ImageFileInfo) {
			return ((ImageFileInfo)slide).getFile();
		} else {
			return null;
		}
	}

	@Override
	public long getFileSize() throws MScopeException, IOException {
		if (slide instanceof ImageFileInfo) {
			return ((ImageFileInfo)slide).getFileSize();
		} else {
			return 0;
		}
	}

	@Override
	public String getFileName() throws MScopeException {
		if (slide instanceof ImageFileInfo) {
			return ((ImageFileInfo)slide).getFileName();
		} else {
			return "";
		}
	}

	@Override
	public long getDataLength() throws MScopeException {
		if (slide instanceof ImageFileInfo) {
			return ((ImageFileInfo)slide).getDataLength();
		} else {
			return 0;
		}
	}

	@Override
	public Date getAcquisitionDate() {
		if (slide instanceof ImageFileInfo) {
			return ((ImageFileInfo)slide).getAcquisitionDate();
		} else {
			return null;
		}
	}
	
	@Override
	public String getMetadata() {
		if (slide instanceof ImageFileInfo) {
			// Fills the metadata string with the wrapped image's description.
			return ((ImageFileInfo)slide).getDescription();
		} else {
			return "";
		}		
	}
	
	@Override
	public void setFile(File file) {
		// Only the wrapped image's file changes; the file field kept for tile keys does not.
		if (slide instanceof ImageFileInfo) {
			((ImageFileInfo)slide).setFile(file);
		}
	}

	//============================================================
	// Convenience methods
	//------------------------------------------------------------
	
	@Override
	public int getLayerScale(int level) {
		// Returns the layer count of the merged image at this level.
		return getLayout().getImage(level).getLayerCount();
	}
	
	@Override
	public int getWidth() {
		return getLayout().getSlideSize().getWidth();
	}

	@Override
	public int getHeight() {
		return getLayout().getSlideSize().getHeight();
	}
	
	@Override
	public int getMagnification() {
		// Rounds the bottom magnification to the nearest whole number, so 19.6 becomes 20.
		return (int)Math.round(getLayout().getBottomMagnification());
	}

	@Override
	public double getPixelSpacing() {
		return getLayout().getBottomMicronsPerPixel();
	}
	
	//============================================================
	// Other accessors
	//------------------------------------------------------------
	
	public VirtualImage getSource() {
		return slide;
	}

	//============================================================
	// State management
	//------------------------------------------------------------
	
	/**
	 * Clears the cached layout and resets the wrapped slide.
	 */
	@Override
	public void reset() {
		// The next getLayout call merges the layers again. The tile source map is left as it is.
		cachedLayout = null;
		if (slide instanceof VirtualSlide) {
			((VirtualSlide)slide).reset();
		}
	}

	@Override
	public PhysicalSlideView getPhysicalLayout() {
		return getLayout();
	}
	
}
