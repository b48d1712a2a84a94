/*
 * Builds a gallery tab in which a JTable shows the items of a media set as a grid of thumbnails
 * with titles, next to a filter and sort pane, page buttons and a slider. Three shared values link
 * the parts: rowCountSource (items per table row), thumbnailSizeProvider and visibleRange (the
 * first and last visible table rows). Scrolling and resizing update visibleRange.
 * ThumbnailRangeLoader reacts by loading thumbnails for those rows into a cache. The cache's ADD
 * events make ThumbnailTableModel fire update events for the visible rows, so the renderer
 * repaints them. Double-clicking a cell switches the viewer to that item.
 */
package com.quatetix.mscope.viewer.component.mediaset.gallery;

import viewer.display.ActionLookup;
import viewer.display.CachedImage;
import viewer.display.ItemProvider;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetHolder;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.Messages;
import viewer.display.ImageScaler;
import viewer.display.SimpleValueListener;
import viewer.display.ThumbnailCacheFactory;
import viewer.display.ThumbnailCacheOperationsBase;
import viewer.display.ThumbnailCacheStore;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;
import viewer.display.ValueSource;
import viewer.display.ValueSource2;
import viewer.display.ViewerContext;
import viewer.display.Pair;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.cache.CacheEvent;
import viewer.display.CacheEventHandler;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;
import com.quatetix.mscope.viewer.component.mediaset.filter.ThumbnailFilterSortPane;
import com.quatetix.mscope.viewer.context.application.impl.ViewerAction;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Holds only the data sources; all view state is local to createView, so each call builds an
 * independent view.
 */
public class ThumbnailGallery{

	private final ItemProvider<MediaSetItem> itemProvider;
	private final ObservableValue<MediaSetHolder> sortProvider;
	private final ParameterModel<MediaSetFilterParameter> filterParameterSource;
	private final ActionLookup<MediaSetFilterAction> filterActionSource;

	public ThumbnailGallery(ItemProvider<MediaSetItem> itemProvider, ObservableValue<MediaSetHolder> sortProvider, ParameterModel<MediaSetFilterParameter> filterParameterSource, ActionLookup<MediaSetFilterAction> filterActionSource){
		this.itemProvider = itemProvider;
		this.sortProvider = sortProvider;
		this.filterParameterSource = filterParameterSource;
		this.filterActionSource = filterActionSource;
	}

