package com.quatetix.mscope.media.comm.service.report;

import viewer.display.ImagePosition;
import viewer.display.MediaCodec;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.Pair;

import com.quatetix.mscope.media.comm.client.service.report.ReportImage;
import com.quatetix.mscope.media.comm.client.service.report.ReportImageImpl;
import com.quatetix.mscope.media.comm.service.ImageFormatCodec;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.NewReportImageMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageDataMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageListMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageMetaDataMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageThumbnailDataListMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageThumbnailDataMsg;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains static methods for parsing messages related to {@link ReportImage
 * ReportImages}.
 */
public class ReportImageMessages {

    /**
     * Parses the message data and returns a list of {@link ReportImage
     * ReportImages} found in the data.
     *
     * @param data the message data
     *
     * @return the list of {@code ReportImages} parsed from the data
     *
     * @throws IOException if an error occurs reading the data
     */
    public static Iterable<ReportImage> parseImageList(byte[] data) throws IOException {
        try {
            // The list is filled only after the whole message parses, so a failure returns nothing
            // partial.
            List<ReportImage> images = new LinkedList<>();

            ReportImageListMsg msg = ReportImageListMsg.parseFrom(data);

            for (ReportImageMsg imgMsg : msg.getImagesList()) {
                // A malformed nested metadata blob in any one image makes the whole list fail with
                // IOException.
                images.add(toReportImage(imgMsg));
            }

            return images;
        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Error reading list of report images: " + ex);
        }
    }

    /**
     * Parses the message data and returns the {@link ReportImage} contained
     * in the data.
     *
     * @param data the message data
     *
     * @return the {@code ReportImage} contained the message
     *
     * @throws IOException if an error occurs reading the data
     */
    public static ReportImage parseImage(byte[] data) throws IOException {
        try {
            return toReportImage(ReportImageMsg.parseFrom(data));
        } catch (InvalidProtocolBufferException ex) {
            // This uses the same text as the list parser even though only one image is read.
            throw new IOException("Error reading list of report images: " + ex);
        }
    }

    /**
     * The image metadata is carried as an opaque nested byte field, so it goes through a second
     * protobuf parse here. It must stay in the format encodeMetaData writes.
     */
    private static ReportImage toReportImage(ReportImageMsg msg) throws IOException {
        Pair<MediaIdentifier,ImagePosition> metaData =
            parseMetaData(msg.getMetaData().toByteArray());

        // The image ID comes from the outer message, while media and position come from the nested
        // metadata.
        return new ReportImageImpl(msg.getId(), metaData.first, metaData.second);
    }

    /**
     * Encodes the image and meta data into a byte array that can be sent to the
     * service.
     *
     * @param image the image data
     * @param identifier identifier of the media for the image
     * @param position position of the image
     *
     * @return the message data
     */
    public static byte[] encodeImage(byte[] image,
                                     MediaIdentifier identifier,
                                     ImagePosition position) {
        // The metadata is embedded as already-encoded bytes, mirroring how toReportImage decodes
        // it. ByteString.copyFrom copies both arrays, so later changes to the caller's image array
        // do not alter the message.
        NewReportImageMsg msg =
            NewReportImageMsg.newBuilder()
            .setMetaData(ByteString.copyFrom(encodeMetaData(identifier, position)))
            .setImageData(ByteString.copyFrom(image))
            .build();

        return msg.toByteArray();
    }

    /**
     * Converts the meta data for an image into a byte array that can be sent to
     * the service.
     *
     * @param identifier identifier of the media for the image
     * @param position position of the image
     *
     * @return the message data
     */
    public static byte[] encodeMetaData(MediaIdentifier identifier,
                                        ImagePosition position) {
        ReportImageMetaDataMsg metaData =
            ReportImageMetaDataMsg.newBuilder()
            .setMedia(MediaCodec.toMessage(identifier))
            .setPosition(ImageFormatCodec.toImagePositionMsg(position))
            .build();

        return metaData.toByteArray();
    }

    /**
     * Parses the given data and returns the {@link MediaIdentifier} and {@link
     * ImagePosition} parsed from the data.
     *
     * @param metaData the meta data
     *
     * @return the meta data
     *
     * @throws IOException if an error occurs reading the data
     */
    public static Pair<MediaIdentifier,ImagePosition> parseMetaData(byte[] metaData)
        throws IOException
    {
        try {
            ReportImageMetaDataMsg msg =
                ReportImageMetaDataMsg.parseFrom(metaData);

            // Media and position conversion is delegated to the shared codecs so the format
            // matches the one encodeMetaData writes.
            return new Pair<>(
                MediaCodec.fromMessage(msg.getMedia()),
                ImageFormatCodec.toImagePosition(msg.getPosition()));
        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Error reading list of report images: " + ex);
        }
    }

    /**
     * Parses the message data and returns a {@link Pair} containing
     * the ID of the report image and the data of the report image
     * with the ID.
     *
     * @param data the message data
     *
     * @return the {@link Pair} containing the image ID and the data
     *
     * @throws IOException if an error occurs reading the data
     */
    public static Pair<Integer,byte[]> parseImageData(byte[] data)
        throws IOException
    {
        try {
            ReportImageDataMsg msg = ReportImageDataMsg.parseFrom(data);

            // ByteString.toByteArray returns a new array, so the caller may modify the returned
            // data.
            return new Pair<>(
                msg.getId(),
                msg.getData().toByteArray());
        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Error reading report image data: " + ex);
        }
    }

    /**
     * Parses the message data and returns a list of {@link Pair}s containing
     * the IDs of the report image and the data of the report images.
     *
     * @param data the message data
     *
     * @return the list of {@link Pair}s containing the image IDs and the
     * thumbnail data for the image with the ID
     *
     * @throws IOException if an error occurs reading the data
     */
    public static Iterable<Pair<Integer,byte[]>> parseThumbnailList(byte[] data)
        throws IOException
    {
        try {
            ReportImageThumbnailDataListMsg msg =
                ReportImageThumbnailDataListMsg.parseFrom(data);

            // Thumbnails keep the order in which they appear in the message.
            List<Pair<Integer,byte[]>> thumbnails = new LinkedList<>();

            for (ReportImageThumbnailDataMsg imgMsg : msg.getThumbnailsList()) {
                thumbnails.add(new Pair<>(imgMsg.getId(),
                                                    imgMsg.getData().toByteArray())
                );
            }

            return thumbnails;
        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Error reading report image data: " + ex);
        }
    }
}
