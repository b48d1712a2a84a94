package com.quatetix.mscope.media.comm.service.annotations;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.AbstractDualPointShape;
import com.quatetix.mscope.common.media.annotation.AbstractFixedLineShape;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationConstants;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Arrow;
import com.quatetix.mscope.common.media.annotation.CountingShape;
import com.quatetix.mscope.common.media.annotation.FixArrowShape;
import com.quatetix.mscope.common.media.annotation.FixPointShape;
import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.common.media.annotation.Oval;
import com.quatetix.mscope.common.media.annotation.Point;
import com.quatetix.mscope.common.media.annotation.PolyPointShape;
import com.quatetix.mscope.common.media.annotation.Polygon;
import com.quatetix.mscope.common.media.annotation.Polyline;
import com.quatetix.mscope.common.media.annotation.Rectangle;
import com.quatetix.mscope.common.media.annotation.Tape;
import com.quatetix.mscope.media.comm.service.GeneralProtos.RelativeLocationMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationsProtos.AnnotationMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationsProtos.AnnotationShapeMsg;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps annotations to their protobuf message and back. No annotation (null) travels as the empty message.
 */
public final class AnnotationProtoConverter {

    private AnnotationProtoConverter() {
    }

    /**
     * @param annotation the annotation, or null
     * @return its message; the empty message for null
     */
    public static AnnotationMsg toProto(Annotation annotation) {
        if (annotation == null) {
            return AnnotationMsg.getDefaultInstance();
        }
        AnnotationMsg.Builder msg = AnnotationMsg.newBuilder();
        if (annotation.getId() != null) {
            msg.setId(annotation.getId());
        }
        if (annotation.getTitle() != null) {
            msg.setTitle(annotation.getTitle());
        }
        if (annotation.getDescription() != null) {
            msg.setDescription(annotation.getDescription());
        }
        if (annotation.getShape() != null) {
            msg.setShape(toProto(annotation.getShape()));
        }
        msg.setLineColor(annotation.getLineColor())
                .setLineWidth(annotation.getLineWidth())
                .setFillColor(annotation.getFillColor())
                .setFillOpacity(annotation.getFillOpacity())
                .setHighlightColor(annotation.getHighlightColor())
                .setHighlightOpacity(annotation.getHighlightOpacity())
                .setTextColor(annotation.getTextColor())
                .setFontStyle(annotation.getFontStyle())
                .setFontSize(annotation.getFontSize())
                .setTitlePlacement(annotation.getTitlePlacement())
                .setShowTitle(annotation.isShowTitle())
                .setShowArea(annotation.isShowArea())
                .setShowPerimeter(annotation.isShowPerimeter())
                .setFirstFrame(annotation.getFirstFrame())
                .setLastFrame(annotation.getLastFrame())
                .setRelMagIdx(annotation.getRelMagIdx())
                .setReadonly(annotation.isReadonly());
        if (annotation.getFontName() != null) {
            msg.setFontName(annotation.getFontName());
        }
        return msg.build();
    }

    /**
     * @param msg an annotation message
     * @return the annotation; null for the empty message
     * @throws IllegalArgumentException for a shape type that no annotation shape has
     */
    public static Annotation fromProto(AnnotationMsg msg) {
        if (msg.getSerializedSize() == 0) {
            return null;
        }
        Annotation annotation = new Annotation();
        if (msg.hasId()) {
            annotation.setId(msg.getId());
        }
        if (msg.hasTitle()) {
            annotation.setTitle(msg.getTitle());
        }
        if (msg.hasDescription()) {
            annotation.setDescription(msg.getDescription());
        }
        if (msg.hasShape()) {
            annotation.setShape(fromProto(msg.getShape()));
        }
        if (msg.hasLineColor()) {
            annotation.setLineColor(msg.getLineColor());
        }
        if (msg.hasLineWidth()) {
            annotation.setLineWidth(msg.getLineWidth());
        }
        if (msg.hasFillColor()) {
            annotation.setFillColor(msg.getFillColor());
        }
        if (msg.hasFillOpacity()) {
            annotation.setFillOpacity(msg.getFillOpacity());
        }
        if (msg.hasHighlightColor()) {
            annotation.setHighlightColor(msg.getHighlightColor());
        }
        if (msg.hasHighlightOpacity()) {
            annotation.setHighlightOpacity(msg.getHighlightOpacity());
        }
        if (msg.hasTextColor()) {
            annotation.setTextColor(msg.getTextColor());
        }
        if (msg.hasFontName()) {
            annotation.setFontName(msg.getFontName());
        }
        if (msg.hasFontStyle()) {
            annotation.setFontStyle(msg.getFontStyle());
        }
        if (msg.hasFontSize()) {
            annotation.setFontSize(msg.getFontSize());
        }
        if (msg.hasTitlePlacement()) {
            annotation.setTitlePlacement(msg.getTitlePlacement());
        }
        if (msg.hasShowTitle()) {
            annotation.setShowTitle(msg.getShowTitle());
        }
        if (msg.hasShowArea()) {
            annotation.setShowArea(msg.getShowArea());
        }
        if (msg.hasShowPerimeter()) {
            annotation.setShowPerimeter(msg.getShowPerimeter());
        }
        if (msg.hasFirstFrame()) {
            annotation.setFirstFrame(msg.getFirstFrame());
        }
        if (msg.hasLastFrame()) {
            annotation.setLastFrame(msg.getLastFrame());
        }
        if (msg.hasRelMagIdx()) {
            annotation.setRelMagIdx(msg.getRelMagIdx());
        }
        if (msg.hasReadonly()) {
            annotation.setReadonly(msg.getReadonly());
        }
        return annotation;
    }

