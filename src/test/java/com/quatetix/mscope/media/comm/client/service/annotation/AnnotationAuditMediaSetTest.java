package com.quatetix.mscope.media.comm.client.service.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.Rectangle;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.audit.AuditApiImpl;
import com.quatetix.mscope.viewer.component.annotations.AnnotationRequestFactory;

import standin.MediaServerStandIn;
import viewer.display.FileSource;

/**
 * The annotation, audit and media-set clients against the media server stand-in: annotations are saved, listed
 * again in their order and deleted; an audited event reaches the server.
 */
class AnnotationAuditMediaSetTest {

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private MediaCommClient start(Path dir) throws Exception {
        server = new MediaServerStandIn(0, dir.toFile());
        return new MediaCommClient(new URL(server.getUrl() + "/mediacomm-api"), 5000);
    }

    private static Annotation box(String title) {
        Rectangle shape = new Rectangle();
        shape.setX1(0.1);
        shape.setY1(0.1);
        shape.setX2(0.4);
        shape.setY2(0.3);
        Annotation annotation = new Annotation();
        annotation.setShape(shape);
        annotation.setTitle(title);
        return annotation;
    }

    @Test
    void annotationsAreSavedOrderedAndDeleted(@TempDir Path dir) throws Exception {
        AnnotationApiImpl api = new AnnotationApiImpl(new AnnotationRequestFactory(), start(dir));
        FileSource slide = new FileSource(new URL("http://127.0.0.1/media?mediaId=a.tif"),
                Collections.singletonMap("mediaId", "a.tif"));
        Annotation first = api.save(slide, box("Margin"), Collections.<Integer>emptyList());
        Annotation second = api.save(slide, box(""), Collections.<Integer>emptyList());
        api.order(slide, java.util.Arrays.asList(second.getId(), first.getId()));

        List<String> titles = new ArrayList<String>();
        for (Annotation annotation : api.list(slide)) {
            titles.add(annotation.getTitle());
        }
        assertEquals(java.util.Arrays.asList("", "Margin"), titles);

        api.delete(slide, second);
        assertEquals(1, api.list(slide).size());
        assertThrows(AnnotationApiException.class, () -> api.delete(slide, second));
    }

    @Test
    void auditedEventReachesTheServer(@TempDir Path dir) throws Exception {
        new AuditApiImpl(start(dir)).recordMediaEventAudit(new MediaIdentifier("a.tif"), "media", 1);
        assertEquals(Collections.singletonList("audit media x1 a.tif"), server.getRecords());
    }
}