	/**
	 * Every model, cache and attached component is registered with factory.track, and the factory
	 * itself is what the caller receives.
	 */
	public ActionResult createView(final ViewerContext context){

		final ButtonFactory factory = new ButtonFactory();

		//model part
		final ValueSource<Integer> rowCountSource = factory.track(new MutableValue<Integer>(1));
		// Starts at 64 px; row height is always this size plus 40, leaving room for the title
		// under the icon.
		final ValueSource<Integer> thumbnailSizeProvider = factory.track(new MutableValue<Integer>(64));
		// (-1, -1) means no rows are visible yet; the loader clears the cache while first is
		// negative.
		final ValueSource<Pair<Integer, Integer>> visibleRange = factory.track(new MutableValue<Pair<Integer, Integer>>(new Pair<Integer, Integer>(-1, -1)));

		// note that res are reloaded when range changes
		final ThumbnailCacheStore thumbnailCache = factory.track(new ThumbnailCacheFactory(context.getSourceValue()).createCache(256, factory.track(new ThumbnailRangeLoader(itemProvider, visibleRange, rowCountSource)), FailureHandler.NO_OP, context.getPrimaryPolicy(), context.getSecondaryPolicy()));

		// view part
		final JTable table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The model reads its column count from rowCountSource, so the slider value directly
		// decides how many thumbnails sit in each row.
		table.setModel(factory.track(new ThumbnailTableModel(itemProvider, rowCountSource, visibleRange, thumbnailCache)));
		table.setDragEnabled(false);
		table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		table.setRowHeight(thumbnailSizeProvider.get() + 40);
		table.setOpaque(false); // remove default white background
		table.setShowGrid(false);
		// Keeps the row height in step whenever updateThumbnailSize changes the thumbnail size.
		thumbnailSizeProvider.addListener(new ValueListener<Integer>(){
			@Override
			public void valueChanged(ObservableValue<Integer> source, Integer value){
				table.setRowHeight(value + 40);
			}
		});

		// setup listeners
		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){

					// get mouse position
					final Point p = e.getPoint();

					// get current coordinate
					final int row = table.rowAtPoint(p);
					// Row and column map back to a flat item index, for example row 2, column 3
					// with 5 per row gives item 13, matching getValueAt in the model.
					final int column = table.columnAtPoint(p);

					// get item
					final MediaSetItem item = itemProvider.getAt(row * rowCountSource.get() + column, MediaSetItem.EMPTY);

					// load it in viewer
					if(item != MediaSetItem.EMPTY){

						// The media is switched first and the viewer tab shown afterwards, both
						// tagged as user actions.
						final MediaIdentifier id = item.getLayer().getMediaIdentifier();
						context.createValueControl(ImageDisplayAction.switchMediaByIdentifierAction).perform(id, "user");
						context.createMenuItem(ViewerAction.switchToViewerTab).perform("user");
					}
				}
			}
		});

		// renderer - thumbnail with title, or empty
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer(){
			// As usual for Swing renderers, one set of components is reused and refilled for every
			// cell that is painted.
			private final JLabel iconLabel = new JLabel();
			private final JLabel titleLabel = new JLabel();
			private final JPanel panel = new JPanel();

			private final JLabel empty = new JLabel();

			{
				this.iconLabel.setVerticalAlignment(SwingConstants.CENTER);
				this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
				this.iconLabel.setAlignmentX(0.5f);

				this.iconLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

				this.titleLabel.setVerticalAlignment(SwingConstants.CENTER);
				this.titleLabel.setAlignmentX(0.5f);
				this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

				this.panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
				this.panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				this.panel.setOpaque(false);
				this.panel.add(this.iconLabel, BorderLayout.CENTER);
				this.panel.add(Box.createVerticalStrut(3));
				this.panel.add(this.titleLabel, BorderLayout.SOUTH);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

				// Anything that is not a Pair, such as the null the model returns past the last
				// item, renders as a blank label.
				if(value instanceof Pair<?,?>){
					@SuppressWarnings("unchecked")
					final CachedImage thumbnail = (CachedImage)((Pair<MediaSetItem, CachedImage>)value).second;
					final MediaSetItem item = (MediaSetItem)((Pair<MediaSetItem, CachedImage>)value).first;
					BufferedImage image = thumbnail != null ? thumbnail.getImage() : null;
					if(image != null){
						final int thumbnailSize = thumbnailSizeProvider.get();
						// Only images larger than the thumbnail box are scaled down; smaller ones
						// are shown at their own size.
						if(image.getWidth() > thumbnailSize || image.getHeight() > thumbnailSize)
							image = ImageScaler.downscaleToFit(thumbnailSize, thumbnailSize, image);

						this.iconLabel.setIcon(new ImageIcon(image));
					}else this.iconLabel.setIcon(null);
					EdtExecutor.applySize(this.iconLabel, thumbnailSizeProvider.get(), thumbnailSizeProvider.get()); // even if null
					this.titleLabel.setText(item.getTitle());

					return this.panel;
				}
				return this.empty;
			}
		};
		// The model reports MediaIdentifier as its column class, which JTable resolves by falling
		// back to this Object registration.
		table.setDefaultRenderer(Object.class, renderer);
		table.setDefaultRenderer(Pair.class, renderer);

		// view is a scrollpane
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The vertical bar is always shown, so the viewport width does not change when the bar
		// would otherwise appear or disappear.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Every scroll movement recomputes the visible rows, which drives thumbnail loading.
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener(){
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e){
				updateVisibleRange(visibleRange, table, e.getValue());
			}
		});

		final JPanel layout = new JPanel(new BorderLayout());
		layout.add(scrollPane, BorderLayout.CENTER);
		final JPanel sidePane = new JPanel(new BorderLayout());
		sidePane.add(new ThumbnailFilterSortPane(sortProvider, filterParameterSource, filterActionSource), BorderLayout.NORTH);

		final JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.PAGE_AXIS));

		final JButton pageUpButton = new JButton("Page Up");
		pageUpButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				// moves by as many rows as fit within the viewport; assumes equal row heights
				final JScrollBar panelMover = scrollPane.getVerticalScrollBar();
				// Steps back one viewport, rounded up to a row boundary. For example, value 500,
				// viewport 300 and row height 104 give ceil(1.92) = 2, so 208; near the top a
				// negative result is held at 0.
				final int visibleRange = (int)Math.ceil((panelMover.getValue() - table.getVisibleRect().getHeight()) / table.getRowHeight());
				panelMover.setValue(Math.max((visibleRange) * table.getRowHeight(), 0));
			}
		});
		buttons.add(pageUpButton);

		final JButton pageDownButton = new JButton("Page Down");
		pageDownButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				// moves by as many rows as fit within the viewport; assumes equal row heights
				final JScrollBar panelMover = scrollPane.getVerticalScrollBar();
				// Steps forward one viewport, rounded down to a row boundary. For example, value
				// 208 plus 300 over 104 gives floor(4.88) = 4, so 416.
				final int visibleRange = (int)Math.floor((panelMover.getValue() + table.getVisibleRect().getHeight()) / table.getRowHeight());
				panelMover.setValue((visibleRange) * table.getRowHeight());
			}
		});
		buttons.add(pageDownButton);

		sidePane.add(buttons, BorderLayout.SOUTH);
		layout.add(sidePane, BorderLayout.EAST);

		// The bounds derive from the width divided by the largest (258) and smallest (66) cell
		// sizes, at least 1. Before layout the width is 0, so all three values are 1 until
		// componentResized sets real bounds. At 1032 px the range is 4 to 15.
		final JSlider slider = new JSlider(Math.max((int)Math.floor(table.getWidth() / 258.0), 1), Math.max((int)Math.floor(table.getWidth() / 66.0), 1), Math.max((int)Math.floor(table.getWidth() / 258.0), 1));
		slider.setMajorTickSpacing(1);
		slider.setMinorTickSpacing(0);
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);

		slider.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e){
				final int count = slider.getValue();
				// Skips the rebuild when the value is unchanged, as happens after componentResized
				// has already set the same count.
				if(rowCountSource.get() != count){

					rowCountSource.set(count);

					// Rebuilds the table columns; the model picks up the new count through its
					// listener on rowCountSource.
					table.createDefaultColumnsFromModel();

					updateThumbnailSize(visibleRange, thumbnailSizeProvider, scrollPane, table, slider);
				}
			}
		});

		layout.add(slider, BorderLayout.SOUTH);

		// A resize changes how many cells can fit, so the slider bounds, the per-row count and the
		// thumbnail size are all recomputed here.
		table.addComponentListener((new ComponentListener(){
			@Override
			public void componentResized(ComponentEvent e){

				// indeed, need to update these
				final int minCount = Math.max((int)Math.floor(table.getWidth() / 258.0), 1);
				final int maxCount = Math.max((int)Math.floor(table.getWidth() / 66.0), 1);
				slider.setMinimum(minCount);
				slider.setMaximum(maxCount);

				// we need to also repaint the model, since we have different number of columns
				final int columnCount = NumberUtil.clamp(rowCountSource.get(), minCount, maxCount);
				// rowCountSource is set before the slider, so the slider's change listener sees
				// equal values and does not repeat the rebuild.
				rowCountSource.set(columnCount);
				slider.setValue(columnCount);

				// columns
				table.createDefaultColumnsFromModel();

				// thumb size
				updateThumbnailSize(visibleRange, thumbnailSizeProvider, scrollPane, table, slider);
			}

			@Override
			public void componentMoved(ComponentEvent e){
			}

			@Override
			public void componentShown(ComponentEvent e){
			}

			@Override
			public void componentHidden(ComponentEvent e){
			}
		}));

		layout.setName(Messages.get("tab.gallery.title"));
		// The attached component is tracked as well, so it is grouped with the models in the
		// returned result.
		factory.track(context.attachComponent("gallery", layout));

		// all done ok - return the resulting tab
		return factory;
	}

	/**
	 * Recomputes the visible rows from the current scroll position and row height, then sizes
	 * thumbnails to fill the width. For example, 1032 px with 4 per row gives 258, clamped to 66
	 * to 258, minus 4 for the border, so 254; the row height then becomes 294.
	 */
	private static void updateThumbnailSize(ValueSource<Pair<Integer, Integer>> visibleRange, ValueSource<Integer> thumbnailSizeProvider, JScrollPane scrollPane, JTable table, JSlider slider){
		updateVisibleRange(visibleRange, table, scrollPane.getVerticalScrollBar().getValue());
		final int size = NumberUtil.clamp((int)(table.getWidth() / (double)slider.getValue()), 66, 258);
		thumbnailSizeProvider.set(size - 4); // compensate for border
	}

	/**
	 * Converts a scroll offset into the first and last table rows that are at least partly
	 * visible. For example, offset 250, row height 104 and viewport 300 give fromRow 2 and toRow
	 * ceil(5.29) - 1 = 5. A new pair is set only when a bound differs, which avoids needless
	 * reloads.
	 */
	private static void updateVisibleRange(ValueSource<Pair<Integer, Integer>> visibleRange, JTable table, int value){
		final Pair<Integer, Integer> range = visibleRange.get();
		final int fromRow = (int)Math.floor(value / (double)table.getRowHeight());
		final int toRow = Math.max((int)Math.ceil((value + table.getVisibleRect().getHeight()) / table.getRowHeight()) - 1, fromRow);
		if(range.first != fromRow || range.second != toRow)
			visibleRange.set(new Pair<Integer, Integer>(fromRow, toRow));
	}

	/**
	 * Presents the flat item list as a grid, filled row by row, with as many columns as the
	 * per-row count in sizeProvider.
	 */
	private static class ThumbnailTableModel implements Destroyable, TableModel{

		private final ItemProvider<MediaSetItem> itemProvider;
		private final ObservableValue<Integer> sizeProvider;

		private final ThumbnailCacheStore thumbnailCache;

		/**
		 * fireTableEvent iterates over a snapshot, so listeners may be added or removed while an
		 * event is being delivered.
		 */
		private final List<TableModelListener> listeners = new CopyOnWriteArrayList<TableModelListener>();
		private final ValueSource2<Pair<Integer, Integer>> rangeProvider;

		/**
		 * The counts are volatile because refreshRowCount runs from provider listeners, while
		 * JTable reads the counts during painting.
		 */
		private volatile int rowCount;
		private volatile int columnCount;

		private ThumbnailTableModel(ItemProvider<MediaSetItem> itemProvider, ObservableValue<Integer> sizeProvider, ValueSource2<Pair<Integer, Integer>> rangeProvider, ThumbnailCacheStore thumbnailCache){

			this.itemProvider = itemProvider;
			this.sizeProvider = sizeProvider;
			this.rangeProvider = rangeProvider;

			this.thumbnailCache = thumbnailCache;

			this.itemProvider.addListener(this.itemListener);
			this.sizeProvider.addListener(this.sizeListener);
			this.thumbnailCache.addListener(this.cacheListener);

			// The count starts at 0, so this first call reports every row as inserted.
			refreshRowCount();
		}

		/**
		 * Unregistering all three listeners and clearing repaintTask stops any further table
		 * events once the model is destroyed.
		 */
		@Override
		public void destroy(){
			this.itemProvider.removeListener(this.itemListener);
			this.itemListener = null;

			this.sizeProvider.removeListener(this.sizeListener);
			this.sizeListener = null;

			this.thumbnailCache.removeListener(this.cacheListener);
			this.cacheListener = null;

			this.repaintTask = null;
		}

		@Override
		public int getRowCount(){
			return this.rowCount;
		}

		@Override
		public int getColumnCount(){
			return this.columnCount;
		}

		@Override
		public String getColumnName(int columnIndex){
			return "";
		}

		@Override
		public Class<?> getColumnClass(int columnIndex){
			return MediaIdentifier.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex){
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex){

			// Cells past the last item get null, which the renderer draws as blank.
			final MediaSetItem item = this.itemProvider.getAt(rowIndex * this.getColumnCount() + columnIndex, null);
			// The cached image may still be absent while it loads; the renderer then shows an
			// empty icon box until an ADD event triggers a repaint.
			return item != null ? new Pair<MediaSetItem, CachedImage>(item, this.thumbnailCache.get(item.getLayer().getMediaIdentifier())) : null;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex){
			throw new UnsupportedOperationException();
		}

		@Override
		public void addTableModelListener(TableModelListener l){
			this.listeners.add(l);
		}

		@Override
		public void removeTableModelListener(TableModelListener l){
			this.listeners.remove(l);
		}

		private void fireTableEvent(TableModelEvent event){
			for(final TableModelListener listener: this.listeners)
				listener.tableChanged(event);
		}

		/**
		 * The row count is the item count divided by the per-row count, rounded up. For example,
		 * 23 items at 5 per row give 5 rows; growing from 3 rows reports rows 3 to 4 as inserted,
		 * and shrinking reports the removed tail as deleted. The visible range is then marked as
		 * updated, because the cell contents shift whenever the per-row count changes.
		 */
		private void refreshRowCount(){
			final int oldCount = this.rowCount;
			this.columnCount = this.sizeProvider.get();
			this.rowCount = (int)Math.ceil(this.itemProvider.size() / (double)this.columnCount);

			if(this.rowCount > oldCount)
				fireTableEvent(new TableModelEvent(this, oldCount, this.rowCount - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
			else if(this.rowCount < oldCount)
				fireTableEvent(new TableModelEvent(this, this.rowCount, oldCount - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));

			this.fireRangeChanged();
		}

		private void fireRangeChanged(){

			final Pair<Integer, Integer> range = rangeProvider.get();

			// Only a range with both bounds present produces an update event.
			if(range.first != null && range.second != null)
				fireTableEvent(new TableModelEvent(this, range.first, range.second, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
		}

		/**
		 * Any change to the item list re-runs the row layout.
		 */
		private ValueListener<Iterable<MediaSetItem>> itemListener = new SimpleValueListener(){
			protected void onItemsChanged(ObservableValue<Iterable<MediaSetItem>> source, Iterable<MediaSetItem> value){
				refreshRowCount();
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onValueChanged(ObservableValue source, Object value){
				onItemsChanged(source, (Iterable<MediaSetItem>)value);
			}
		};

		private CacheEventHandler cacheListener = new CacheEventHandler(){

			@Override
			public void onCacheEvent(CacheEvent<MediaIdentifier> event){
				// Only ADD events matter; each one schedules a repaint of the whole visible range
				// on the event dispatch thread.
				if(event.getType() == CacheEvent.EVENT_TYPE.ADD){
					// repaintTask is null once the model is destroyed
					final Runnable repaintTask = ThumbnailTableModel.this.repaintTask;
					if(repaintTask != null)
						EdtExecutor.runOnEdt(repaintTask);
				}
			}
		};

		/**
		 * A new per-row count changes both the row count and the columns, so it goes through the
		 * same refresh.
		 */
		private ValueListener<Integer> sizeListener = new SimpleValueListener(){
			protected void onSizeChanged(ObservableValue<Integer> source, Integer value){
				refreshRowCount();
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onValueChanged(ObservableValue source, Object value){
				onSizeChanged(source, (Integer)value);
			}
		};

		/**
		 * Shared by every cache event, and cleared in destroy to mark the model as dead.
		 */
		private Runnable repaintTask = new Runnable(){

			@Override
			public void run(){
				fireRangeChanged();
			}
		};
	}

	/**
	 * Keeps the thumbnail cache aimed at the items in the visible rows, reloading whenever the
	 * items, the visible range or the per-row count change.
	 */
	private static class ThumbnailRangeLoader extends ThumbnailCacheOperationsBase<MediaIdentifier>{

		private final ItemProvider<MediaSetItem> itemProvider;
		private final ObservableValue<Pair<Integer, Integer>> rangeProvider;
		private final ObservableValue<Integer> sizeProvider;

		private ThumbnailRangeLoader(ItemProvider<MediaSetItem> itemProvider, ObservableValue<Pair<Integer, Integer>> rangeProvider, ObservableValue<Integer> sizeProvider){

			this.itemProvider = itemProvider;
			this.rangeProvider = rangeProvider;
			this.sizeProvider = sizeProvider;

			this.itemProvider.addListener(this.itemListener);
			this.rangeProvider.addListener(this.rangeListener);
			this.sizeProvider.addListener(this.sizeListener);
		}

		@Override
		public void destroy(){

			// super.destroy runs even if removing a listener throws.
			try{
				this.itemProvider.removeListener(this.itemListener);
				this.itemListener = null;

				this.rangeProvider.removeListener(this.rangeListener);
				this.rangeListener = null;

				this.sizeProvider.removeListener(this.sizeListener);
				this.sizeListener = null;
			}finally{
				super.destroy();
			}

		}

		/**
		 * Collects the identifiers in rows first to second. For example, range (2, 3) at 5 per row
		 * covers items 10 to 19. A negative first row, such as the initial (-1, -1), clears
		 * instead of loading, and finish is called after either branch.
		 */
		private void reload(){
			// collect the identifiers of the visible items
			final Pair<Integer, Integer> range = this.rangeProvider.get();
			final int size = this.sizeProvider.get();
			if(range.first < 0)
				clear();
			else{
				final List<MediaIdentifier> ids = new LinkedList<MediaIdentifier>();
				for(int i = range.first; i <= range.second; i++)
					for(int j = 0; j < size; j++){
						// Indices past the last item yield null and are skipped, so a partly
						// filled last row loads only the items that exist.
						final MediaSetItem item = this.itemProvider.getAt(i * size + j, null);
						if(item != null)
							ids.add(item.getLayer().getMediaIdentifier());
					}

				load(ids);
			}
			finish();
		}

		/**
		 * The item listener, the range listener and the size listener each trigger a full reload,
		 * so any one of the three inputs changing refreshes the loaded set.
		 */
		private ValueListener<Iterable<MediaSetItem>> itemListener = new ValueListener<Iterable<MediaSetItem>>(){

			@Override
			public void valueChanged(ObservableValue<Iterable<MediaSetItem>> source, Iterable<MediaSetItem> value){
				reload();
			}
		};

		/**
		 * Scrolling reaches this listener through updateVisibleRange, which keeps the loaded
		 * thumbnails matched to the rows on screen.
		 */
		private ValueListener<Pair<Integer, Integer>> rangeListener = new ValueListener<Pair<Integer, Integer>>(){

			@Override
			public void valueChanged(ObservableValue<Pair<Integer, Integer>> source, Pair<Integer, Integer> value){
				reload();
			}
		};

		private ValueListener<Integer> sizeListener = new ValueListener<Integer>(){

			@Override
			public void valueChanged(ObservableValue<Integer> source, Integer value){
				reload();
			}
		};
	}
}
