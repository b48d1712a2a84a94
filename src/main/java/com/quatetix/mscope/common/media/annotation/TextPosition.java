package com.quatetix.mscope.common.media.annotation;

/**
 * Where the label of an annotation is placed relative to its shape; stored in
 * {@link Annotation#getTitlePlacement()} as its persistence value.
 */
public enum TextPosition {
	TOP(0), BOTTOM(1), LEFT(2), RIGHT(3), CENTER(4);

	private final int persistenceValue;

	TextPosition(final int persistenceValue) {
		this.persistenceValue = persistenceValue;
	}

	public int getPersistenceValue() {
		return persistenceValue;
	}

	/**
	 * The position stored under the given value; TOP (the default placement) for an unknown value.
	 */
	public static TextPosition fromValue(final int value) {
		for (TextPosition position : values()) {
			if (position.persistenceValue == value) {
				return position;
			}
		}
		return TOP;
	}
}
