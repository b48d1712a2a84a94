package com.quatetix.mscope.ems.imaging.virtual;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A random access file shared by several readers (the layers and tiles of one slide). A reader holds
 * {@link #getLock()} from its seek until it has read what it needs, so that no other reader moves the file
 * pointer in between.
 */
public class LockableRandomAccessFile extends RandomAccessFile {

    private final Lock lock = new ReentrantLock();

    public LockableRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public LockableRandomAccessFile(String name, String mode) throws FileNotFoundException {
        super(name, mode);
    }

    /** The lock to hold around each seek-and-read sequence. */
    public Lock getLock() {
        return lock;
    }
}
