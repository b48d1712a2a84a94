package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.MediaMetadataTest;

import standin.MediaServerStandIn;

/**
 * The viewer's server mode opens the media of an http reference (reference=mediaId=...) through ProcessLoader: the
 * media information read from the server says the tile transport, the tile URL and the slide's size; a media the
 * server does not hold is reported as a failure; local files are left to the file producer.
 */
public class ProcessLoaderTest {

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void mediaInformationOfTheServersSlide(@TempDir Path dir) throws Exception {
        File slide = dir.resolve("slide.tif").toFile();
        MediaMetadataTest.writeTiledPyramid(slide, 1000, 600);
        server = new MediaServerStandIn(0, dir.toFile());
        String media = server.getUrl() + "/mediaapi/jdgshttp?mediaId=slide.tif";
        final List<Exception> failures = new ArrayList<Exception>();
        FailureHandler failureHandler = new FailureHandler() {
            @Override
            public void handleFailure(ProcessExecutable executable, Exception cause) {
                failures.add(cause);
            }
        };
        ProcessLoader loader = new ProcessLoader(ActionExecutor.DEFAULT, FailureHandler.NO_OP, DataProvider.NONE, null);

        DisplayRequest request = new FileSource(new URL(media), UrlParser.parse("mediaId=slide.tif"));
        assertTrue(loader.supports(request));
        assertFalse(loader.supports(new FileSource(slide)));

        final MediaInfo[] result = new MediaInfo[1];
        ResultSink<MediaInfo> sink = new ResultSink<MediaInfo>() {
            @Override
            public void onResult(MediaInfo info) {
                result[0] = info;
            }
        };
        loader.produce(request, sink, failureHandler);
        assertTrue(failures.isEmpty(), String.valueOf(failures));
        assertNotNull(result[0]);
        assertEquals("jdgs", result[0].getTransport());
        assertEquals(media, result[0].getDataUrl().toExternalForm());
        assertEquals(1000, result[0].getMetadata().getSlideSize().getWidth());
        assertEquals(600, result[0].getMetadata().getSlideSize().getHeight());

        result[0] = null;
        String unknown = server.getUrl() + "/mediaapi/jdgshttp?mediaId=none.tif";
        loader.produce(new FileSource(new URL(unknown), UrlParser.parse("mediaId=none.tif")), sink, failureHandler);
        assertNull(result[0]);
        assertEquals(1, failures.size());
    }
}
