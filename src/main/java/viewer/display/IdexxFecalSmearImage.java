/*
 * Builds a layered image from a directory of tile files. Layer 0 is an IdexxNativeLayer that reads
 * the tiles directly, and further layers come from a tile index opened on the same directory.
 * setFile must run before open, because it fixes both the directory and the index file. Name, date
 * and description come from the index file, and size is the sum of the directory's visible files.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class IdexxFecalSmearImage extends AbstractLayeredImage implements
		ImageFileInfo {

	/**
	 * A layer's position in this list is the layer number used by resolveLayer; after open, entry
	 * 0 is the native layer.
	 */
	private final List<FullVirtualImage> layers = new LinkedList<FullVirtualImage>();
	private File dir;
	private File tilesFile;

	@Override
	public void open() throws MScopeException, IOException {

		// The native layer is added first so that it becomes layer 0, and the image's size and
		// resolution are copied from it before the index is read.
		IdexxNativeLayer layer = new IdexxNativeLayer(dir);
		layers.add(layer);
		setDimensions(layer.getWidth(), layer.getHeight());
		setResolution(layer.getResolution());

		loadIndex();

		if (hasIndex()) {
			addDynamicLayers();
		}

		// The base open runs only after the layer list is filled.
		super.open();
	}

	private void addDynamicLayers() throws MScopeException, IOException {
		// Index entry 0 is skipped because the native layer already holds layer 0; entry i becomes
		// layer i with the resolution doubled i times, so a base resolution r gives 2r for layer 1
		// and 4r for layer 2.
		List<TileSource3.TileInfo> tileinfo = tileIndex.getTiles();
		double resolution = layers.get(0).getResolution();
		for (int i = 1; i < tileinfo.size(); i++) {
			FakeVirtualImage layer = new FakeVirtualImage(i, tileinfo.get(i),
					"IDEXX Fecal Smear Dynamic Layer");
			layer.setResolution(resolution * (1 << i));
			layers.add(layer);
		}

	}

	private TileSource3 tileIndex;

	private void loadIndex() throws IOException {
		// The index is opened on the directory, since getFile returns dir; a null result means no
		// dynamic layers are added.
		tileIndex = MScopeDirTileSource.open(this.getFile());
	}

	private boolean hasIndex() {
		// An index with no tile entries counts as absent.
		return tileIndex != null && tileIndex.getTiles().size() != 0;
	}

	@Override
	public String getName(boolean detailed) throws MScopeException, IOException {
		return "IDEXX Fecal Smear";
	}

	@Override
	protected boolean isLayerEnabled(int level, int layer) {
		return layer == 0;
	}

	@Override
	protected FullVirtualImage resolveLayer(LevelIndex layerIndex)
			throws LevelIndexException, IOException, MScopeException {
		// Layer numbers map directly to list positions; an out-of-range number raises the list's
		// IndexOutOfBoundsException rather than LevelIndexException.
		return layers.get(layerIndex.getLayer());
	}

	@Override
	public int getLayerCount(int level) {
		return layers.size();
	}

	public FullVirtualImage getNativeLayer() {
		return layers.get(0);
	}

	public boolean hasDynamicLayers() {
		return layers.size() > 1;
	}

	@Override
	public String getFormatName() throws MScopeException {
		return VirtualImageUtils.ImageType.IDEXX_FS.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.IDEXX_FS.getManufacturer();
	}

	private List<File> files = null;

	public List<File> listFiles() throws MScopeException {
		// The list is built once and cached as unmodifiable; names starting with a dot are left
		// out, and later changes to the directory are not seen.
		if (files == null) {
			List<File> tmp = new LinkedList<File>();
			for (File file : dir.listFiles()) {
				if (!file.getName().startsWith(".")) {
					tmp.add(file);
				}
			}
			files = Collections.unmodifiableList(tmp);
		}
		return files;
	}

	@Override
	public File getFile() {
		return this.dir;
	}

	@Override
	public long getFileSize() throws MScopeException, IOException {

		// Sums only the direct entries of the directory, as listed by listFiles.
		long size = 0;
		for (File file : this.listFiles()) {
			size += file.length();
		}
		return size;
	}

	@Override
	public String getFileName() throws MScopeException {
		return FileInfoUtils.getFileName(tilesFile);
	}

	@Override
	public long getDataLength() throws MScopeException {
		try {
			// return the directory size instead
			return this.getFileSize();
		} catch (IOException e) {
			// The IOException from the directory scan is wrapped so the method keeps the
			// MScopeException signature.
			throw new MScopeException(e);
		}
	}

	@Override
	public Date getAcquisitionDate() {
		return FileInfoUtils.getAcquisitionDate(tilesFile);
	}

	@Override
	public String getDescription() {
		return FileInfoUtils.getDescription(tilesFile);
	}

	@Override
	public void setFile(File file) {
		if (file == null)
			throw new IllegalArgumentException("file should not be null");
		// A directory keeps Tiles.dat inside it as the index file; a plain file is taken as the
		// index file and its parent as the directory.
		if (file.isDirectory()) {
			// Keep a reference to the tiles file
			tilesFile = new File(file, "Tiles.dat");
			this.dir = file;
		} else {
			tilesFile = file;
			this.dir = file.getParentFile();
		}
	}

}
