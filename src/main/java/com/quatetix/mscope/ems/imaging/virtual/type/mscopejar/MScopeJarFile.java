/*
 * Reads and writes a jar-format image container: a META-INF/media.properties entry describes the
 * qualities, the layers per quality and the tile sizes, and each tile is its own entry named like
 * a JPEG path. load opens the jar, parses the properties into a map from quality to layers, each
 * layer holding tile descriptors, and parses the annotation entries from JSON. Tile bytes are not
 * read up front; each tile fetches them when asked, from a temp file or from the opened jar. To
 * build a file, call addQuality, then addLayer, then addTile, then saveAs, which streams the
 * properties, tiles and annotations into an uncompressed (stored) jar. close releases tile temp
 * files and clears all loaded state.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;


import com.quatetix.mscope.common.media.JsonBeanMapper;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * A representation of a proprietary MScopeJar file type
 */
public class MScopeJarFile implements Closeable
{
    private static final Logger log = Logger.getLogger(MScopeJarFile.class);

    /**
     * Source or destination of the jar; close does not reset it, so load can be called again on
     * the same file.
     */
    private File file;
    /**
     * Open handle used by load and by tiles that read their bytes lazily; null before load and
     * after close.
     */
    private JarFile jarFile;
    /**
     * Metadata read from and written to META-INF/media.properties; the quality, layer and tile
     * keys are parsed by readQualities and written by addQuality and addLayer.
     */
    private final Properties properties = new Properties();
    private final ArrayList<Annotation> annotations = new ArrayList<Annotation>();
    /**
     * Layers per quality, in the order they were read or added; the list position is the layer id
     * used by addTile and by the property keys. Lookups with a float argument autobox it, so they
     * match only the exact same float value.
     */
    private final Map<Float,List<JarLayer>> layersByQuality = new HashMap<Float,List<JarLayer>>();
    /**
     * Set from resolution.threshold; stays null when that key is absent or empty.
     */
    private Long resolutionThreshold;

    public MScopeJarFile()
    {
    }

    public MScopeJarFile(File file)
    {
        this.file = file;
    }

    /**
     * Load the image and all layers
     * @throws IOException
     */
    public void load() throws IOException
    {
        // Does nothing when no file is set or the file does not exist, leaving every collection
        // empty.
        if (file != null && file.exists())
        {
            // The jar must be open before the properties can be read, and the properties must be
            // loaded before the threshold, qualities and annotations, since all three parse them.
            openJar();
            loadProperties();
            readResolutionThreshold();
            readQualities();
            loadAnnotations();
        }
    }

    @Override
    public void close() throws IOException
    {
        // Close the jar file, and release all of the temp files
        if (jarFile != null)
        {
            jarFile.close();
        }

        // Release all of the resources
        for (List<JarLayer> layers : layersByQuality.values())
        {
            for (JarLayer layer : layers)
            {
                // Releasing deletes any temp files made by addTile and drops cached tile bytes.
                layer.releaseTiles();
            }
        }

        // Reset all values
        jarFile = null;
        // The file field is left as is, so a later load can reopen the same file.
        properties.clear();
        layersByQuality.clear();
        annotations.clear();
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return this.file;
    }

    private void openJar() throws IOException
    {
        this.jarFile = new JarFile(file);
    }

    /**
     * Load the image properties
     * @throws IOException
     */
    private void loadProperties() throws IOException
    {
        // Set properties
        JarEntry entry = jarFile.getJarEntry("META-INF/media.properties");
        // The entry is read into the shared properties object that every later load step parses.
        properties.load(jarFile.getInputStream(entry));
    }

    private void readResolutionThreshold()
    {
        // Read the MScopeJar resolution threshold
        String sValue = properties.getProperty("resolution.threshold", "");
        if (sValue != null && sValue.length() > 0)
        {
            // Long.valueOf throws NumberFormatException for non-numeric text, which aborts load.
            this.resolutionThreshold = Long.valueOf(sValue);
        }
    }

