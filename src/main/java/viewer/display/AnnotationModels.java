package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.annotation.AbstractFixedLineShape;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationMeasurementUtil;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * utilities to support work with annotation model objects
 *
 */
public class AnnotationModels {
		
	/**
	 * A positive relative magnification index sends the magnification, then a location, to the
	 * scale-aid groups. Zero or negative sends the bounds to measureGroup instead, and only if
	 * they are non-null.
	 */
	private static void applyRelativeMeasure(AnnotationModel model, ImageLayout layout, final ActionGroup<Bounds> measureGroup, final ActionGroup<RelativeLocation> scaleAidGroup, final ActionGroup<Double> scaleAidMagGroup, final String reason) {
		double rmi = model.getAnnotation().getRelMagIdx();
		if (rmi > 0) {
			scaleAidMagGroup.perform(rmi, reason);
			Annotation an = model.getAnnotation();
			RelativeLocation location = null;
			// Fixed-line shapes use their target location, not the location of their bounds.
			if (an.getShape() instanceof AbstractFixedLineShape) {
				location = ((AbstractFixedLineShape) an.getShape()).getTargetLocation();
			}
			else {
				location = measureModel(model, layout).getLocation();
			}
			scaleAidGroup.perform(location, reason);
		}
		else {
			Bounds bound = measureModel(model, layout);
			if (bound != null) {
				measureGroup.perform(bound, reason);
			}
		}
	}

	/**
	 * Models are ordered so each group model is followed by its members, up to the next group
	 * model. Only models passing scaleAidFilter are measured.
	 */
	public static void applyMeasurement(AnnotationModelCollection models, ImageLayout layout, final ActionGroup<Bounds> measureGroup, final ActionGroup<RelativeLocation> scaleAidGroup, final ActionGroup<Double> scaleAidMagGroup, Filter<AnnotationModel, Boolean> scaleAidFilter, final String reason) {
		// After the loop this is non-null only when every filtered model lies under one group and
		// every member of that group passed the filter.
		AnnotationModel effectiveGroupModel = null;
		AnnotationModel lastGroupModel = null;

		List<AnnotationModel> selModels = new LinkedList<AnnotationModel>();

		for (AnnotationModel model : models) {
			if (AnnotationModels.isGroupModel(model)) {
				lastGroupModel = model;
				if (selModels.isEmpty()) {
					effectiveGroupModel = model;
				}
			}
			else if (scaleAidFilter.isVisible(model)) {
				selModels.add(model);
				if (lastGroupModel != effectiveGroupModel) {
					effectiveGroupModel = null;
				}
			}
			else if (effectiveGroupModel == lastGroupModel) {
				effectiveGroupModel = null;
			}
		}

		// A wholly selected group with a magnification index goes to the scale aid, using the
		// union of its members' bounds.
		if (effectiveGroupModel != null && effectiveGroupModel.hasRelMagIdx()) {
			Bounds bounds = measureList(selModels, layout);
			if (bounds != null) {
				double rmi = effectiveGroupModel.getAnnotation().getRelMagIdx();
				scaleAidMagGroup.perform(rmi, reason);
				scaleAidGroup.perform(bounds.getLocation(), reason);
			}
		}
		else if (selModels.size() == 1) {
			applyRelativeMeasure(selModels.get(0), layout, measureGroup, scaleAidGroup, scaleAidMagGroup, reason);
		}
		else {		
			Bounds bounds = measureList(selModels, layout);
			if (bounds != null) {
				measureGroup.perform(bounds, reason);
			}
		}
	}

	/**
	 * Find the combined bounds of the shapes of a list of annotation models.
	 * The coordinate space of the returned object is in native size image coordinates.
	 * Returns null if there are no annotation models.
	 * @param selModels a list of annotation models
	 * @param layout the image layout object
	 * @return a Bounds object can be null.
	 */
	private static Bounds measureList(List<AnnotationModel> selModels, ImageLayout layout) {
		Bounds combinedBounds = null;
		for (AnnotationModel selModel : selModels) {
			Bounds ab = selModel.getAnnotation().getShape().getBounds(SlideLevelUtils.nativeSize(layout));
			if (combinedBounds == null) {
				combinedBounds = ab;
			}
			else {
				combinedBounds = AnnotationMeasurementUtil.union(ab, combinedBounds);
			}
		}
		return combinedBounds;
	}

