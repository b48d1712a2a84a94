package com.quatetix.mscope.media.comm.client.service.annotation;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.validation.ValidationFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The annotations of the media, as the annotation service keeps them.
 */
public interface AnnotationApi {

    /**
     * @param layer the media
     * @return the annotations of the media in their display order
     */
    Collection<Annotation> list(AnnotationLayer layer) throws AnnotationApiException;

    /**
     * @param layer the media
     * @return what the user may do with the annotations of the media
     */
    Collection<AnnotationConstants.AllowedAction> getAllowedActions(AnnotationLayer layer) throws AnnotationApiException;

    /**
     * Saves one annotation.
     *
     * @param layer      the media
     * @param annotation the annotation, new (no id) or changed
     * @param order      the ids of all annotations of the media in their display order
     * @return the annotation as saved, with its id
     */
    Annotation save(AnnotationLayer layer, Annotation annotation, Iterable<Integer> order) throws AnnotationApiException;

    /**
     * Saves several annotations at once.
     *
     * @return the annotations as saved, in the order given
     * @see #save(AnnotationLayer, Annotation, Iterable)
     */
    List<Annotation> save(AnnotationLayer layer, List<Annotation> annotations, Iterable<Integer> order)
            throws AnnotationApiException;

    /**
     * Deletes an annotation.
     */
    void delete(AnnotationLayer layer, Annotation annotation) throws AnnotationApiException;

    /**
     * Stores a new display order of the annotations of the media.
     *
     * @param order the ids of all annotations of the media in their new order
     */
    void order(AnnotationLayer layer, Iterable<Integer> order) throws AnnotationApiException;

    /**
     * Checks that an annotation can be saved: it has a drawn shape and, when both frames are bounded, its
     * first frame does not come after its last.
     *
     * @throws ValidationFailedException with a message for each broken rule
     */
    default void validateAnnotation(Annotation annotation) throws ValidationFailedException {
        List<String> errors = new ArrayList<String>();
        if (annotation.getShape() == null || !annotation.getShape().isDrawn()) {
            errors.add("The annotation has no shape");
        }
        if (annotation.getFirstFrame() >= 0 && annotation.getLastFrame() >= 0
                && annotation.getFirstFrame() > annotation.getLastFrame()) {
            errors.add("The first frame " + annotation.getFirstFrame() + " comes after the last frame "
                    + annotation.getLastFrame());
        }
        if (!errors.isEmpty()) {
            throw new ValidationFailedException(errors);
        }
    }
}