    private static AnnotationShapeMsg toProto(AnnotationShape shape) {
        AnnotationShapeMsg.Builder msg = AnnotationShapeMsg.newBuilder().setShapeType(shape.getShapeType());
        if (shape instanceof AbstractDualPointShape) {
            AbstractDualPointShape dual = (AbstractDualPointShape) shape;
            msg.addPoints(location(dual.getX1(), dual.getY1()));
            msg.addPoints(location(dual.getX2(), dual.getY2()));
        } else if (shape instanceof PolyPointShape) {
            for (Point2D.Double point : ((PolyPointShape) shape).getPoints()) {
                msg.addPoints(location(point.getX(), point.getY()));
            }
        } else if (shape instanceof Point) {
            Point point = (Point) shape;
            msg.addPoints(location(point.getX(), point.getY()));
        } else if (shape instanceof AbstractFixedLineShape) {
            AbstractFixedLineShape line = (AbstractFixedLineShape) shape;
            msg.addPoints(location(line.getTargetLocation().getX(), line.getTargetLocation().getY()));
            msg.setLength(line.getLength()).setDirection(line.getDirection());
        }
        return msg.build();
    }

    private static AnnotationShape fromProto(AnnotationShapeMsg msg) {
        List<RelativeLocation> points = new ArrayList<RelativeLocation>(msg.getPointsCount());
        for (RelativeLocationMsg point : msg.getPointsList()) {
            points.add(new RelativeLocation(point.getX(), point.getY()));
        }
        switch (msg.getShapeType()) {
            case AnnotationConstants.SHAPE_RECTANGLE:
                return withCorners(new Rectangle(), points);
            case AnnotationConstants.SHAPE_OVAL:
                return withCorners(new Oval(), points);
            case AnnotationConstants.SHAPE_ARROW:
                return withCorners(new Arrow(), points);
            case AnnotationConstants.SHAPE_TAPE:
                return withCorners(new Tape(), points);
            case AnnotationConstants.SHAPE_POLYGON:
                return withPoints(new Polygon(), points);
            case AnnotationConstants.SHAPE_POLYLINE:
                return withPoints(new Polyline(), points);
            case AnnotationConstants.SHAPE_COUNTING:
                return withPoints(new CountingShape(), points);
            case AnnotationConstants.SHAPE_POINT:
                Point point = new Point();
                if (!points.isEmpty()) {
                    point.setX(points.get(0).getX());
                    point.setY(points.get(0).getY());
                }
                return point;
            case AnnotationConstants.SHAPE_FIX_POINT:
                return withTarget(new FixPointShape(), points, msg);
            case AnnotationConstants.SHAPE_FIX_ARROW:
                return withTarget(new FixArrowShape(), points, msg);
            case AnnotationConstants.SHAPE_GROUP:
                return new GroupShape();
            default:
                throw new IllegalArgumentException("Unknown annotation shape type " + msg.getShapeType());
        }
    }

    private static RelativeLocationMsg location(double x, double y) {
        return RelativeLocationMsg.newBuilder().setX(x).setY(y).build();
    }

    private static AnnotationShape withCorners(AbstractDualPointShape shape, List<RelativeLocation> points) {
        if (points.size() >= 2) {
            shape.setX1(points.get(0).getX());
            shape.setY1(points.get(0).getY());
            shape.setX2(points.get(1).getX());
            shape.setY2(points.get(1).getY());
        }
        return shape;
    }

    private static AnnotationShape withPoints(PolyPointShape shape, List<RelativeLocation> points) {
        List<Point2D.Double> list = new ArrayList<Point2D.Double>(points.size());
        for (RelativeLocation point : points) {
            list.add(new Point2D.Double(point.getX(), point.getY()));
        }
        shape.setPoints(list);
        return shape;
    }

    private static AnnotationShape withTarget(AbstractFixedLineShape shape, List<RelativeLocation> points,
                                              AnnotationShapeMsg msg) {
        if (!points.isEmpty()) {
            shape.setTargetLocation(points.get(0));
        }
        shape.setLength(msg.getLength());
        shape.setDirection(msg.getDirection());
        return shape;
    }
}