    /**
     * Read all of the layers and tiles
     */
    private void readQualities()
    {
        // Get the layers per quality
        // The qualities string is a semi-colon separated list of qualities
        String[] qualities = properties.getProperty("qualities", ";").split(";");
        // The default ";" splits into no usable tokens, so a file with no qualities key gets no
        // layers; empty tokens from doubled separators are skipped below.
        List<Float> fQualities = new ArrayList<Float>();
        for (String sQuality : qualities)
        {
            if (sQuality != null && sQuality.length() > 0)
            {
                // Float.valueOf throws NumberFormatException on a malformed token.
                fQualities.add(Float.valueOf(sQuality));
            }
        }

        for (float fQuality : fQualities)
        {
            // Retrieve the number of layers
            String sLayerQualityCount = "q" + fQuality + ".layers" + ".count";
            // Keys use the float's string form, e.g. quality 0.5 gives q0.5.layers.count; a
            // quality with no count is logged and gets no map entry, so getLayers cannot be used
            // for it.
            if (TextUtils.isEmpty(properties.getProperty(sLayerQualityCount)))
            {
                log.info("MScopeJar file " + toString() + " does not contain a valid layer count number for quality " + fQuality);
                continue;
            }
            // The empty list goes in before the layers are read so the loop below can append to
            // it.
            layersByQuality.put(fQuality, new ArrayList<JarLayer>(0));

            int layerCount = Integer.valueOf(properties.getProperty(sLayerQualityCount));
            for (int layerId = 0; layerId < layerCount; layerId++)
            {
                // Read the layer properties
                String layerQualityPrefix = "q" + fQuality + ".layer." + layerId;
                // relmagidx defaults to -1 when absent, which MScopeJarLayer.getScale treats as
                // missing and replaces with a power-of-two scale.
                double scaleFactor = new Double(properties.getProperty(layerQualityPrefix + ".relmagidx", "-1"));
                // A missing width or height defaults to 0, which gives zero tile columns or rows.
                int height = new Integer(properties.getProperty(layerQualityPrefix + ".height", "0"));
                int width = new Integer(properties.getProperty(layerQualityPrefix + ".width", "0"));
                // Tile width and height have no default and must be present and nonzero, since the
                // tile counts below divide by them.
                int tileHeight = new Integer(properties.getProperty(layerQualityPrefix + ".tiles" + ".height"));
                int tileWidth = new Integer(properties.getProperty(layerQualityPrefix + ".tiles" + ".width"));

                // Figure out the number of tiles
                int tileHorizontalCount = width / tileWidth;
                // Ceiling division: width 1000 with 256-pixel tiles gives 1000/256 = 3, plus 1 for
                // the 232-pixel remainder, so 4 columns.
                if (width % tileWidth != 0){tileHorizontalCount++;}
                int tileVerticalCount = height / tileHeight;
                // Rows round up the same way: height 600 with 256-pixel tiles gives 2 plus 1 for
                // the 88-pixel remainder, so 3 rows and 12 tiles in all.
                if (height % tileHeight != 0){tileVerticalCount++;}

                // Read the layer tile properties
                List<JarTile> tiles = new ArrayList<JarTile>();
                // Tiles are appended column by column (x outer, y inner), giving (0,0), (0,1) and
                // so on; findTile searches by coordinates, so this order does not affect lookups.
                for (int x = 0; x < tileHorizontalCount; x++)
                {
                    for (int y = 0; y < tileVerticalCount; y++)
                    {
                        String tilePropertyPrefix = tilePropertyPrefix(fQuality, layerId, x, y);
                        String tilePath = tilePath(fQuality, layerId, x, y);
                        // Edge tiles may override their size with per-tile keys such as
                        // q0.5.layer.0.tile.x3.y0.width; otherwise the layer's nominal tile size
                        // is used.
                        int tileH = new Integer(properties.getProperty(tilePropertyPrefix + ".height", String.valueOf(tileHeight)));
                        int tileW = new Integer(properties.getProperty(tilePropertyPrefix + ".width", String.valueOf(tileWidth)));
                        // Only the entry name is stored here; the bytes are read from the jar when
                        // getData is called.
                        tiles.add(new LayerTile(tilePath, tileW, tileH, x, y));
                    }
                }

                // Build the mini layer
                List<JarLayer> layers = layersByQuality.get(fQuality);
                // The layer id is the loop index, which matches the list position that addTile
                // uses.
                layers.add(new QualityLayer(layerId, scaleFactor, width, height, tileWidth, tileHeight, tiles));
                layersByQuality.put(fQuality, layers);
            }
        }
    }

