/*
 * Holds a link from a source media to a target media: a set of related media that starts with the
 * target, an optional label, and entries kept sorted by their sort keys relative to the source and
 * then the target. The getters return read-only views that still show later additions.
 */
package com.quatetix.mscope.common.mediaset;

import com.quatetix.mscope.common.util.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class MediaLinkImpl implements MediaLink {

	private final MediaIdentifier source, target;

	private final Set<MediaIdentifier> relatedMedia = new HashSet<MediaIdentifier>();

	private final SortedSet<MediaSetItem> entries;

	private String label;

	public MediaLinkImpl(final MediaIdentifier source,
						 final MediaIdentifier target) {
		this.source = source;
		this.target = target;
		// Entries that compare equal are kept once, so two items with matching sort keys whose
		// compareTo gives 0 count as one entry.
		entries = new TreeSet<MediaSetItem>(new EntryComparator(source, target));
		relatedMedia.add(target);
	}

	@Override
	public Iterable<MediaIdentifier> getRelatedMedia() {
		return Collections.unmodifiableSet(relatedMedia);
	}

	public void addRelated(final MediaIdentifier related) {
		relatedMedia.add(related);
	}

	@Override
	public MediaIdentifier getSource() {
		return source;
	}

	@Override
	public MediaIdentifier getTarget() {
		return target;
	}

	@Override
	public Iterable<MediaSetItem> getEntries() {
		return Collections.unmodifiableSet(entries);
	}

	public void addEntry(final MediaSetItem entry) {
		entries.add(entry);
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}


	private static class EntryComparator implements Comparator {

		private final MediaIdentifier sourceRef, targetRef;

		private EntryComparator(final MediaIdentifier sourceRef,
								final MediaIdentifier targetRef) {
			this.sourceRef = sourceRef;
			this.targetRef = targetRef;
		}

		public int compareEntries(MediaSetItem e1, final MediaSetItem e2) {
			// Orders by the source-based key, then the target-based key, then the items
			// themselves; a null at any stage sorts before a non-null.
			return ObjectUtils.compareKeyTriples(e1.getSortKey(sourceRef), e2.getSortKey(sourceRef),
					e1.getSortKey(targetRef), e2.getSortKey(targetRef), e1, e2);
		}

		@Override
		public int compare(final Object o1, final Object o2) {
			return compareEntries((MediaSetItem) o1, (MediaSetItem) o2);
		}
	}
}