	/**
	 * Gets the 'bounds' of an annotation.
	 * 
	 * @param model the model to be 'bounded'.
	 * @param layout the image layout object
	 * @return returns annotation bounds, can be null
	 */
	private static Bounds measureModel(AnnotationModel model, ImageLayout layout) {
		return model.getAnnotation().getShape().getBounds(SlideLevelUtils.nativeSize(layout));
	}

	public static boolean isGroupModel(AnnotationModel model) {
		// A null model or a null annotation is not a group.
		return model != null && model.getAnnotation() != null && model.getAnnotation().getShape() instanceof GroupShape;
	}

	public static boolean isFixedLineModel(AnnotationModel model) {
		return isFixedLineShape(model.getAnnotation().getShape());
	}

	public static boolean isFixedLineShape(AnnotationShape shape) {
		return shape instanceof AbstractFixedLineShape;
	}

	public static void selectModel(AnnotationModel selItem, AnnotationModelCollection models, Page page) {
		if (isGroupModel(selItem)) {
			setSelectedWithGroup(selItem, true, models, page);
		}
		else {
			selItem.setVisible(true, page);
		}
	}

	/**
	 * returns true if the group model has all of its following non-group model selected, false
	 * if not
	 */
	public static boolean canSelectAll(AnnotationModel groupModel, AnnotationModelCollection models, Page page) {
		// Only the models after groupModel, up to the next group model, are checked. An empty
		// group, or a groupModel absent from models, gives true.
		boolean inGroup = false;
		for (AnnotationModel model : models) {
			if (model == groupModel) {
				inGroup = true;
				continue;
			}
			if (!inGroup) {
				continue;
			}
			if (!isGroupModel(model) && !model.isVisible(page)) {
				return false;
			}
			else if (isGroupModel(model)) {
				return true;
			}
		}
		return true;
	}

	// set selected state of all annotations in a group
	public static void setSelectedWithGroup(AnnotationModel groupModel, boolean selected, AnnotationModelCollection models, Page page) {
		boolean enableTree = false;
		groupModel.setVisible(selected, page);
		for (AnnotationModel model : models) {
			if (model == groupModel) {
				enableTree = true;
				continue;
			}
			if (enableTree) {
				if (isGroupModel(model)) {
					break;
				}
				// A member that is selected on its own stays visible when the group is deselected.
				model.setVisible(selected || model.isSelected(), page);
			}
		}
	}

	/**
	 * Gets a list of all models under the specified group. Returns an empty list
	 * if the group is actually a normal annotation.
	 * @param groupModel the group model to retrieve the members
	 * @param models the collection of all annotations
	 */
	public static List<AnnotationModel> getGroupMembers(AnnotationModel groupModel, AnnotationModelCollection models) {
		if (!isGroupModel(groupModel)) {
			return Collections.emptyList();
		}
		List<AnnotationModel> members = new LinkedList<AnnotationModel>();
		boolean enableTree = false;
		for (AnnotationModel model : models) {
			if (model == groupModel) {
				enableTree = true;
				continue;
			}
			if (!enableTree) {
				continue;
			}
			if (isGroupModel(model)) {
				// we ascended out of the group so quit
				break;
			}
			members.add(model);
		}
		return members;
	}
	
	public static String describeMeasurements(Annotation an, NumberFormat lengthFormat, NumberFormat areaFormat) {
		StringBuilder tip = new StringBuilder();
		if (AnnotationModels.shouldShowArea(an)) {
			tip.append(Messages.get("viewer.math.area"));
			// The area is printed without an error term; only the perimeter carries its precision.
			tip.append(": ").append(AnnotationMeasure.formatWithError(an.getArea(), 0, areaFormat));
		}
		if (shouldShowPerimeter(an)) {
			// The separator appears only when both parts are present. If neither is shown, the
			// result is an empty string.
			if (tip.length() > 0) {
				tip.append(", ");
			}
			tip.append(Messages.get("viewer.math.perimeter")).append(": ");
			tip.append(AnnotationMeasure.formatWithError(an.getPerimeter(), an.getPerimeterPrecision(), lengthFormat));
		}
		return tip.toString();
	}
	