    /**
	 * Loads the annotations listed in the properties into the annotations list
	 */
	void loadAnnotations()
	{
		// Each non-empty path in the semicolon-separated annotations key names a jar entry that
		// holds one JSON-encoded annotation.
		for (String annotationPath : properties.getProperty("annotations", ";").split(";"))
		{
			try
			{
				// Retrieve the jar entry
				if (!TextUtils.isEmpty(annotationPath))
				{
					// The bytes are decoded with the platform default charset; a missing entry
					// reads as an empty array, which then fails to parse.
					final Annotation annotation = (Annotation) JsonBeanMapper.parseObject(new String(readEntry(jarFile, annotationPath)));

					// Add it to the list of annotations
					annotations.add(annotation);
				}
			}
			catch (Exception ex)
			{
				// Any read or parse failure is logged and skipped, so one bad annotation stops
				// neither the others nor the load.
				log.error("Unable to retrieve and/or parse the annotation: [Path=" + annotationPath + "]");
			}
		}
	}

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    /**
     * Changes only the in-memory properties; they reach disk when saveAs writes them.
     */
    public void setProperty(String key, String value)
    {
        properties.setProperty(key, value);
    }

    /**
     * Get the layers for a quality
     * @return the layers
     */
    public JarLayer[] getLayers(float fQuality)
    {
        // The quality must already be a key, read by load or added by addQuality, because the list
        // is used directly.
        List<JarLayer> layers = layersByQuality.get(fQuality);
        return layers.toArray(new JarLayer[layers.size()]);
    }


    /**
     * Returns a list of all available annotations. The annotations are
     * eagerly, rather than lazily, loaded from the jar into memory.
     */
    public Annotation[] getAnnotations()
    {
    	return annotations.toArray(new Annotation[annotations.size()]);
    }

    public void addQuality(float quality)
    {
        String qualities = properties.getProperty("qualities", "");
        // Wrapping both sides in semicolons makes the check match whole tokens: with "0.25;1.0",
        // adding 1.0 finds ";1.0;" and changes nothing, while adding 0.5 appends it to give
        // "0.25;1.0;0.5".
        if (!(";" + qualities + ";").contains(";" + Float.toString(quality) + ";"))
        {
            if (qualities.length() != 0) qualities += ";";
            qualities += Float.toString(quality);
            // The list is created only for a new quality, so adding a quality again keeps its
            // existing layers.
            layersByQuality.put(quality, new ArrayList<JarLayer>());
        }
        properties.setProperty("qualities", qualities);
    }

    public void addLayer(float quality, double scaleFactor, int width, int height, int tileWidth, int tileHeight)
    {
        // Get the current number of layers
        List<JarLayer> layers = layersByQuality.get(quality);

        // addQuality must have run first; the property index is the current layer count, so the
        // first layer of quality 1.0 writes its keys under q1.0.layer.0.
        String layerPropertyPrefix = "q" + quality + ".layer." + layers.size();
        // relmagidx is written only when positive; when it is absent, a reload reads -1 and
        // MScopeJarLayer derives the scale from the layer index.
        if (scaleFactor > 0)
        {
            properties.setProperty(layerPropertyPrefix + ".relmagidx", String.valueOf(scaleFactor));
        }
        properties.setProperty(layerPropertyPrefix + ".width", String.valueOf(width));
        properties.setProperty(layerPropertyPrefix + ".height", String.valueOf(height));
        properties.setProperty(layerPropertyPrefix + ".tiles" + ".width", String.valueOf(tileWidth));
        properties.setProperty(layerPropertyPrefix + ".tiles" + ".height", String.valueOf(tileHeight));
        // The count is one more than the layers held before this add, which keeps it in step with
        // the list.
        properties.setProperty("q" + quality + ".layers" + ".count", String.valueOf(layers.size() + 1));

        // Add the layer
        layers.add(new QualityLayer(layers.size() + 1, scaleFactor, width, height, tileWidth, tileHeight));
        layersByQuality.put(quality, layers);
    }

    /**
     * Adds a tile directly to the tile list and saves the data to a temporary file
     *
     * @throws IOException
     */
    public void addTile(float quality, int layerId, int x, int y, byte [] data) throws IOException
    {
        // Add the tile to the correct layer
        QualityLayer layer = (QualityLayer)layersByQuality.get(quality).get(layerId);
        // layerId is the position in the quality's list, and the cast needs a layer built by this
        // class; the entry name follows tilePath, e.g. q1.0.layers/layer_0/tile_x0_y0.jpg.
        String tileName = tilePath(quality, layerId, x, y);

        // Dump the data into a temp file
        File temp = File.createTempFile("mscopejar-tile-", null);
        // The bytes go to a temp file rather than staying in memory; the file is deleted when
        // saveAs or close releases the tile.
        FileOutputStream oStream = new FileOutputStream(temp);
        oStream.write(data);
        oStream.close();

        // The tile takes the layer's nominal tile size, and no per-tile size keys are written for
        // it.
        layer.tiles.add(new LayerTile(tileName, temp, layer.getTileWidth(), layer.getTileHeight(), x, y));
    }

