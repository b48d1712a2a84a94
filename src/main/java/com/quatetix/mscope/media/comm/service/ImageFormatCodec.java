/*
 * Converts between the protobuf messages in GeneralProtos and the viewer's domain types, mostly in
 * pairs of static methods, one for each direction. toImagePosition and toImagePositionMsg build on
 * the smaller converters for location, area and pixel dimension to handle a whole image position.
 * Decoding maps well-known values to shared constants such as Bounds.DEFAULT or
 * RelativeLocation.CENTER. Undefined locations and sizes travel as messages with the defined flag
 * cleared. The class holds no state.
 */
package com.quatetix.mscope.media.comm.service;

import viewer.display.DefaultImagePosition;
import viewer.display.ImagePosition;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaIdentifiers;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;
import com.quatetix.mscope.media.comm.service.GeneralProtos.ImagePositionMsg;
import com.quatetix.mscope.media.comm.service.GeneralProtos.NameValuePairMsg;
import com.quatetix.mscope.media.comm.service.GeneralProtos.PixelDimensionMsg;
import com.quatetix.mscope.media.comm.service.GeneralProtos.RelativeAreaMsg;
import com.quatetix.mscope.media.comm.service.GeneralProtos.RelativeLocationMsg;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.LinkedList;
import java.util.List;

public class ImageFormatCodec {

