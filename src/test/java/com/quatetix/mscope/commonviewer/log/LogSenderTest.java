package com.quatetix.mscope.commonviewer.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's log sender packs the viewer's logs from the temp directory into a dated zip (needs a display for its
 * dialogs: run under xvfb-run).
 */
class LogSenderTest {

    @Test
    void packsTheViewerLogsIntoTheChosenDirectoryOrRefusesAMissingOne(@TempDir Path tmp, @TempDir Path dest)
            throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the log sender shows dialogs");
        Files.write(tmp.resolve("mscope-standalone-slide-viewer.log"), "viewer log".getBytes(StandardCharsets.UTF_8));
        Files.write(tmp.resolve("other-program.log"), "not ours".getBytes(StandardCharsets.UTF_8));
        final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
        Thread closer = closeDialogs(dialogs);
        String oldTmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.toString());
        try {
            LogSender sender = SlideViewerLogConfig.getInstance();
            assertTrue(sender.sendLogsTo(null, dest.toFile()));
            File[] zips = dest.toFile().listFiles();
            assertEquals(1, zips.length);
            assertTrue(zips[0].getName().matches("Logs-Viewer-\\d\\d-\\d\\d-\\d{4}-\\d\\dh\\d\\d\\.zip"),
                zips[0].getName());
            List<String> names = new ArrayList<String>();
            ZipFile zip = new ZipFile(zips[0]);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    names.add(new File(e.nextElement().getName()).getName());
                }
            } finally {
                zip.close();
            }
            Collections.sort(names);
            assertEquals(java.util.Arrays.asList("mscope-standalone-slide-viewer.log", "mscopeInfos.txt",
                "workstationInfos.txt"), names);
            assertEquals(1, dialogs.size());

            assertFalse(sender.sendLogsTo(null, dest.resolve("missing").toFile()));
            assertEquals(2, dialogs.size());
        } finally {
            System.setProperty("java.io.tmpdir", oldTmp);
            closer.interrupt();
        }
    }

    @Test
    void refusesWhenTheViewerHasWrittenNoLog(@TempDir Path tmp, @TempDir Path dest) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the log sender shows dialogs");
        final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
        Thread closer = closeDialogs(dialogs);
        String oldTmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.toString());
        try {
            assertFalse(SlideViewerLogConfig.getInstance().sendLogsTo(null, dest.toFile()));
            assertEquals(0, dest.toFile().listFiles().length);
            assertEquals(1, dialogs.size());
        } finally {
            System.setProperty("java.io.tmpdir", oldTmp);
            closer.interrupt();
        }
    }

    /** Closes the dialogs of the log sender as they open, noting their titles. */
    private static Thread closeDialogs(final List<String> dialogs) {
        Thread closer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            dialogs.add(((JDialog) window).getTitle());
                            window.dispose();
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        return closer;
    }
}
