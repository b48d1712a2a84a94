/*
 * Rewrites an image file as a new tiled file. The image is checked out of the shared pool, and its
 * layout supplies the zoom levels and z-blocks that become layers on a TiledFileWriter. Each
 * 512-pixel cell of every level and block is then rendered onto a white background, JPEG-encoded
 * and written. Two passes are needed because every layer is registered with addLayer before any
 * writeTile call. At the end the writer is closed and the image is checked back into the pool.
 * main retiles each argument file at scale 0.75.
 */
package com.quatetix.mscope.ems.imaging.tool.retiling;

import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.Renderer;
import viewer.display.RendererFactory;
import viewer.display.SlideViewport;
import viewer.display.SlideZoomLevel;
import viewer.display.TiledFileWriter;
import viewer.display.TileWriter;
import viewer.display.ZLevel;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.ems.imaging.virtual.VirtualTileSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;
import com.quatetix.mscope.imaging.util.DefaultTileSetBuilder;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.imaging.util.TileSetBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SimpleRetileTool {

    public static void retile(File file, float scale) throws MScopeException, IOException {

        // Checked out at scale 1; paired with the checkIn at the end of this method.
        VirtualImage image = VirtualImagePool.getInstance().checkOutWithScale(file, 1f, false);

        VirtualTileSource source = new VirtualTileSource(image);

        ImageLayout imgLayout = VirtualSlideFactory.create(image.getPhysicalSlide());
        TileSetBuilder builder = new DefaultTileSetBuilder();

        // The same scale value is passed both to the writer's constructor and as its quality.
        TileWriter tileWriter = new TiledFileWriter(file, scale);
        tileWriter.setQuality(scale);

        // Initialize tiles:
        int i = 0;
        // Edge length in pixels, used both as the registered layer tile size and as the grid cell
        // size in the second pass.
        int defaultTileSize = 512;
        for (SlideZoomLevel level : imgLayout.getLevels()) {
            for (ZLevel layer : imgLayout.getBlocks()) {
                // The key pairs the level counter i with the block index. Both passes count i the
                // same way, so the keys written later match the layers registered here.
                tileWriter.addLayer(TileLayerKey.of(i, layer.getIndex()), level.getSize(),
                    new ImageSize(defaultTileSize, defaultTileSize));
            }
            i++;
        }

        i = 0;
        for (SlideZoomLevel level : imgLayout.getLevels()) {
            // Ceiling division keeps a partial last column or row. For example, width 1300 gives
            // 1300/512 = 2.54, so 3 columns, and the last column starts at pixel 1024.
            int columns = (int)Math.ceil((double)level.getSize().getWidth() / defaultTileSize);
            int rows = (int)Math.ceil((double)level.getSize().getHeight() / defaultTileSize);
            for (ZLevel renderable : imgLayout.getBlocks()) {
                SlideViewport viewport = imgLayout.viewportFor(level, renderable);
                TileLayerKey key = TileLayerKey.of(i, renderable.getIndex());

                for (int column = 0; column < columns; column++) {
                    for (int row = 0; row < rows; row++) {
                        // The cell rectangle is in level pixels: column 2, row 1 gives origin
                        // (1024, 512) and size 512x512.
                        MediaScale scaleSize = MediaScale.of(column * defaultTileSize, row * defaultTileSize,
                            defaultTileSize, defaultTileSize);
                        TileSet2 tileSet = builder.buildTileSet(viewport, scaleSize, ImageSelection.DEFAULT);

                        // Cells with no source tiles are skipped, so nothing is written for them.
                        if (!tileSet.isEmpty()) {
                            Renderer renderer = RendererFactory.createRendererWithOption(viewport, tileSet, scaleSize,
                                source, false);
                            BufferedImage img = new BufferedImage(defaultTileSize, defaultTileSize,
                                BufferedImage.TYPE_INT_RGB);

                            Graphics2D g2d = img.createGraphics();
                            // TYPE_INT_RGB starts black, so the cell is filled white first. Any
                            // area the renderer leaves unpainted, such as the part of a partial
                            // last tile past the image edge, then comes out white.
                            g2d.setColor(Color.WHITE);
                            g2d.fillRect(0, 0, defaultTileSize, defaultTileSize);
                            g2d.dispose();

                            renderer.render(img);

                            ByteArrayOutputStream os = new ByteArrayOutputStream();

                            ImageIO.write(img, "JPEG", os);

                            // The bytes handed to the writer are the JPEG-encoded cell, not raw
                            // pixels.
                            tileWriter.writeTile(key, column, row, os.toByteArray());

                            os.close();
                        }

                    }
                }
            }
            i++;
        }

        // Closed only after every level, block and cell has been written.
        tileWriter.close();

        VirtualImagePool.getInstance().checkIn(image);

    }

    public static void main(String[] args) {
        // Sets the tile set builder's logger to INFO, which hides its debug output during the many
        // per-cell builds.
        Logger.getLogger(DefaultTileSetBuilder.class).setLevel(Level.INFO);

        for (String inName : args) {
            try {
                SimpleRetileTool.retile(new File(inName), 0.75f);
            } catch (Exception e) {
                System.err.println("Could not retile " + inName + ": " + e.toString());
                e.printStackTrace();
            }
        }
    }
}
