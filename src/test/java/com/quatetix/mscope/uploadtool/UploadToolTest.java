package com.quatetix.mscope.uploadtool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;
import com.quatetix.mscope.commonviewer.log.LogSenderDialog;
import com.quatetix.mscope.commonviewer.log.LogSenderSuccessDialog;

import standin.MediaServerStandIn;
import viewer.display.UploadItem;

/**
 * The upload tool's job: each listed file reaches the server's upload endpoint; a refused upload fails and is
 * resumed; an uploaded file is cleared from the list. Its window's send logs button saves the upload tool's logs.
 */
class UploadToolTest {

    @Test
    void uploadsFailsResumesAndClears(@TempDir Path dir) throws Exception {
        byte[] content = new byte[300000];
        new Random(3).nextBytes(content);
        File slide = dir.resolve("slide.svs").toFile();
        Files.write(slide.toPath(), content);
        File stored = dir.resolve("server").toFile();
        MediaServerStandIn server = new MediaServerStandIn(0, stored);
        try {
            UploadTool refused = new UploadTool(server.getUrl() + "/no/such/endpoint");
            UploadItem failed = refused.add(slide);
            assertEquals(MediaStatusType.UPLOAD_FAILED, awaitEnd(failed));
            assertTrue(failed.getMedia().getMessage() != null);

            UploadTool tool = new UploadTool(server.getUrl() + "/mediaapi/upload");
            UploadItem item = tool.add(slide);
            assertEquals(MediaStatusType.UPLOADED, awaitEnd(item));
            assertEquals(100, item.getMedia().getProgress());
            assertArrayEquals(content, Files.readAllBytes(new File(stored, "slide.svs").toPath()));

            item.getContext().cancel();
            assertEquals(0, tool.getUploadModel().getMediaList().size());
        } finally {
            server.stop();
        }
    }

    @Test
    void windowSavesTheUploadToolLogs(@TempDir Path tmp, @TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display (xvfb-run)");
        Files.write(tmp.resolve("mscope-standalone-upload-tool.log"), "upload tool log".getBytes());
        File desktop = home.resolve("Desktop").toFile();
        desktop.mkdir();
        String oldTmp = System.setProperty("java.io.tmpdir", tmp.toString());
        String oldHome = System.setProperty("user.home", home.toString());
        final UploadTool tool = new UploadTool("http://127.0.0.1:1/mediaapi/upload");
        final JFrame[] frame = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    frame[0] = tool.createWindow();
                }
            });
            JButton sendLogs = (JButton) ((Container) frame[0].getContentPane().getComponent(0)).getComponent(0);
            assertEquals("Send logs", sendLogs.getText());
            SwingUtilities.invokeLater(sendLogs::doClick);
            JDialog dialog = (JDialog) awaitShowing(LogSenderDialog.class);
            SwingUtilities.invokeLater(dialog.getRootPane().getDefaultButton()::doClick);
            awaitShowing(LogSenderSuccessDialog.class).dispose();
            File[] zips = desktop.listFiles();
            assertEquals(1, zips.length);
            assertTrue(zips[0].getName().startsWith("Logs-UploadTool-"), zips[0].getName());
        } finally {
            System.setProperty("java.io.tmpdir", oldTmp);
            System.setProperty("user.home", oldHome);
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        }
    }

    private static Window awaitShowing(Class<? extends Window> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static MediaStatusType awaitEnd(UploadItem item) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            MediaStatusType status = item.getMedia().getStatus();
            if (status == MediaStatusType.UPLOADED || status == MediaStatusType.UPLOAD_FAILED) {
                return status;
            }
            Thread.sleep(50);
        }
        return item.getMedia().getStatus();
    }
}
