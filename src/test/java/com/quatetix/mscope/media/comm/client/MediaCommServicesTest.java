package com.quatetix.mscope.media.comm.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributeServiceException;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApiImpl;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApiMediaCommImpl;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateImpl;

import standin.MediaServerStandIn;
import viewer.display.FileSource;
import viewer.display.Pair;

/**
 * The MediaComm clients against the media server stand-in: attributes are listed and updated, the server's
 * validation errors reach the caller; a viewer state is saved and read back.
 */
class MediaCommServicesTest {

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private MediaCommClient start(Path dir) throws Exception {
        Files.write(dir.resolve("attributes.properties"), "Stain=HE\nSection=1\n".getBytes(StandardCharsets.UTF_8));
        server = new MediaServerStandIn(0, dir.toFile());
        return new MediaCommClient(new URL(server.getUrl() + "/mediacomm-api"), 5000);
    }

    @Test
    void attributesAreListedUpdatedAndValidated(@TempDir Path dir) throws Exception {
        AttributesApiImpl api = new AttributesApiImpl(start(dir));
        FileSource slide = new FileSource(new URL("http://127.0.0.1/media?mediaId=7"),
                Collections.singletonMap("mediaId", "7"));

        api.updateAttribute(new ImmutableNameValuePair("Section", "12"), slide);
        StringBuilder listed = new StringBuilder();
        for (Pair<NamedValue, Boolean> attribute : api.listAttributes(slide)) {
            listed.append(attribute.first.getName()).append('=').append(attribute.first.getValue()).append(';');
        }
        assertEquals("Section=12;Stain=HE;", listed.toString());

        assertThrows(AttributeServiceException.class,
                () -> api.updateAttribute(new ImmutableNameValuePair("Section", "twelve"), slide));
        assertThrows(AttributeServiceException.class,
                () -> api.updateAttribute(new ImmutableNameValuePair("Stain", " "), slide));
    }

    @Test
    void viewerStateIsSavedAndReadBack(@TempDir Path dir) throws Exception {
        ViewerStateApiMediaCommImpl api = new ViewerStateApiMediaCommImpl(start(dir));
        byte[] data = {1, 2, 3};
        ViewerState saved = api.saveViewerState(new ViewerStateImpl(null, "Tumour margin", "left lobe", 0L, 0L,
                new byte[0], 1, data, 1, new byte[] {4}));
        ViewerState read = api.getViewerState(saved.getId());
        assertEquals("Tumour margin", read.getTitle());
        assertArrayEquals(data, read.getApplicationData());
        assertThrows(Exception.class, () -> api.getViewerState(saved.getId() + 1));
    }
}