    public void saveAs(File file) throws IOException
    {
        // The new file becomes the current file before writing, so getFile returns it from then
        // on.
        this.file = file;
        write(file, true);
    }

    private void write(File file, boolean andReload) throws IOException
    {
        // Make sure the parent directory exists
        FileUtils2.ensureDirectory(file.getParent());

        JarOutputStream oStream = null;
        try
        {
            // Create the output stream
            oStream = new JarOutputStream(new FileOutputStream(file));
            // Stored entries are not compressed, so each entry must carry its size, compressed
            // size and CRC before it is added; writeEntry sets them.
            oStream.setMethod(JarOutputStream.STORED);

            // Write the properties first
            ByteArrayOutputStream bOStream = new ByteArrayOutputStream();
            // Properties go first and include every quality, layer and count key set by the add
            // methods.
            properties.store(bOStream, null);
            writeEntry(oStream, "META-INF/media.properties", bOStream.toByteArray());

            // Write all of the tiles sequentially
            for (List<JarLayer> layers : layersByQuality.values())
            {
                for (JarLayer layer : layers)
                {
                    // Each tile's bytes come from its temp file or the opened jar and are written
                    // as their own entry, then released, which deletes any temp file.
                    for (JarTile tile : layer.getTiles())
                    {
                        // Write the tile and release it
                        writeEntry(oStream, tile.getName(), tile.getData());
                        tile.releaseData();
                    }
                }
            }

            // Write all of the annotations
            if (andReload)
            {
                // Annotations are written only when the flag is set, each as JSON under the name
                // built by annotationPath.
                for (Annotation annotation : annotations)
                {
                    writeEntry(oStream, annotationPath(annotation), JsonBeanMapper.toJson(annotation).getBytes());
                }
            }
        }
        finally
        {
            // Close the stream
            if (oStream != null)
            {
                try
                {
                    // A failure to close is only logged, so it cannot replace an exception thrown
                    // from the try block.
                    oStream.close();
                }
                catch (IOException ex)
                {
                    log.warn("Unable to close the jar output stream.", ex);
                }
            }
        }
    }

    private void writeEntry(JarOutputStream stream, String name, byte [] data) throws IOException
    {
        try
        {
            JarEntry entry = new JarEntry(name);
            // For a stored entry the size equals the compressed size, and the CRC-32 of the bytes
            // must be known up front; the output stream rejects a stored entry without them.
            entry.setSize(data.length);
            entry.setCompressedSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            stream.putNextEntry(entry);
            stream.write(data);
            stream.closeEntry();
        }
        catch (IOException ex)
        {
            // Logged with the entry name, then rethrown so the whole save fails.
            log.error("Entry failed to be added and was lost: " + name, ex);
            throw ex;
        }
    }

    public Float [] getQualities()
    {
        // The order follows the HashMap, not the order in the qualities property.
        return layersByQuality.keySet().toArray(new Float [layersByQuality.size()]);
    }