    public static MediaIdentifier toGlobalMediaIdentifier(byte[] data) {
        try {
            // Decodes serialized bytes; malformed input is rethrown as an unchecked
            // IllegalArgumentException wrapping the protobuf error.
            GlobalMediaIdentifierMsg msg = GlobalMediaIdentifierMsg.parseFrom(data);
            return globalMediaIdentifierFromString(msg.getIdentifier());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static MediaIdentifier globalMediaIdentifierFromString(String s) {
        // An empty identifier string decodes to MediaIdentifier.EMPTY instead of being parsed.
        return !TextUtils.isEmpty(s) ? MediaIdentifiers.parse(s) : MediaIdentifier.EMPTY;
    }

    public static GlobalMediaIdentifierMsg toGlobalMediaIdentifierMsg(MediaIdentifier ref) {
        // Encodes the identifier by its string form, which globalMediaIdentifierFromString parses
        // back.
        return GlobalMediaIdentifierMsg.newBuilder()
                .setIdentifier(ref.asString())
                .build();
    }

    public static Bounds toRelativeArea(RelativeAreaMsg msg) {
        double left = msg.getLeft();
        double right = msg.getRight();
        double top = msg.getTop();
        double bottom = msg.getBottom();
        // the common areas map to the shared instances
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            return Bounds.EMPTY;
        } else if (left == 0 && right == 1 && top == 0 && bottom == 1) {
            return Bounds.DEFAULT;
        }
        // The message stores edges while Bounds takes origin and size: left 0.25, right 0.75, top
        // 0.1, bottom 0.5 gives Bounds(0.25, 0.1, 0.5, 0.4).
        return new Bounds(left, top, right - left, bottom - top);
    }

    public static RelativeAreaMsg toRelativeAreaMsg(Bounds bounds) {
        // Reverses toRelativeArea, writing the right and bottom edges rather than width and
        // height.
        return RelativeAreaMsg.newBuilder()
                .setLeft(bounds.getLeft())
                .setRight(bounds.getRight())
                .setTop(bounds.getTop())
                .setBottom(bounds.getBottom())
                .build();
    }

    public static RelativeLocation toRelativeLocation(RelativeLocationMsg msg) {
        if (msg.getDefined()) {
            double x = msg.getX();
            double y = msg.getY();
            // Exact matches for the centre and the four corners, with (0,0) as ORIGIN, return
            // shared constants; any other point, such as (0.3, 0.7), gets a new instance.
            if (x == 0.5 && y == 0.5) {
                return RelativeLocation.CENTER;
            } else if (x == 0 && y == 0) {
                return RelativeLocation.ORIGIN;
            } else if (x == 1 && y == 0) {
                return RelativeLocation.TOP_RIGHT;
            } else if (x == 0 && y == 1) {
                return RelativeLocation.BOTTOM_LEFT;
            } else if (x == 1 && y == 1) {
                return RelativeLocation.BOTTOM_RIGHT;
            }
            return new RelativeLocation(x, y);
        }
        // A message with the defined flag cleared decodes to UNDEFINED whatever its x and y hold.
        return RelativeLocation.UNDEFINED;
    }

    public static RelativeLocationMsg toRelativeLocationMsg(RelativeLocation loc) {
        // Compared by reference, so only the shared UNDEFINED instance is encoded with the defined
        // flag cleared.
        if (loc != RelativeLocation.UNDEFINED) {
            return RelativeLocationMsg.newBuilder()
                    .setX(loc.getX())
                    .setY(loc.getY())
                    .build();
        }
        return RelativeLocationMsg.newBuilder()
                .setDefined(false)
                .build();
    }

    /**
     * Builds a location message straight from raw coordinates, without going through a
     * RelativeLocation.
     */
    public static RelativeLocationMsg toRelativeLocationMsgFromCoords(double x, double y) {
        return RelativeLocationMsg.newBuilder()
                .setX(x)
                .setY(y)
                .build();
    }

    public static ImageSize toPixelDimension(PixelDimensionMsg msg) {
        // Undefined sizes map to the shared ImageSize.UNDEFINED; otherwise width and height are
        // copied as they are.
        if (msg.getDefined()) {
            return new ImageSize(msg.getWidth(), msg.getHeight());
        }
        return ImageSize.UNDEFINED;
    }

    public static PixelDimensionMsg toPixelDimensionMsg(ImageSize dimension) {
        // As with locations, only the shared UNDEFINED instance, compared by reference, encodes as
        // undefined.
        if (dimension != ImageSize.UNDEFINED) {
            return PixelDimensionMsg.newBuilder()
                    .setWidth(dimension.getWidth())
                    .setHeight(dimension.getHeight())
                    .build();
        }
        return PixelDimensionMsg.newBuilder()
                .setDefined(false)
                .build();
    }

    public static NamedValue toNameValuePair(NameValuePairMsg msg) {
        return new ImmutableNameValuePair(msg.getName(), msg.getValue());
    }

    public static List<NamedValue> toNameValuePairs(Iterable<NameValuePairMsg> msgs) {
        // The list keeps the order of the input messages; an empty input yields an empty list.
        List<NamedValue> nvPairs = new LinkedList<>();
        for (NameValuePairMsg msg : msgs) {
            nvPairs.add(toNameValuePair(msg));
        }
        return nvPairs;
    }

    public static NameValuePairMsg toNameValuePairMsg(NamedValue pair) {
        return NameValuePairMsg.newBuilder()
                .setName(pair.getName())
                .setValue(pair.getValue())
                .build();
    }

    public static List<NameValuePairMsg> toNameValuePairMsgs(Iterable<NamedValue> names) {
        List<NameValuePairMsg> nameValuePairMsgs = new LinkedList<>();
        for (NamedValue nameValuePair : names) {
            nameValuePairMsgs.add(toNameValuePairMsg(nameValuePair));
        }
        return nameValuePairMsgs;
    }

    public static ImagePosition toImagePosition(ImagePositionMsg msg) {
        // Field pairing matches toImagePositionMsg: zoom is the relative magnification, location
        // the center, area the canvas area, dimension the viewport and focus level the z level.
        return new DefaultImagePosition(
                msg.getZoom(),
                toRelativeLocation(msg.getLocation()),
                toRelativeArea(msg.getArea()),
                toPixelDimension(msg.getDimension()),
                msg.getFocusLevel(),
                msg.getRotation()
        );
    }

    public static ImagePositionMsg toImagePositionMsg(ImagePosition pos) {
        return ImagePositionMsg.newBuilder()
                .setZoom(pos.getRelativeMagnification())
                .setLocation(toRelativeLocationMsg(pos.getCenter()))
                .setDimension(toPixelDimensionMsg(pos.getViewport()))
                .setArea(toRelativeAreaMsg(pos.getCanvasArea()))
                .setRotation(pos.getRotation())
                .setFocusLevel(pos.getZLevel())
                .build();

    }

}
