/*
 * Turns a file URL into slide media info for the viewer. supports accepts requests whose URL
 * protocol is "file". produce opens that file as a virtual image, copies its physical slide
 * metadata, image id and format name into a new media info, and passes the info to the sink.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.DisplayRequest;
import viewer.display.VirtualSlideFactory;
import viewer.display.MediaInfo;
import viewer.display.MediaInfoImpl;
import viewer.display.MutableMediaInfo;
import viewer.display.SlideModelProducer;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.MediaType;

public class FileImageSourceFactory implements SlideModelProducer {

        @Override
        public boolean supports(DisplayRequest request) {
            return "file".equalsIgnoreCase(request.getUrl().getProtocol());
        }

        @Override
        public void produce(DisplayRequest request, ResultSink<MediaInfo> sink, FailureHandler errorHandler) {
            try {
                MutableMediaInfo mediaInfo = new MediaInfoImpl(request);
                VirtualImage store = VirtualImageUtils.open(FileUtils2.toFile(request.getUrl()), true);

                mediaInfo.setImageExtraction(false);
                mediaInfo.setNativeExport(false);

                mediaInfo.setMetadata(VirtualSlideFactory.create(store.getPhysicalSlide()));
                // Marks the media as locally transported, which is the transport name that
                // KakaduImageProducer.factory requires.
                mediaInfo.setTransport("local");
                mediaInfo.setCaption(store.getImageId());
                mediaInfo.setMediaType(MediaType.SLIDE);
                mediaInfo.setDescription(store.getFormatName());
                sink.onResult(mediaInfo);
            } catch (Exception e) {
                errorHandler.handleFailure(null, e);
            }

        }

}