    private static byte[] readEntry(JarFile jarFile, String path) throws IOException
    {
        InputStream stream = null;
        try
        {
            if (log.isDebugEnabled()) log.debug("jarfile: " + jarFile.getName() + " path: " + path + " isnull" + (jarFile.getJarEntry(path) == null));
            JarEntry entry = jarFile.getJarEntry(path);
            // A missing entry is logged and returns an empty array instead of throwing.
            if (entry == null)
            {
                log.warn("Could not find " + path + " in jar-file " + jarFile.getName());
                return new byte[0];
            }
            // The buffer is sized from the size recorded in the entry.
            byte[] tileData = new byte[(int)entry.getSize()];
            stream = jarFile.getInputStream(entry);
            new BufferedInputStream(stream).read(tileData);
            return tileData;
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    private String tilePath(float quality, int layerId, int x, int y)
    {
        // Builds the entry name, e.g. quality 0.5, layer 1, x 2, y 3 gives
        // q0.5.layers/layer_1/tile_x2_y3.jpg; both load and addTile rely on this one form.
        return "q" + quality + ".layers" + "/layer_" + layerId + "/tile_x" + x +
                "_y" + y + ".jpg";
    }

    private String tilePropertyPrefix(float quality, int layerId, int x, int y)
    {
        // Builds the per-tile property prefix, e.g. q0.5.layer.1.tile.x2.y3, to which .width or
        // .height is appended.
        return "q" + quality + ".layer." + layerId + "." +
        		"tile." + "x" + x + ".y" + y;
    }

    /**
     * An internal representation of a layer in the MScopeJar file
     */
    private class QualityLayer implements JarLayer
    {
        final int layerId;
        final double scaleFactor;
        final int width;
        final int height;
        final int tileWidth;
        final int tileHeight;
        /**
         * Mutable so addTile can append to it; the second constructor replaces it with the list
         * built by readQualities.
         */
        List<JarTile> tiles = new ArrayList<JarTile>();

        public QualityLayer(int layerId, double scaleFactor, int width, int height, int tileWidth, int tileHeight)
        {
            this.layerId = layerId;
            this.scaleFactor = scaleFactor;
            this.width = width;
            this.height = height;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        public QualityLayer(int layerId, double scaleFactor, int width, int height, int tileWidth, int tileHeight, List<JarTile> tiles)
        {
            this.layerId = layerId;
            this.scaleFactor = scaleFactor;
            this.width = width;
            this.height = height;
            this.tiles = tiles;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        @Override
        public double getRelativeMagnification()
        {
            return scaleFactor;
        }

        @Override
        public int getHeight()
        {
            return height;
        }

        @Override
        public int getWidth()
        {
            return width;
        }

        @Override
        public int getTileHeight()
        {
            return tileHeight;
        }

        @Override
        public int getTileWidth()
        {
            return tileWidth;
        }

        @Override
        public JarTile[] getTiles()
        {
            // Returns a new array, so tiles added later are not in it.
            return tiles.toArray(new JarTile[tiles.size()]);
        }

        @Override
        public JarTile findTile(TileIndex index)
        {
            // Try to find the tile here
            for (JarTile tile : tiles)
            {
                if (tile.getX() == index.getX() && tile.getY() == index.getY())
                {
                    return tile;
                }
            }
            // Null when no tile has these coordinates; MScopeJarLayer turns that into empty tile
            // data.
            return null;
        }

        @Override
        public void releaseTiles()
        {
            // Release the tile data from all of the tiles
            for (JarTile tile : tiles)
            {
                tile.releaseData();
            }
        }
    }

    private class LayerTile implements JarTile
    {
        /**
         * Describes one tile, whose bytes come from data, from a temp file, or from the jar entry
         * with this name.
         */
        final String name;
        final int x;
        final int y;
        /**
         * Set only for tiles made by addTile; cleared once releaseData deletes the file.
         */
        File tempFile;
        byte [] data;
        final int width;
        final int height;

        public LayerTile(String name, int width, int height, int x, int y)
        {
            this.name = name;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }

        public LayerTile(String name, File tempFile, int width, int height, int x, int y)
        {
            this.name = name;
            this.tempFile = tempFile;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public int getX()
        {
            return x;
        }

        @Override
        public int getY()
        {
            return y;
        }

        @Override
        public byte [] getData() throws IOException
        {
            // Sources are tried in order: cached bytes, then the temp file from addTile, then the
            // entry in the opened jar.
            if (data != null)
            {
                return data;
            }
            if (tempFile != null)
            {
                return readTempFile();
            }
            // Needs the jar to be open; a missing entry gives an empty array.
            return readEntry(jarFile, name);
        }

        @Override
        public void releaseData()
        {
            if (data != null)
            {
                data = null;
            }
            if (tempFile != null)
            {
                // A failed delete is only logged, and the reference is dropped either way.
                if (!tempFile.delete())
                {
                    log.info("Could not delete temporary file " + tempFile.getPath());
                }
                tempFile = null;
            }
        }

        private byte[] readTempFile() throws IOException
        {
            byte[] bytes = new byte[0];
            FileInputStream stream = new FileInputStream(tempFile);

            try
            {
                // Allocate file-sized array for storage
                bytes = new byte[(int) tempFile.length()];

                // Read file content
                if (stream.read(bytes) != bytes.length)
                {
                    // A short read counts as an error instead of returning partial tile data.
                    throw new EOFException("Could not read entire tile data file");
                }
            }
            finally
            {
                // The stream is closed even when the read throws.
                stream.close();
            }

            return bytes;
        }
    }

    /**
	 * Returns a path for storing an annotation
	 */
	private String annotationPath(Annotation annotation)
	{
		// The id forms the name, e.g. id 7 gives annotations/annotation7.txt; on reload only the
		// paths listed in the annotations property are read.
		return "annotations/annotation" + annotation.getId() + ".txt";
	}
}
