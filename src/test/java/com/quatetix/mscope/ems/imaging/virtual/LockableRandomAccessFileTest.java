package com.quatetix.mscope.ems.imaging.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockableRandomAccessFileTest {

    @TempDir
    Path dir;

    /** Readers sharing the file each read their own record when they seek and read under the lock. */
    @Test
    void sharedReadersGetTheirOwnRecords() throws Exception {
        File file = dir.resolve("records.dat").toFile();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            for (int i = 0; i < 64; i++) {
                out.writeInt(i * 1000);
            }
        }
        final LockableRandomAccessFile in = new LockableRandomAccessFile(file, "r");
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
            for (int t = 0; t < 8; t++) {
                final int first = t;
                results.add(pool.submit(() -> {
                    for (int round = 0; round < 2000; round++) {
                        int record = (first + round) % 64;
                        int value;
                        in.getLock().lock();
                        try {
                            in.seek(record * 4L);
                            value = in.readInt();
                        } finally {
                            in.getLock().unlock();
                        }
                        if (value != record * 1000) {
                            return false;
                        }
                    }
                    return true;
                }));
            }
            for (Future<Boolean> result : results) {
                assertEquals(Boolean.TRUE, result.get());
            }
        } finally {
            pool.shutdown();
            in.close();
        }
    }
}
