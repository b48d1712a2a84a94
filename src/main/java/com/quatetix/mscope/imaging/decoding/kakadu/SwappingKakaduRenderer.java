package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;

import viewer.display.RequestedImagePosition;
import viewer.display.TileBuffer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A Kakadu renderer that renders each tile into a pending surface and then
 * swaps it with the current surface.
 */
public class SwappingKakaduRenderer
    extends KakaduTileRenderer
{
    private volatile RenderedSurface pendingSurface = null;
    private volatile RenderedSurface currentSurface = null;
    private final ReadWriteLock swapLock = new ReentrantReadWriteLock();


    @Override
    public void renderTile(RequestedImagePosition position, ImageSize size, RenderRequestHandler.RenderCallback callback, boolean completelyDecoded)
    {
        // Skip empty images
        if(size.getWidth() <= 0 || size.getHeight() <= 0) {
            // Empty tiles are skipped entirely: nothing is drawn, swapped or published.
            return;
        }

        // Render to an intermediate surface so we don't mess up the target
        pendingSurface = renderTile(position, size, pendingSurface, callback, completelyDecoded);

        // Swap the image surface when we are done decoding the tile
        swapLock.writeLock().lock();
        // The pending surface is drawn without the lock, since readers only see the current one.
        // Only the reference swap is locked. The old current becomes pending and is reused for the
        // next tile when its size matches.
        try {
            // Swap the pending and current surface
            RenderedSurface tempSurface = currentSurface;
            currentSurface = pendingSurface;
            pendingSurface = tempSurface;
        } finally {
            swapLock.writeLock().unlock();
        }

        // The tile style is new for every tile: publish it.
        publish(currentSurface.getData());
    }

    @Override
    protected RenderedSurface currentSurface()
    {
        return currentSurface;
    }

    @Override
    protected Lock getLock()
    {
        // Readers hold the read lock, so a swap waits until they release the surface they are
        // using.
        return swapLock.readLock();
    }

    @Override
    public void destroy()
    {
        try {
            pendingSurface = null;
            // After destroy, currentSurface() and getTileBuffer() return null.
            currentSurface = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    protected TileBuffer getTileBuffer()
    {
        return currentSurface();
    }
}