	/**
	 * Creates a list of lists from the specified annotation model collection.
	 * The collection will be broken into multiple lists where each group
	 * object defines the boundary.
	 */
	public static List<List<AnnotationModel>> groupByGroupShape(Iterable<AnnotationModel> models) {
		// The first list holds the models before any group and may be empty. Each group model
		// starts a new list as its first element. Example: [a, G1, b, G2] gives [[a], [G1, b],
		// [G2]], and empty input gives [[]].
		List<List<AnnotationModel>> result = new LinkedList<List<AnnotationModel>>();
		List<AnnotationModel> cur = new LinkedList<AnnotationModel>();
		result.add(cur);
		for (AnnotationModel next : models) {
			if (isGroupModel(next)) {
				cur = new LinkedList<AnnotationModel>();
				result.add(cur);
			}
			cur.add(next);
		}
		return result;
	}
	
	/**
	 * Gets a displayable label for an annotation model. First tries to get the annotation's title,
	 * but if the title is empty, the label will be: "Annotation #<id>" where <id> is the
	 * id of the model.
	 */
	public static String getLabel(AnnotationModel model) {
		if (model != null) {
			Annotation an = model.getAnnotation();
			if (an != null) {
				String title = an.getTitle();
				if (!TextUtils.isEmpty(title)) {
					return title;
				}
			}
			// Also reached when the annotation is null.
			return "Annotation #" + model.getId();
		}
		else {
			return "?";
		}
	}
	
	/**
	 * Gets the ids of a series of models.
	 */
	public static Iterable<Integer> getIds(AnnotationModelCollection models) {
		List<Integer> ids = new LinkedList<Integer>();
		for (AnnotationModel model: models) {
			// Ids follow the iteration order of models.
			ids.add(model.getId());
		}
		return ids;
	}
	
	/**
	 * conveniance method for deciding whether or not to show the area in the tooltip
	 */
	public static boolean shouldShowArea(Annotation a) {
		return a.isShowArea() && a.getArea() > 0.0;
	}

	/**
	 * conveniance method for deciding whether or not to show the perimter in tooltip
	 */
	public static boolean shouldShowPerimeter(Annotation a) {
		// never show the perimeter for tapes
		return  a.isShowPerimeter() && a.getShape().getShapeType() != 5 && a.getPerimeter() > 0.0;
	}
	
	/**
	 * Copies the specified style properties from the source annotation to the target.
	 * 
	 * @param target the target to receive the styles
	 * @param source the source to get the styles
	 * @param shapeType the shape type to use in deciding which style props to copy
	 */
	public static boolean copyStyle(Annotation target, Annotation source, int shapeType) {
		// Returns false, copying nothing, for a null argument or shape type 11.
		if (source == null || target == null || shapeType == 11) {
			return false;
		}
		final boolean isArea;
		final boolean isLength;
		final boolean isFillable;
		final boolean isHighlightable;
		// The flags come from shapeType, not from the target's own shape. Types 2, 3 and 6 get
		// every group, 13 only highlight, and 9 length and fill. Others get only the common
		// properties.
		switch (shapeType) {
			case 2:
			case 3:
			case 6:
				isArea = true;
				isLength = true;
				isFillable = true;
				isHighlightable = true;
				break;
			case 13:
				isArea = false;
				isLength = false;
				isFillable = false;
				isHighlightable = true;
				break;
			case 9:
				isArea = false;
				isLength = true;
				isFillable = true;
				isHighlightable = true;
				break;
			default:
				isArea = false;
				isLength = false;
				isFillable = false;
				isHighlightable = false;
				break;
		}

		// everything else
		target.setTextColor(source.getTextColor());
		target.setTitlePlacement(source.getTitlePlacement());
		target.setShowTitle(source.isShowTitle());
		target.setFontName(source.getFontName());
		target.setFontSize(source.getFontSize());
		target.setFontStyle(source.getFontStyle());
		target.setLineColor(source.getLineColor());
		target.setLineWidth(source.getLineWidth());

		// conditionally fillable stuff
		if (isFillable) {
			target.setFillColor(source.getFillColor());
			target.setFillOpacity(source.getFillOpacity());
		}
		if (isHighlightable) {
			target.setHighlightColor(source.getHighlightColor());
			target.setHighlightOpacity(source.getHighlightOpacity());
		}
		// Both display flags are always written, and forced off where the shape type lacks them.
		target.setShowArea(isArea && source.isShowArea());
		target.setShowPerimeter(isLength && source.isShowPerimeter());

		return true;
	}
}
