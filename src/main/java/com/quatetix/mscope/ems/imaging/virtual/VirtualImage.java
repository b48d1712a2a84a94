package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalSlideView;
import viewer.display.TileSourceReader;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * A slide image read tile by tile. Images obtained from VirtualImagePool go back through its
 * checkIn methods rather than close(), so that the pool's reference counts stay correct.
 */
public interface VirtualImage extends TileSourceReader, Closeable {

    /**
     * shortName selects the short or the full form of the name.
     */
    String getName(boolean shortName) throws MScopeException, IOException;

    /**
     * FileImageSourceFactory uses this value as the media description.
     */
    String getFormatName() throws MScopeException;

    String getImageId() throws MScopeException;

    /**
     * Returns the metadata of this virtual image
     *
     * @return The metadata
     */
    List<NamedValue> getMetadata();

    /**
     * Returns the physical slide.
     *
     * @return The physical slide
     */
    PhysicalSlideView getPhysicalSlide();

    /**
     * Returns a {@link PhysicalSlide} for a given {@link PhysicalLayerIndex}.
     *
     * @param level The level
     * @return PhysicalSlide
     * @throws LevelIndexException if the level is not existent
     */
    PhysicalSlide getLevel(PhysicalLayerIndex level) throws LevelIndexException;

    /**
     * Tells whether a given associated image exists in this slide
     *
     * @param name The name of the image
     * @return true if it exists
     * @throws MScopeException If something went wrong calculating it
     */
    boolean hasAssociatedImage(String name) throws MScopeException;

    /**
     * Tells whether this virtual image is flat: a single image of a single layer, not a multi level pyramid.
     *
     * @return true if it's a flat image, else false.
     */
    boolean isFlat();
}
