/*
 * Builds and maintains a two-level tree of media set items for display. Items are grouped under
 * FormatGroup nodes by the formatted value of the holder's grouping property, and a lookup map
 * from media identifier to item node is kept. The tree is built at construction. Any change to the
 * observed item list clears and rebuilds everything and fires INCOMPLETE, then COMPLETE, then
 * RESET. The current index and item count come from the last rebuild.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetProperty;
import com.quatetix.mscope.common.mediaset.MediaSetPropertyKey;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideCollection
        extends ModelEventSupport<ChangeListener2>
        implements ViewerModel, LookupTreeModel<MediaSetTreeItem, ChangeListener2> {
  /**
   * Observed item list; its listener triggers a full refresh, and the listener is removed in
   * destroy.
   */
  private final ObservableItems<MediaSetItem> mediaSet;
  /**
   * Supplies the grouping key and current index, read fresh on every rebuild.
   */
  private final ValueSource2<MediaSetHolder> slideSource;
  private final ItemTree<MediaSetTreeItem> rootGroups =
      new ItemTree<>(new RootItem());

  /**
   * Maps each item's media identifier to its node. If two items share an identifier, the later one
   * wins because put overwrites.
   */
  private final Map<MediaIdentifier, MediaSetTreeItem> itemsByKey =
      new HashMap<>();
  private boolean showAll;

  private int itemCount = 0;
  private int currentIndex = 0;

  public SlideCollection(
      ObservableItems<MediaSetItem> mediaSet,
      ValueSource2<MediaSetHolder> slideSource,
      boolean showAll) {
    super(ChangeListener2.CHANGE_TYPE);
    this.mediaSet = mediaSet;
    this.slideSource = slideSource;

    // mediaSetListener is assigned by its field initializer before this body runs, so it is
    // non-null here.
    mediaSet.addListener(mediaSetListener);
    // Assigned before rebuild, because each MediaSetItemNode is created with this flag.
    this.showAll = showAll;
    rebuild();
  }

  @Override
  public void destroy() {
    try {
      mediaSet.removeListener(mediaSetListener);
      // Nulled after removal so the model stops holding the anonymous listener.
      mediaSetListener = null;

      rootGroups.destroy();
      itemsByKey.clear();
    } finally {
      super.destroy();
    }
  }

  public MediaSetTreeItem findItem(MediaIdentifier identifier) {
    return itemsByKey.get(identifier);
  }

  /**
   * Clears the map and tree before rebuilding, so no node from the previous list survives.
   */
  public void refresh() {
    itemsByKey.clear();
    rootGroups.clear();

    currentIndex = 0;

    rebuild();
    // Fired after rebuild's own INCOMPLETE and COMPLETE, so listeners see RESET last.
    fireEvent(new NewModelChangeEventType[]{NewModelChangeEventType.RESET});
  }

  public List<MediaSetTreeItem> childrenOf(MediaSetTreeItem item) {
    return rootGroups.getChildren(item);
  }

  public MediaSetTreeItem nextSibling(MediaSetTreeItem item) {
    return rootGroups.nextSibling(item);
  }

  public MediaSetTreeItem firstGroup() {
    return rootGroups.getRoot();
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public int getItemCount() {
    return itemCount;
  }

  /**
   * Listeners receive INCOMPLETE before any node is added and COMPLETE once the count and index
   * are set.
   */
  private void rebuild() {
    fireEvent(new NewModelChangeEventType[]{NewModelChangeEventType.INCOMPLETE});
    // A null grouping key makes formatKey return null for every item, so all items go straight
    // under the root.
    MediaSetPropertyKey groupBy = slideSource.getValue().getGroupingKey();

    Object lastKey = null;
    MediaSetTreeItem parent = rootGroups.getRoot();
    int index = 0;

    // Consecutive items with the same formatted key share one group node.
    for (MediaSetItem child : mediaSet.getValue()) {
      index++;
      Object key = formatKey(child, groupBy);

      // An item without a key goes under the root and resets lastKey. For example, keys A, A,
      // null, A give one A group with two items, one root item, then a second A group with one
      // item.
      if (key == null) {
        parent = rootGroups.getRoot();
        lastKey = null;
      } else {
        if (!key.equals(lastKey)) {
          parent =
              new FormatGroup(key.toString(), key.toString());
          // Groups are always added directly under the root, so the tree never nests groups.
          rootGroups.add(parent, rootGroups.getRoot());

          lastKey = key;
        }
      }

      MediaSetItemNode itemNode =
          new MediaSetItemNode(child, showAll);
      rootGroups.add(itemNode, parent);

      itemsByKey.put(child.getLayer().getMediaIdentifier(), itemNode);
    }

    // Taken from the holder, not computed from the loop; refresh resets it to 0 only until this
    // line runs.
    currentIndex = slideSource.getValue().getCurrentIndex();
    // index is incremented for every item, so this is the total number of items, including those
    // placed under the root.
    itemCount = index;
    fireEvent(new NewModelChangeEventType[]{NewModelChangeEventType.COMPLETE});
  }

  /**
   * Returns null when there is no grouping key or the item lacks that property. Otherwise it
   * returns the message for the property's name plus ".format", filled with its value.
   */
  private Object formatKey(MediaSetItem item, MediaSetPropertyKey idNode) {
    String key = null;
    if (idNode != null) {
      MediaSetProperty prop = item.getProperty(idNode);
      if (prop != null) {
        key =
            Messages.get(
                prop.getKey().getName() + "." + "format", prop.getValue());
      }
    }
    return key;
  }

  // Returns null if no item node carries the given identifier.
  public MediaSetTreeItem findVisibleItem(MediaIdentifier uniqueID) {
    // A linear scan over all tree nodes, unlike findItem's map lookup. Only nodes reporting
    // isCollection are compared, and the first match is returned.
    for (MediaSetTreeItem treeParent : rootGroups.getNodes()) {
      if (!treeParent.isCollection()) {
        continue;
      }

      MediaIdentifier nodeID = treeParent.getMediaSet().getLayer().getMediaIdentifier();
      // equalsSafe is used so that a null identifier on either side does not throw.
      if (ObjectUtils.equalsSafe(nodeID, uniqueID)) {
        return treeParent;
      }
    }

    return null;
  }

  @Override
  public Object get(Comparable key) {
    // The cast means a key that is not a MediaIdentifier throws ClassCastException.
    return findVisibleItem((MediaIdentifier) key);
  }

  /**
   * Fixed root node under which groups and ungrouped items are placed.
   */
  private static class RootItem extends MediaSetNode {
    private RootItem() {
      super("ROOT", "ROOT");
    }
  }

  private ValueListener<Iterable<MediaSetItem>> mediaSetListener =
      new ValueListener<Iterable<MediaSetItem>>() {
        @Override
        public void valueChanged(
            ObservableValue<Iterable<MediaSetItem>> observable,
            Iterable<MediaSetItem> items) {
          // Any new item list discards the whole tree rather than updating it incrementally.
          refresh();
        }
      };
}
