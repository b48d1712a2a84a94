package com.quatetix.mscope.common.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

public class ObjectUtils {

	private static final Logger log = Logger.getLogger(ObjectUtils.class);

	/**
	 * Returns true if following conditions are met: 1. A and B are both null
	 * OR 2. A equals(B).
	 */
	@SuppressWarnings("unchecked")
	public static <T> boolean equalsSafe(final T a, final T b) {
		// Two nulls are equal. A null and a non-null value are not.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return Nullity and equality aware triplet comparison method.
	 * @see #compareKeyPairs(Comparable, Comparable, Comparable, Comparable)
	 */
	public static <A extends Comparable<A>,
					B extends Comparable<B>,
					C extends Comparable<C>>
	int compareKeyTriples(final A a1, final A a2,
						  final B b1, final B b2,
						  final C c1, final C c2) {
		// Lexicographic order: the second pair decides only on a tie in the first, and the third
		// only on a tie in both.
		final int ac = compareNullable(a1, a2);
		return ac != 0 ? ac : compareKeyPairs(b1, b2, c1, c2);
	}

	/**
	 * @return Nullity and equality aware pair comparison method.
	 */
	public static <A extends Comparable<A>, B extends Comparable<B>>
	int compareKeyPairs(final A a1, final A a2, final B b1, final B b2) {
		final int ac = compareNullable(a1, a2);
		return ac != 0 ? ac : compareNullable(b1, b2);
	}

	/**
	 * @return Nullity-aware comparison routine. A {@link Comparable}'s {@code compareTo} method
	 * is not supposed to deal with a {@code null} argument.
	 */
	public static <C extends Comparable<C>> int compareNullable(
			final C o1, final C o2) {
		// Null sorts before any non-null value, and two nulls compare as equal.
		if (o1 != null) {
			return o2 != null ? o1.compareTo(o2) : 1;
		}
		if (o2 != null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * A null-safe alternative to {@code PropertyUtils.getProperty}
	 */
	public static Object getPropertyOrNull(final Object bean,
			final String propertyName) {
		// Unreadable properties and null steps in a nested path give null. Reflection failures are
		// logged and also give null.
		try {
			if (!PropertyUtils.isReadable(bean, propertyName)) {
				return null;
			} else {
				return PropertyUtils.getProperty(bean, propertyName);
			}
		} catch (final IllegalAccessException ex) {
			log.error("", ex);
		} catch (final InvocationTargetException ex) {
			log.error("", ex);
		} catch (final NoSuchMethodException ex) {
			log.error("", ex);
		} catch (final NestedNullException ex) {
			// do nothing (we expect 'null' in this case)
		}
		return null;
	}

	/**
	 * Returns the first non-null value in the argument pair.
	 */
	public static <T> T firstNonNull(final T a, final T b) {
		// a wins even when both are non-null. Two nulls give null.
		return a != null ? a : b;
	}


}
