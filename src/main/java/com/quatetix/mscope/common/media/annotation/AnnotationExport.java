package com.quatetix.mscope.common.media.annotation;

/**
 * One row of the annotation export: an annotation with the title of the group it belongs to (null when
 * it is in no group). Export fields read its properties by path (group, annotation.title, ...).
 */
public class AnnotationExport {

	private final String group;
	private final Annotation annotation;

	public AnnotationExport(final String group, final Annotation annotation) {
		this.group = group;
		this.annotation = annotation;
	}

	public String getGroup() {
		return group;
	}

	public Annotation getAnnotation() {
		return annotation;
	}
}
