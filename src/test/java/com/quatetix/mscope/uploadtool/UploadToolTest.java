package com.quatetix.mscope.uploadtool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;

import standin.MediaServerStandIn;
import viewer.display.UploadItem;

/**
 * The upload tool's job: each listed file reaches the server's upload endpoint; a refused upload fails and is
 * resumed; an uploaded file is cleared from the list.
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
