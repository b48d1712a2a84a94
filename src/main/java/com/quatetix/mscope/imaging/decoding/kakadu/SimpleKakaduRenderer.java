package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;

import viewer.display.RequestedImagePosition;
import viewer.display.TileBuffer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A Kakadu renderer that renders every tile into a single surface.
 */
public class SimpleKakaduRenderer
    extends KakaduTileRenderer
{

    /**
     * Volatile so currentSurface() sees the latest surface without taking the lock.
     */
    private volatile RenderedSurface surface = null;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();


    @Override
    public void renderTile(RequestedImagePosition position, ImageSize size, RenderRequestHandler.RenderCallback callback, boolean completelyDecoded)
    {

        // Render the new tile while holding the write lock
        lock.writeLock().lock();
        try {
            // The single surface is wiped and redrawn in place. The write lock keeps readers
            // holding getLock() from seeing it half drawn.
            surface=renderTile(position, size, surface, callback, completelyDecoded);
        } finally {
            lock.writeLock().unlock();
        }

        // The tile style is new for every tile: publish it
        publish(surface.getData());
    }

    @Override
    protected RenderedSurface currentSurface()
    {
        return surface;
    }

    @Override
    protected Lock getLock()
    {
        // Readers share the read lock, which blocks them while a tile is being drawn.
        return lock.readLock();
    }

    @Override
    public void destroy()
    {
        try {
            // After destroy, currentSurface() and getTileBuffer() return null.
            surface=null;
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
