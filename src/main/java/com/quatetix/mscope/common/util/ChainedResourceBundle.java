package com.quatetix.mscope.common.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Extension of {@link java.util.ResourceBundle} to support cascading/merging of
 * multiple bundles.
 * 
 * Keys are always read from the first bundle; if the key is not found,
 * subsequent bundles are checked in sequence, until a value is found, or the
 * end of the list is reached.
 */
public class ChainedResourceBundle extends ResourceBundle {

	List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/**
	 * Adds a new <tt>ResourceBundle</tt> by name. When retrieving a string
	 * key, resource bundles will be checked in the same order as they are added
	 * to the chain.
	 */
	public void addBundle(final String name) {
		// Resolved with the default locale. An unknown name throws MissingResourceException and
		// adds nothing.
		bundles.add(getBundle(name));
	}

	/**
	 * Clears all bundles in this chain.
	 */
	public void clearBundles() {
		bundles.clear();
	}

	@Override
	protected Object handleGetObject(final String key) {
		// Bundles are searched in the order they were added, and the first one holding the key
		// wins.
		for (final ResourceBundle b : bundles) {
			try {
				return b.getObject(key);
			} catch (final MissingResourceException e) {
				continue;
			}
		}
		// not found, return null
		return null;
	}

	@Override
	public Enumeration<String> getKeys() {
		final Vector<String> keys = new Vector<String>();
		for (final ResourceBundle b : bundles) {
			final Enumeration<String> localKeys = b.getKeys();
			while (localKeys.hasMoreElements()) {
				keys.add(localKeys.nextElement());
			}
		}
		return keys.elements();
	}

}
