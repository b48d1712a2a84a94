/*
 * Builds the AnnotationModel subclass that matches an annotation's shape type and prepares it: the
 * annotation is attached, a separate copy is stored as the saved baseline, and the model starts
 * selected.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;

import com.quatetix.mscope.common.media.annotation.Annotation;

public class AnnotationModelFactory
{
    public static AnnotationModel create(AnnotationLayer viewContext, Annotation annotation, ImageLayout calibration)
    {
        AnnotationModel model;
        // Shape type codes pick the subclass; 9 and 6 share one model, and any code not listed,
        // such as 2, gets the plain AnnotationModel.
        switch (annotation.getShape().getShapeType()) {
            case 13:
                model = new PolyPointAnnotationModel(viewContext, calibration);
                break;
            case 9:
            case 6:
                model = new ConnectedPolyPointAnnotationModel(viewContext, calibration);
                break;
            case 1:
                model = new PointAnnotationModel(viewContext, calibration);
                break;
            case 12:
                model = new FixPointAnnotationModel(viewContext, calibration);
                break;
            case 10:
                model = new ArrowAnnotationModel(viewContext, calibration);
                break;
            case 11:
                model = new ToggleAnnotationModel(viewContext, calibration);
                break;
            default:
                model = new AnnotationModel(viewContext, calibration);
        }
        // Keep an untouched copy to detect later modifications.
        Annotation savedAnnotation = new Annotation();
        // The copy is taken before setAnnotation, which may fill in area and perimeter on the live
        // annotation but not on this copy.
        savedAnnotation.copyFrom(annotation);

        model.setAnnotation(annotation);
        model.setSavedAnnotation(savedAnnotation);
        // New models start selected, which AnnotationPreview requires before it copies their
        // style.
        model.setSelected(true);
        return model;
    }
}
