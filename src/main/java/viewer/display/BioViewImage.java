/*
 * Presents a BioView slide folder as one layered virtual image. setFile fixes the folder, and open
 * then loads SlideInfo from that folder and builds the layer map, so open needs setFile first. The
 * base layer is a BioViewLayer that reads one file per tile, unless scan tiles are found; then one
 * FakeVirtualImage per scan tile becomes a layer, each at twice the resolution value of the one
 * before. After open, the base layer sets the image's resolution and size. FILE_MATCHER claims
 * BioView metadata files, and it marks a file as part of a slide when a folder up to three levels
 * above it holds an rdonl.sys or .tsk file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BioViewImage extends AbstractLayeredImage implements FileSourcedImage {

	/**
	 * Used with find and a trailing $, so a name matches only when it ends in one of these six
	 * extensions, for example "slide.job" but not "slide.job.bak".
	 */
	private static final Pattern metaFilePattern = Pattern.compile(".*\\.(ini|job|sif|sys|tlf|txt)$");
	/**
	 * find looks for this text anywhere in the name, so "xrdonl.sys.old" also counts.
	 */
	private static final Pattern rdonlyFilePattern = Pattern.compile("rdonl\\.sys");
	private static final Pattern tskFilePattern = Pattern.compile(".*\\.tsk$");

	/**
	 * Replaced on every open by loadScanInfo; while it is null or has no tiles, the layer map
	 * holds only the BioViewLayer.
	 */
	private TileSource3 scanInfo; // for additional layers

	/**
	 * Parent of the file passed to setFile; getFile returns it, SlideInfo.load reads it and
	 * listFiles scans it.
	 */
	private File folder;
	private File file;

	private SlideInfo slideInfo;

	// base layer is stored at index 0
	private Map<LevelIndex, FullVirtualImage> layers = new HashMap<LevelIndex, FullVirtualImage>();

	/**
	 * Gives open the resolution and size of the whole image; it is the BioViewLayer when one was
	 * built, otherwise the first additional layer.
	 */
	private AbstractLayerImage baseLayer;

	@Override
	public void close() throws IOException {
		super.close();
	}

	@Override
	public void open() throws MScopeException, IOException {
		// slideInfo must load before initLayers, because both kinds of layer read its microns per
		// pixel and the BioViewLayer reads its tile grid.
		super.open();
		this.slideInfo = SlideInfo.load(folder);
		initLayers();

		// Both layer paths can leave this null, for example when no base layer was built and the
		// scan tile list is empty; open then fails here instead of on the calls below.
		if (baseLayer == null) {
			throw new MScopeException("Bottom layer not found");
		}
		setMagnification(slideInfo.getMagnification());
		setResolution(baseLayer.getResolution());
		setDimensions(baseLayer.getWidth(), baseLayer.getHeight());
		addProperties(slideInfo.getSummary());
	}

	private void initLayers() throws IOException, MScopeException {
		// Scan info is looked up first because whether it has tiles decides which kind of base
		// layer is built.
		loadScanInfo();
		if (hasScanLayers()) {
			addAdditionalLayers();
		} else {
			createBaseLayer();
		}
	}

	private void addAdditionalLayers() throws MScopeException, IOException {
		// When scan info is not available, a BioViewLayer is built first so that it becomes
		// baseLayer; the later put for index 0 then replaces its map entry, while baseLayer still
		// refers to it.
		if (!hasScanLayers() || !scanInfo.isAvailable()) {
			createBaseLayer();
		}
		if (hasScanLayers()) {

			List<TileSource3.TileInfo> infos = scanInfo.getTiles();
			for (int i = 0; i < infos.size(); i++) {
				FakeVirtualImage layer = new FakeVirtualImage(i, infos.get(i), "BIOVIEW_ADDITIONAL_LAYER");
				// Without a BioViewLayer, the first scan layer becomes the base, and its
				// resolution is taken from the slide's microns per pixel.
				if (baseLayer == null) {
					layer.setResolution(slideInfo.getMicronsPerPixel());
					baseLayer = layer;
				}
				// each further layer halves the resolution of the one before
				layer.setResolution(baseLayer.getResolution() * (1 << i));
				// Example: with a base resolution of 0.25, layer 2 gets 0.25 * 4 = 1.0.
				layers.put(LevelIndex.of(i), layer);
			}
		}
	}

	public void createBaseLayer() throws MScopeException, IOException {
		baseLayer = createOriginalLayer();
		layers.put(LevelIndex.of(0), baseLayer);
	}

	@Override
	public int getLayerCount(int stackIndex) {
		// Counts map entries and ignores stackIndex, so the base layer and every scan layer count
		// once.
		return layers.size();
	}

	@Override
	protected boolean isLayerEnabled(int stackIndex, int layerId) {
		// Only layer 0 is enabled, and only when the base is a BioViewLayer; FakeVirtualImage
		// layers are never enabled.
		return layerId == 0 && baseLayer instanceof BioViewLayer;
	}

	@Override
	public String getName(boolean verbose) throws MScopeException, IOException {
		if (verbose) {
			StringBuilder sb = new StringBuilder();
			sb.append("BioView Image").append("\n");
			sb.append(" width = ").append(width).append("\n");
			sb.append(" height = ").append(height).append("\n");
			sb.append(" number of layers = ").append(getLayerCount(0)).append("\n");
			// The layers come from a HashMap, so the order of the listed layers is not defined.
			for (FullVirtualImage layer : layers.values()) {
				sb.append("\t").append(layer.getName(true)).append("\n");
			}
			return sb.toString();
		} else {
			return "BioView Image, size = " + width + " x " + height + ", " + getLayerCount(0) + " layers";
		}
	}

	@Override
	public FullVirtualImage resolveLayer(LevelIndex id) throws LevelIndexException, IOException, MScopeException {
		// Only ids that initLayers stored resolve; any other id throws rather than returning null.
		FullVirtualImage im = layers.get(id);
		if (im != null) {
			return im;
		} else {
			throw new LevelIndexException("Layer " + id + " is out of bounds");
		}

	}

	@Override
	public String getFormatName() throws MScopeException {
		return VirtualImageUtils.ImageType.BIOVIEW.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.BIOVIEW.getManufacturer();
	}

	@Override
	public List<File> listFiles() throws MScopeException {
		List<File> files = new ArrayList<>();
		// slideInfo is set only by open, so this needs open first; the files under SlideInfo's
		// tile folder come before the slide folder's files.
		files.addAll(slideInfo.listFiles());
		for (File f : folder.listFiles()) {
			// Subfolders are left out, so only the plain files directly in the slide folder are
			// added.
			if (!f.isDirectory()) {
				files.add(f);
			}
		}
		return files;
	}

	@Override
	public File getParentDirectory() {
		return folder.getParentFile();
	}

	@Override
	public String getDescription() {
		return FileInfoUtils.getBaseName(file);
	}

	@Override
	public String getFileName() throws MScopeException {
		return FileInfoUtils.getExtension(file);
	}

	@Override
	public long getDataLength() throws MScopeException {
		try {
			// The size is SlideInfo's byte total; an IOException is wrapped so that callers handle
			// only MScopeException.
			return getFileSize();
		} catch (IOException e) {
			throw new MScopeException(e);
		}
	}

	@Override
	public Date getAcquisitionDate() {
		return slideInfo.getScanFinished();
	}

	@Override
	public File getFile() {
		// Returns the slide folder, not the file passed to setFile.
		return folder;
	}

	@Override
	public void setFile(File file) {
		if (file == null) {
			throw new IllegalArgumentException("file should not be null");
		}
		// The folder is derived from the file's parent, so a file without a parent leaves folder
		// null and open cannot find the slide.
		this.folder = file.getParentFile();
		this.file = file;
	}

	@Override
	public long getFileSize() throws MScopeException, IOException {
		return slideInfo.getSizeOnDisk();
	}

	private void loadScanInfo() throws IOException {
		// Opens the scan tile source on the slide folder that getFile returns.
		scanInfo = MScopeDirTileSource.open(getFile());
	}

	private boolean hasScanLayers() {
		// An empty tile list counts as no scan layers, so initLayers builds the BioViewLayer
		// instead.
		return scanInfo != null && scanInfo.getTiles().size() != 0;
	}

	public boolean hasMultipleLayers() {
		return layers.size() > 1;
	}

	/**
	 * @return a BioViewLayer for the image
	 * @throws IOException
	 *             if an I/O error occurs
	 * @throws MScopeException
	 *             if another error occurs
	 */
	public BioViewLayer createOriginalLayer() throws IOException, MScopeException {
		return new BioViewLayer(slideInfo);
	}

	public static final FileMatcher FILE_MATCHER = new FileMatcher() {
		@Override
		public FileMatch findMatch(File file, Pattern defaultIncludePattern, String defaultExcludePattern) {
			// Metadata files get a BioView FileMatch whose second argument is the result of
			// isSlideFolder; every other name goes to FileNameMatcher.INSTANCE with the default
			// patterns.
			if (metaFilePattern.matcher(file.getName()).find()) {
				return new FileMatch(file, isSlideFolder(file), false, null,
						VirtualImageUtils.ImageType.BIOVIEW.getFormat());
			} else {
				return FileNameMatcher.INSTANCE.findMatch(file, defaultIncludePattern, defaultExcludePattern);
			}
		}

		@Override
		public boolean matches(String fileName, Pattern includePattern) {
			return FileNameMatcher.INSTANCE.matches(fileName, includePattern);
		}
	};

	// looks up to three levels up for a folder holding an rdonl.sys or .tsk file
	private static boolean isSlideFolder(File file) {
		// Each pass checks the parent of the current file and then moves one level up. Example:
		// for /a/b/slide/x.ini it checks /a/b/slide, /a/b and /a.
		for (int i = 0; i < 3 && file != null; i++, file = file.getParentFile()) {
			if (file.getParentFile() != null && file.getParentFile().exists()) {
				File[] files = file.getParentFile().listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return rdonlyFilePattern.matcher(pathname.getName()).find()
								|| tskFilePattern.matcher(pathname.getName()).find();
					}
				});
				// One matching entry is enough; if none of the three folders has one, the method
				// returns false.
				if (files.length > 0) {
					return true;
				}
			}
		}
		return false;
	}

}
