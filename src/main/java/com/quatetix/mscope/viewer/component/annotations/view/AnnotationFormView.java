/*
 * Builds a Swing form that shows and edits the one annotation held by the active-annotation
 * provider. The form has a details tab, a font tab and a shape tab, with a toolbar of annotation
 * actions beneath. Changes arrive from the active-annotation provider, from the current annotation
 * model as a java.util.Observable, from the EDIT_TITLE action's state and from the media provider.
 * The first three all end in updateEnabledState, which on the event thread sets visibility,
 * enablement and tabs and copies the annotation into the fields. User edits go back through
 * listener objects and actions, and the updating flag and per-field equality checks keep
 * programmatic refreshes from echoing back; destroy detaches the listeners.
 */
package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.AbstractColorChooserListener;
import viewer.display.ActionLookup;
import viewer.display.BaseModel;
import viewer.display.ChangeObserver;
import viewer.display.ConfirmAction;
import viewer.display.FillResetListener;
import viewer.display.FontNameListener;
import viewer.display.FontSizeListener;
import viewer.display.FontStyleListener;
import viewer.display.HighlightResetListener;
import viewer.display.FontStyleListener2;
import viewer.display.LineColorListener;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ObserverAdapter;
import viewer.display.TextColorListener;
import viewer.display.TextPositionListener;
import viewer.display.ValueListener;
import viewer.display.ValueListenerAdapter;
import viewer.display.ValueSource;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.common.media.annotation.TextPosition;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.view.LimitedPlainDocument;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.commonviewer.common.view.listener.ActionDocumentListener;
import com.quatetix.mscope.commonviewer.common.view.widgets.Checkbox;
import com.quatetix.mscope.commonviewer.common.view.widgets.Converter;
import com.quatetix.mscope.commonviewer.common.view.widgets.InputMode;
import com.quatetix.mscope.commonviewer.common.view.widgets.ProviderTextField;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI component containing editable fields for selected
 * <code>T<i>itle</i></code> and <code>D<i>escription</i></code> values of a single selected annotation.
 */
public class AnnotationFormView extends JComponent implements Destroyable {

	/**
	 * Set as the details panel's preferred size, so the panel asks for 100 by 100 pixels instead
	 * of the sum of its children's sizes, leaving the surrounding layout to stretch it to the
	 * space available.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(100, 100);

	/** Button registry to manage buttons during cleanup */
	private final ButtonFactory buttonRegistry = new ButtonFactory();

	// GUI Components begin
	private JLabel jLabelTitle;

	private JLabel jLabelDescription;

	private JLabel jLabelTextPos;

	private JLabel jLabelTextColor;

	private JLabel jLabelFont;

	private JLabel jLabelStyle;

	private JLabel jLabelDimension;

	private JLabel jLabelLineColor;

	private JLabel jLabelHiliteColor;

	private JLabel jLabelHighlightOpacity;

	private JLabel jLabelFillColor;

	private JLabel jLabelFillOpacity;

	/**
	 * Opaque swatch labels whose background shows the current text, line, highlight and fill
	 * color; the mouse listeners that edit those colors are attached to them.
	 */
	private JLabel jLabelTextColorValue;

	private JLabel jLabelLineColorValue;

	private JLabel jLabelHiliteColorValue;

	private JLabel jLabelFillColorValue;

	private JLabel jLabelFramesText;

	/**
	 * Both sliders run from 0 to 255 and mirror the annotation's highlight and fill opacity values
	 * one to one.
	 */
	private JSlider jSliderHighlightOpacity;

	private JSlider jSliderFillOpacity;

	private JComboBox jComboFonts;

	/**
	 * Its items are the FontSize titles in enum order, so the selected index equals a FontSize
	 * ordinal; populateFields relies on this.
	 */
	private JComboBox jComboDimensions;

	private JComboBox jComboTextPlacement;

	/**
	 * Replaced with a fresh instance on each refreshLabels call; activeAnnotationObserver loads it
	 * with the placements for the current shape, and populateFields selects the annotation's
	 * placement in it.
	 */
	private TextPositionComboBoxModel textPositionComboBoxModel;

	private JTextField jTextFieldTitle;

	private JTextArea jTextAreaDescription;

	private JCheckBox jCheckBoxBold;

	private JCheckBox jCheckBoxItalic;

	private ToolBar toolbar;

	// GUI components end

	/** Currently edited annotation. */
	private AnnotationModel annotationModel;

	/** Buttons for resetting highlight and fill colors for the edited annotation */
	private JButton jButtonHiliteReset;

	private JButton jButtonFillReset;

	/** Tabbed pane holding the details, font and shape panels */
	private JTabbedPane tabbedPane;

	/** Panel containing Title, Description fields. */
	private JPanel descriptionPane;

	/** Panel containing Text Size etc. fields. */
	private JPanel textPane;

	/** Panel containing line etc. fields. */
	private JPanel shapePane;

	/**
	 * Row of frame-range controls on the details tab, shown only while the current media item
	 * reports isComposite.
	 */
	private JPanel framesPanel;

	/** Flag indicating that fields are being updated. True if fields are being changed programmatically */
	private boolean updating = false;

	/**
	 * Source of the annotation being edited; activeAnnotationObserver copies each new value into
	 * annotationModel.
	 */
	private final ObservableValue<AnnotationModel> activeAnnotationProvider;

	/**
	 * Its current item must be non-null when the UI is built, because createDescriptionPanel reads
	 * isComposite from it to set the frames row.
	 */
	private final ObservableValue<MediaSetItem> mediaProvider;

	/**
	 * Supplies every action the form binds to: the checkboxes, frame and width buttons, the
	 * toolbar and the document listeners on the title and description.
	 */
	private final ActionLookup<AnnotationAction> actionSet;
	/**
	 * Action whose enabled state determines whether this form's fields are editable.
	 */
	final ActionState enabledStateIndicatingAction;

	/**
	 * Provides the enabled state for this form's fields.
	 */
	private final ValueSource<Boolean> enabledProvider;

	/**
	 * Builds the UI first and only then registers the three listeners. The observer fields are
	 * anonymous-class initializers, which Java runs before the constructor body, so they are
	 * already non-null here even though they are declared further down.
	 */
	public AnnotationFormView( ObservableValue<AnnotationModel> activeAnnotationProvider,
			ObservableValue<MediaSetItem> mediaProvider, ActionLookup<AnnotationAction> actionSet) {

		this.activeAnnotationProvider = activeAnnotationProvider;
		this.mediaProvider = mediaProvider;
		this.actionSet = actionSet;
		// A change in this action's state reruns updateEnabledState through
		// enabledProviderObserver, so this one action governs when the whole form refreshes its
		// enabled state.
		this.enabledStateIndicatingAction = actionSet.getAction( AnnotationAction.EDIT_TITLE );
		// Every listener built in the create-panel methods receives this one value source, and
		// updateEnabledState reads it as a Boolean, so it must exist before buildUi runs.
		this.enabledProvider = new AnnotationFormViewClosure( this );

		buildUi();

		activeAnnotationProvider.addListener( activeAnnotationObserver );
		enabledStateIndicatingAction.addListener( enabledProviderObserver );

		mediaProvider.addListener( mediaObserver );
	}

	@Override
	public void destroy() {
		// Undoes the constructor's registrations in the same three sources, nulling each observer
		// field as it goes, then releases the toolbar and the buttons tracked in buttonRegistry.
		this.activeAnnotationProvider.removeListener( activeAnnotationObserver );
		activeAnnotationObserver = null;

		this.enabledStateIndicatingAction.removeListener( enabledProviderObserver );
		enabledProviderObserver = null;

		this.mediaProvider.removeListener( mediaObserver );
		mediaObserver = null;

		this.toolbar.destroy();

		// buttonRegistry holds only the three frame buttons registered with track in
		// createDescriptionPanel.
		this.buttonRegistry.destroy();
	}

	/**
	 * Build UI
	 */
	private void buildUi() {
		// Swing components are built on the event dispatch thread, so a call from any other thread
		// re-posts the whole method there and returns at once; the caller cannot assume the
		// components exist when this returns.
		if ( !SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run() {
					buildUi();
				}
			} );
			return;
		}

		// Layout
		setLayout( new BorderLayout() );
		// Border
		setBorder( BorderFactory.createTitledBorder( Messages.get( "view.annotation.selected.title",
				new Object[0] ) ) );

		// Tabbed Pane
		tabbedPane = new JTabbedPane();

		// The three panels are created and kept in fields but none is added to tabbedPane here;
		// updateTabs adds them once a selected annotation arrives.
		descriptionPane = createDescriptionPanel();
		textPane = createTextPanel();

		shapePane = createShapePanel();

		// Tool Bar
		toolbar = createToolBar();

		// Labels and combo models are filled only afterwards by refreshLabels, which writes into
		// components the create methods allocated; calling it before them would hit null fields.
		add( tabbedPane, BorderLayout.CENTER );
		add( toolbar, BorderLayout.PAGE_END );

		// Labels
		refreshLabels();

		// Set Enabled
		updateEnabledState();
	}

	/**
	 * Refresh components with i18n
	 */
	private void refreshLabels() {
		// Same event-thread rule as buildUi; when reached from buildUi it already runs on that
		// thread and goes straight on.
		if ( !SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run() {
					refreshLabels();
				}
			} );
			return;
		}

		// l10n
		jLabelTitle.setText( Messages.get( "view.annotation.label.title", new Object[0] ) + ':' );
		jLabelDescription.setText( Messages.get( "view.annotation.label.description:", new Object[0] ) );
		jLabelTextPos.setText( Messages.get( "view.annotation.label.text.position", new Object[0] )
				+ ':' );
		jLabelFont.setText( Messages.get( "view.annotation.label.font", new Object[0] ) + ':' );
		jLabelStyle.setText( Messages.get( "view.annotation.label.style", new Object[0] ) + ':' );
		jLabelDimension.setText( Messages.get( "view.annotation.label.size", new Object[0] ) + ':' );
		jLabelTextColor.setText( Messages.get( "view.annotation.label.text.color", new Object[0] )
				+ ':' );
		jLabelLineColor.setText( Messages.get( "view.annotation.label.line.color", new Object[0] )
				+ ':' );
		jLabelHiliteColor.setText( Messages.get( "view.annotation.label.filter.color", new Object[0] )
				+ ':' );
		jLabelFillColor.setText( Messages.get( "view.annotation.label.fill.color", new Object[0] )
				+ ':' );
		jLabelHighlightOpacity.setText( Messages.get( "view.annotation.label.filter.opacity",
				new Object[0] ) + ':' );
		jLabelFillOpacity.setText( Messages.get( "view.annotation.label.fill.opacity", new Object[0] )
				+ ':' );
		jButtonHiliteReset.setText( Messages.get( "view.annotation.button.filter.reset",
				new Object[0] ) );
		jButtonFillReset.setText( Messages.get( "view.annotation.button.fill.reset", new Object[0] ) );
		jCheckBoxBold.setText( Messages.get( "view.annotation.label.bold", new Object[0] ) );
		jCheckBoxItalic.setText( Messages.get( "view.annotation.label.italic", new Object[0] ) );

		// FontSize.values() returns constants in ordinal order, so combo item i is the title of
		// the FontSize with ordinal i; populateFields selects by ordinal and would pick the wrong
		// entry if this order changed.
		AnnotationModel.FontSize[] sizes = AnnotationModel.FontSize.values();
		Object[] sizeTitles = new Object[sizes.length];
		for ( int count = 0; count < sizes.length; count++ ) {
			sizeTitles[count] = sizes[count].getTitle();
		}
		final DefaultComboBoxModel model = new DefaultComboBoxModel( sizeTitles );
		jComboDimensions.setModel( model );

		// The font combo holds exactly three localized names, and populateFields selects the
		// annotation's font name by equality against these items.
		Object[] fontNames = new Object[3];
		fontNames[0] = Messages.get( "view.annotation.font.sans.serif", new Object[0] );
		fontNames[1] = Messages.get( "view.annotation.font.serif", new Object[0] );
		fontNames[2] = Messages.get( "view.annotation.font.mono", new Object[0] );
		final DefaultComboBoxModel fontModel = new DefaultComboBoxModel( fontNames );
		jComboFonts.setModel( fontModel );
		// Shape text placement
		textPositionComboBoxModel = new TextPositionComboBoxModel();
		// A new text-position model replaces any earlier one, so a shape set on the old model by
		// activeAnnotationObserver is not carried over.
		jComboTextPlacement.setModel( textPositionComboBoxModel );
	}

	/**
	 * Builds panel of text components
	 * 
	 * @return panel of text components.
	 */
	private JPanel createTextPanel() {

		final JPanel form;

		this.jLabelTextPos = new JLabel();
		this.jLabelTextColor = new JLabel();
		this.jLabelFont = new JLabel();
		this.jLabelStyle = new JLabel();
		this.jLabelDimension = new JLabel();
		this.jLabelTextColorValue = new JLabel();
		// A JLabel paints its background only when opaque, which is how this label shows the text
		// color; the black border keeps a white or pale color visible against the panel.
		this.jLabelTextColorValue.setOpaque( true );
		this.jLabelTextColorValue.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );

		this.jComboFonts = new JComboBox();
		this.jComboDimensions = new JComboBox();
		this.jComboTextPlacement = new JComboBox();
		// Renders TextPosition items as localized text. It first looks up a key built from the
		// current shape's class simple name and the position, both lower-cased, and if that yields
		// empty text falls back to a key with the position alone; other values print through
		// toString. For a shape class named Foo and position TOP the keys are
		// view.annotation.placement.foo.top, then view.annotation.placement.top. It reads
		// annotationModel, so TextPosition items can only render while an annotation is set.
		this.jComboTextPlacement.setRenderer( new DefaultListCellRenderer()
		{

			@Override
			public Component getListCellRendererComponent( final JList list, Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus ) {
				String text;
				if ( value instanceof TextPosition ) {
					text = Messages.get( "view.annotation.placement."
							+ AnnotationFormView.this.annotationModel.getAnnotation().getShape().getClass()
									.getSimpleName().toLowerCase() + "." + value.toString().toLowerCase(),
							new Object[0] );
					if ( TextUtils.isEmpty( text ) ) {
						text = Messages.get( "view.annotation.placement." + value.toString().toLowerCase(),
								new Object[0] );
					}

				} else {
					text = value.toString();
				}
				return super.getListCellRendererComponent( list, text, index, isSelected, cellHasFocus );
			}
		} );

		this.jCheckBoxBold = new JCheckBox();
		// Each checkbox shows its own label in the style it toggles, derived from its default
		// font.
		this.jCheckBoxBold.setFont( this.jCheckBoxBold.getFont().deriveFont( Font.BOLD ) );
		this.jCheckBoxBold.setOpaque( false );
		this.jCheckBoxItalic = new JCheckBox();
		this.jCheckBoxItalic.setFont( this.jCheckBoxItalic.getFont().deriveFont( Font.ITALIC ) );
		this.jCheckBoxItalic.setOpaque( false );

		// Add Listeners

		this.jLabelTextColorValue.addMouseListener( new TextColorListener( this.enabledProvider ) );
		// All these listeners receive enabledProvider, and the size and placement listeners also
		// the active-annotation provider; what each writes to the annotation lies in those
		// classes.
		this.jComboDimensions.addItemListener( new FontSizeListener( this.activeAnnotationProvider,
				this.enabledProvider ) );
		this.jComboFonts.addItemListener( new FontNameListener( this.enabledProvider ) );
		this.jComboTextPlacement.addItemListener( new TextPositionListener( this.activeAnnotationProvider,
				this.enabledProvider ) );
		this.jCheckBoxBold.addActionListener( new FontStyleListener( this.enabledProvider ) );
		this.jCheckBoxItalic.addActionListener( new FontStyleListener2( this.enabledProvider ) );

		// Layout
		form = new JPanel( new GridBagLayout() );
		// Being a focus-cycle root keeps Tab traversal inside this panel's fields.
		form.setFocusCycleRoot( true );
		form.setOpaque( false );
		// Rows start at 1, leaving row 0 empty; column 0 holds labels and columns 1 to 2 the
		// controls, with bold and italic sharing row 4 as columns 1 and 2.
		form.add( this.jLabelTextPos, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jComboTextPlacement, new GridBagConstraints( 1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		form.add( this.jLabelTextColor, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelTextColorValue, new GridBagConstraints( 1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		form.add( this.jLabelFont, new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jComboFonts, new GridBagConstraints( 1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		form.add( this.jLabelStyle, new GridBagConstraints( 0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jCheckBoxBold, new GridBagConstraints( 1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jCheckBoxItalic, new GridBagConstraints( 2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelDimension, new GridBagConstraints( 0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jComboDimensions, new GridBagConstraints( 1, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );

		return form;
	}

	/**
	 * Builds panel of components for adjusting fill
	 * 
	 * @return panel of components for adjusting fill
	 */
	private JPanel createShapePanel() {

		final JPanel form;

		this.jLabelLineColor = new JLabel();
		this.jLabelHiliteColor = new JLabel();
		this.jLabelFillColor = new JLabel();
		this.jLabelHighlightOpacity = new JLabel();
		this.jLabelFillOpacity = new JLabel();
		this.jLabelLineColorValue = new JLabel();
		this.jLabelLineColorValue.setOpaque( true );
		this.jLabelLineColorValue.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
		this.jLabelHiliteColorValue = new JLabel();
		this.jLabelHiliteColorValue.setOpaque( true );
		this.jLabelHiliteColorValue.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
		// Starts at 0; populateFields later moves the thumb to the annotation's opacity.
		this.jSliderHighlightOpacity = new JSlider( JSlider.HORIZONTAL, 0, 255, 0 );
		this.jSliderHighlightOpacity.setOpaque( false );
		this.jLabelFillColorValue = new JLabel();
		this.jLabelFillColorValue.setOpaque( true );
		this.jLabelFillColorValue.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
		this.jSliderFillOpacity = new JSlider( JSlider.HORIZONTAL, 0, 255, 0 );
		this.jSliderFillOpacity.setOpaque( false );
		this.jButtonHiliteReset = new JButton();
		this.jButtonFillReset = new JButton();

		// Add Listeners

		this.jLabelLineColorValue.addMouseListener( new LineColorListener( this.enabledProvider ) );
		// Each anonymous subclass tells the shared color-chooser listener which annotation color
		// to read and which model setter to call, so the highlight and fill swatches reuse one
		// listener class.
		this.jLabelHiliteColorValue.addMouseListener( new AbstractColorChooserListener( this.enabledProvider )
		{

			@Override
			protected int getColor( AnnotationModel model ) {
				return model.getAnnotation().getHighlightColor();
			}

			@Override
			protected void setColor( AnnotationModel model, int rgb ) {
				model.setHighlightColor( rgb );
			}

		} );
		this.jButtonHiliteReset.addActionListener( new HighlightResetListener( this.enabledProvider ) );
		// Pushes the slider value into the model only when it differs from the stored opacity.
		// When populateFields moves the slider to the annotation's value the two already match, so
		// that change event writes nothing back; with no active annotation the change is dropped.
		this.jSliderHighlightOpacity.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( final ChangeEvent e ) {
				final AnnotationModel model = AnnotationFormView.this.activeAnnotationProvider.getValue();
				final int opacity = AnnotationFormView.this.jSliderHighlightOpacity.getValue();
				// Update the opacity setting
				if ( model != null && opacity != model.getAnnotation().getHighlightOpacity() ) {
					model.setHighlightOpacity( opacity );
				}
			}
		} );
		this.jLabelFillColorValue.addMouseListener( new AbstractColorChooserListener( this.enabledProvider )
		{

			@Override
			protected int getColor( AnnotationModel model ) {
				return model.getAnnotation().getFillColor();
			}

			@Override
			protected void setColor( AnnotationModel model, int rgb ) {
				model.setFillColor( rgb );
			}

		} );

		this.jButtonFillReset.addActionListener( new FillResetListener( this.enabledProvider ) );
		// Same rule as the highlight slider, applied to fill opacity.
		this.jSliderFillOpacity.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( final ChangeEvent e ) {
				final AnnotationModel model = AnnotationFormView.this.activeAnnotationProvider.getValue();
				final int opacity = AnnotationFormView.this.jSliderFillOpacity.getValue();
				// Update the opacity setting
				if ( model != null && opacity != model.getAnnotation().getFillOpacity() ) {
					model.setFillOpacity( opacity );
				}
			}
		} );

		// Layout
		form = new JPanel( new GridBagLayout() );
		form.setFocusCycleRoot( true );
		form.setOpaque( false );
		// Create Line Width Panel and text field
		JPanel lineWidthPanel = new JPanel();
		lineWidthPanel.setOpaque( false );
		lineWidthPanel.setLayout( new BoxLayout( lineWidthPanel, BoxLayout.X_AXIS ) );
		lineWidthPanel.setBorder( BorderFactory.createEmptyBorder( 0, 2, 2, 2 ) );
		// The width field is bound to the SET_LINE_WIDTH action, reads its shown value from a
		// LineWidthProvider that follows the active annotation, converts text with the integer
		// converter and is given the Enter and focus-lost input modes.
		final ProviderTextField widthTextField = new ProviderTextField(
				actionSet.getAction( AnnotationAction.SET_LINE_WIDTH ),
				new LineWidthProvider( activeAnnotationProvider ), Converter.INTEGER_CONVERTER,
				InputMode.UPDATE_ON_ENTER, InputMode.UPDATE_ON_FOCUS_LOST );
		lineWidthPanel.add( widthTextField );
		// Increment and decrement buttons
		JPanel arrowPanel = new JPanel();
		arrowPanel.setOpaque( false );
		arrowPanel.setLayout( new BoxLayout( arrowPanel, BoxLayout.Y_AXIS ) );
		// The increment and decrement buttons stack vertically beside the width field and each
		// fires its line-width action without a parameter; their icon paths are looked up as
		// messages.
		SimpleActionNoParamButton incrementRotationButton = new SimpleActionNoParamButton(
				actionSet.getAction( AnnotationAction.INCREMENT_LINE_WIDTH ) );
		incrementRotationButton.setIcon( new ImageIcon( ImageLoader.load( Messages.get(
				"viewer.icon.button.navtool.rotation_incr", new Object[0] ) ) ) );
		incrementRotationButton.setStyle( LookAndFeel.BASIC );
		arrowPanel.add( incrementRotationButton );
		SimpleActionNoParamButton decrementRotationButton = new SimpleActionNoParamButton(
				actionSet.getAction( AnnotationAction.DECREMENT_LINE_WIDTH ) );
		decrementRotationButton.setIcon( new ImageIcon( ImageLoader.load( Messages.get(
				"viewer.icon.button.navtool.rotation_decr", new Object[0] ) ) ) );
		decrementRotationButton.setStyle( LookAndFeel.BASIC );
		arrowPanel.add( decrementRotationButton );

		lineWidthPanel.add( arrowPanel );
		// Row 0 holds the line color with the width controls spanning columns 2 and 3; rows 1 and
		// 3 pair the highlight and fill swatches with their reset buttons, and rows 2 and 4 lay
		// each opacity slider across columns 1 and 2. Only the swatches and sliders get horizontal
		// weight, so they take the spare width.
		form.add( this.jLabelLineColor, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelLineColorValue, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		form.add( lineWidthPanel, new GridBagConstraints( 2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		form.add( this.jLabelHiliteColor, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelHiliteColorValue, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 4, 0, 10, 5 ), 0, 0 ) );
		form.add( this.jButtonHiliteReset, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelHighlightOpacity, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jSliderHighlightOpacity, new GridBagConstraints( 1, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		form.add( this.jLabelFillColor, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelFillColorValue, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets( 4, 0, 10, 5 ), 0, 0 ) );
		form.add( this.jButtonFillReset, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jLabelFillOpacity, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		form.add( this.jSliderFillOpacity, new GridBagConstraints( 1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets( 0, 0, 5, 5 ), 0, 0 ) );

		return form;

	}

	/**
	 * Create the 'Details' (title and description) layout panel based on all major components.
	 * 
	 * @return the 'Details' (title and description) layout panel based on all major components.
	 */
	private JPanel createDescriptionPanel() {
		final JPanel form;

		this.jLabelTitle = new JLabel();
		this.jLabelDescription = new JLabel();

		// The lock, show-area and show-perimeter checkboxes are each bound to their action
		// together with a helper value built from the active-annotation provider.
		final JCheckBox locked = new Checkbox( actionSet.getAction( AnnotationAction.LOCK ),
				new AnnotationFormViewClosure15( this.activeAnnotationProvider ) );
		locked.setOpaque( false );

		final JCheckBox showArea = new Checkbox( actionSet.getAction( AnnotationAction.SHOW_AREA ),
				new AnnotationFormViewClosure2( this.activeAnnotationProvider ) );
		showArea.setText( Messages.get( "view.annotation.label.area", new Object[0] ) );
		showArea.setBackground( getBackground() );

		final JCheckBox showPerimeter = new Checkbox( actionSet.getAction( AnnotationAction.SHOW_PERIMETER ),
				new AnnotationFormViewClosure3( this.activeAnnotationProvider ) );
		showPerimeter.setText( Messages.get( "view.annotation.label.perimeter", new Object[0] ) );

		this.jTextFieldTitle = new JTextField();
		// The title field's document is created with a limit of 100.
		this.jTextFieldTitle.setDocument( new LimitedPlainDocument( 100 ) );
		this.jTextAreaDescription = new JTextArea();
		this.jTextAreaDescription.setLineWrap( true );
		this.jTextAreaDescription.setWrapStyleWord( true );
		// A new Font copying the title field's family, style and size is applied to both fields,
		// so the description area renders in the same font as the title instead of the text-area
		// default.
		final Font titleFont = this.jTextFieldTitle.getFont();
		final Font textFont = new Font( titleFont.getFamily(), titleFont.getStyle(), titleFont.getSize() );
		this.jTextAreaDescription.setFont( textFont );
		this.jTextFieldTitle.setFont( textFont );

		// Typing in either field fires EDIT_DESCRIPTION or EDIT_TITLE through a document listener.
		// setText in populateFields changes the same documents, which is why that method writes
		// text only when it differs and runs under the updating flag.
		this.jTextAreaDescription.getDocument().addDocumentListener(
				new ActionDocumentListener( actionSet.getAction( AnnotationAction.EDIT_DESCRIPTION ) ) );
		this.jTextFieldTitle.getDocument().addDocumentListener(
				new ActionDocumentListener( actionSet.getAction( AnnotationAction.EDIT_TITLE ) ) );

		final JLabel lblFramesHead = new JLabel();
		lblFramesHead.setText( Messages.get( "view.annotation.label.frames", new Object[0] ) + ':' );
		this.jLabelFramesText = new JLabel();

		// Tracked so that destroy can release these frame buttons through buttonRegistry.
		final JButton fromButton = this.buttonRegistry.track( new SimpleActionNoParamButton(
				actionSet.getAction( AnnotationAction.SET_FROM_FRAME ) ) );
		final JButton toButton = this.buttonRegistry.track( new SimpleActionNoParamButton(
				actionSet.getAction( AnnotationAction.SET_TO_FRAME ) ) );

		final JButton thisFrameButton = this.buttonRegistry.track( new SimpleActionNoParamButton(
				actionSet.getAction( AnnotationAction.SET_THIS_FRAME ) ) );

		// layout
		form = new JPanel( new GridBagLayout() );
		form.setFocusCycleRoot( true );
		form.setOpaque( false );
		// Column 0 holds labels, column 1 the title field and show-also row, column 2 the lock
		// box. The description label and its scrolled text area span all three columns, and only
		// the text area gets vertical weight, so it takes the spare height.
		form.add( this.jLabelTitle, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		form.add( this.jTextFieldTitle, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		form.add( locked, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		JPanel showBox = new JPanel( new FlowLayout() );
		showBox.setOpaque( false );
		showBox.add( showArea );
		showBox.add( showPerimeter );

		form.add( new JLabel( Messages.get( "view.annotation.label.showalso", new Object[0] ) + ':' ),
				new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		form.add( showBox, new GridBagConstraints( 1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		form.add( this.jLabelDescription, new GridBagConstraints( 0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		form.add( new JScrollPane( this.jTextAreaDescription ), new GridBagConstraints( 0, 3, 3, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		this.framesPanel = new JPanel( new FlowLayout() );
		this.framesPanel.setOpaque( false );

		this.framesPanel.add( lblFramesHead );
		this.framesPanel.add( this.jLabelFramesText );
		this.framesPanel.add( fromButton );
		this.framesPanel.add( toButton );
		this.framesPanel.add( thisFrameButton );

		// The frames row spans the full width and is hidden at once unless the current media item
		// is composite; mediaObserver toggles it afterwards.
		form.add( this.framesPanel, new GridBagConstraints( 0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		setFramesVisible( mediaProvider.getValue().isComposite() );
		form.setPreferredSize( DEFAULT_SIZE );

		return form;
	}

	/**
	 * Buttons appear in the order added: two RMI actions, a separator, then save, cancel and
	 * delete, with delete wrapped in ConfirmAction rather than bound directly.
	 */
	private ToolBar createToolBar() {
		final ToolBar buttons = new ToolBar();

		buttons.addAction( "updatermi", actionSet.getAction( AnnotationAction.UPDATE_RMI ) );
		buttons.addAction( "unsetrmi", actionSet.getAction( AnnotationAction.UNSET_RMI ) );
		buttons.addSeparator();
		buttons.addAction( "save", actionSet.getAction( AnnotationAction.SAVE ) );
		buttons.addAction( "cancel", actionSet.getAction( AnnotationAction.CANCEL ) );
		buttons.addAction( "delete", new ConfirmAction( actionSet.getAction( AnnotationAction.DELETE ) ) );

		return buttons;
	}

	/**
	 * Set the enabled/disabled and show/hide state based on the enabledProvider property and the current annotationModel.
	 */
	private void updateEnabledState() {
		// Same event-thread rule as buildUi, needed because the model observers may call this from
		// other threads.
		if ( !SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run() {
					updateEnabledState();
				}
			} );
			return;
		}
		// Reads annotationModel once into a local so every check below sees the same model. The
		// form is visible only while an annotation is set and selected, and the fields are enabled
		// only if enabledProvider also yields true.
		final AnnotationModel current = this.annotationModel;
		boolean enabled = current != null && current.isSelected() && this.enabledProvider.getValue();
		setVisible( current != null && current.isSelected() );
		this.jTextFieldTitle.setEnabled( enabled );
		this.jTextAreaDescription.setEnabled( enabled );
		this.jButtonHiliteReset.setEnabled( enabled );
		this.jButtonFillReset.setEnabled( enabled );
		this.jCheckBoxBold.setEnabled( enabled );
		this.jCheckBoxItalic.setEnabled( enabled );
		this.jComboDimensions.setEnabled( enabled );
		this.jComboFonts.setEnabled( enabled );
		this.jComboTextPlacement.setEnabled( enabled );
		this.jLabelTextColorValue.setEnabled( enabled );
		this.jLabelHiliteColorValue.setEnabled( enabled );
		this.jSliderHighlightOpacity.setEnabled( enabled );
		this.jLabelFillColorValue.setEnabled( enabled );
		this.jSliderFillOpacity.setEnabled( enabled );
		this.jLabelLineColorValue.setEnabled( enabled );
		// Tabs and values refresh only for a selected annotation. populateFields re-enables fill
		// and highlight controls by shape type, so when editing is off disableFillAndHighlight
		// must run after it; for a shape of type 13 with enabled false, populateFields turns the
		// highlight controls on and the call below turns them off again.
		if ( current != null && current.isSelected() ) {
			updateTabs( current.getAnnotation().getShape() instanceof GroupShape );
			populateFields( current );
			if ( !enabled ) {
				disableFillAndHighlight();
			}
		}
	}

	/**
	 * Synchronize the state of this form's fields to the given annotation.
	 * 
	 * @param model the annotation model to display, may be <code>null</code>
	 */
	private void populateFields( final AnnotationModel model ) {

		// Guards against re-entry: setting a field here can fire that field's listeners, which may
		// change the model and bring singleAnnotationObserver back into updateEnabledState and
		// this method. The flag makes the nested call a no-op until the outer pass finishes.
		if ( this.updating ) {
			return;
		}
		this.updating = true;

		// With no model or no annotation every field falls back to a fixed default: empty text, no
		// size, no style, TOP placement, black line and text swatches, white highlight and fill
		// swatches, zero opacity, and the fill and highlight controls disabled.
		if ( model == null || model.getAnnotation() == null ) {

			this.jTextFieldTitle.setText( "" );
			this.jTextAreaDescription.setText( "" );
			this.jComboDimensions.setSelectedIndex( -1 );
			this.jCheckBoxBold.setSelected( false );
			this.jCheckBoxItalic.setSelected( false );
			this.textPositionComboBoxModel.setSelectedItem( TextPosition.TOP );
			this.jLabelLineColorValue.setBackground( Color.BLACK );
			this.jLabelTextColorValue.setBackground( Color.BLACK );
			this.jLabelHiliteColorValue.setBackground( Color.WHITE );
			this.jSliderHighlightOpacity.setValue( 0 );
			this.jLabelFillColorValue.setBackground( Color.WHITE );
			this.jSliderFillOpacity.setValue( 0 );
			disableFillAndHighlight();

		} else {
			final Annotation a = model.getAnnotation();

			// Each field is written only when it differs from the annotation, so unchanged fields
			// fire no events; a changed description also moves the caret to 0 so the text shows
			// from its start.
			if ( !a.getTitle().equals( this.jTextFieldTitle.getText() ) ) {
				this.jTextFieldTitle.setText( a.getTitle() );
			}
			if ( !a.getDescription().equals( this.jTextAreaDescription.getText() ) ) {
				this.jTextAreaDescription.setText( a.getDescription() );
				this.jTextAreaDescription.setCaretPosition( 0 );
			}
			// Colors compare the swatch's packed ARGB int from getRGB with the annotation's stored
			// int, and a new Color is built from that int when they differ.
			if ( this.jLabelLineColorValue.getBackground().getRGB() != a.getLineColor() ) {
				this.jLabelLineColorValue.setBackground( new Color( a.getLineColor() ) );
			}
			if ( this.jLabelTextColorValue.getBackground().getRGB() != a.getTextColor() ) {
				this.jLabelTextColorValue.setBackground( new Color( a.getTextColor() ) );
			}
			if ( this.jLabelHiliteColorValue.getBackground().getRGB() != a.getHighlightColor() ) {
				this.jLabelHiliteColorValue.setBackground( new Color( a.getHighlightColor() ) );
			}
			if ( this.jSliderHighlightOpacity.getValue() != a.getHighlightOpacity() ) {
				this.jSliderHighlightOpacity.setValue( a.getHighlightOpacity() );
			}
			if ( this.jLabelFillColorValue.getBackground().getRGB() != a.getFillColor() ) {
				this.jLabelFillColorValue.setBackground( new Color( a.getFillColor() ) );
			}
			if ( this.jSliderFillOpacity.getValue() != a.getFillOpacity() ) {
				this.jSliderFillOpacity.setValue( a.getFillOpacity() );
			}
			// The font style is read as Java font style bits: odd values mean bold and values
			// above 1 mean italic. Style 3 gives 3 % 2 == 1 and 3 > 1, so both boxes are ticked;
			// style 2 ticks italic only and style 0 neither.
			if ( this.jCheckBoxBold.getModel().isSelected() != ( a.getFontStyle() % 2 == 1 ) ) {
				this.jCheckBoxBold.getModel().setSelected( a.getFontStyle() % 2 == 1 );
			}
			if ( this.jCheckBoxItalic.getModel().isSelected() != ( a.getFontStyle() > 1 ) ) {
				this.jCheckBoxItalic.getModel().setSelected( a.getFontStyle() > 1 );
			}

			// FontSize.fromSize maps the stored size to an enum constant whose ordinal is the
			// combo index, because refreshLabels filled the combo in ordinal order.
			final int ordinal = AnnotationModel.FontSize.fromSize( a.getFontSize() ).ordinal();
			if ( this.jComboDimensions.getSelectedIndex() != ordinal ) {
				this.jComboDimensions.setSelectedIndex( ordinal );
			}
			if ( !this.jComboFonts.getSelectedItem().equals( a.getFontName() ) ) {
				this.jComboFonts.setSelectedItem( a.getFontName() );
			}
			// The placement is set without an equality check, converted from the stored value by
			// TextPosition.fromValue.
			this.textPositionComboBoxModel.setSelectedItem( TextPosition.fromValue( a.getTitlePlacement() ) );

			// The frame-range text takes two arguments: each frame number when it is zero or
			// above, otherwise the localized first or last label. A first frame of 4 and a last
			// frame of -1 pass 4 and the last-frame text.
			this.jLabelFramesText.setText( Messages.get( "view.annotation.label.frames.fromto", new Object[] {
					a.getFirstFrame() >= 0 ? Integer.valueOf( a.getFirstFrame() ) : Messages.get(
							"view.annotation.label.frames.first", new Object[0] ),
					a.getLastFrame() >= 0 ? Integer.valueOf( a.getLastFrame() ) : Messages.get(
							"view.annotation.label.frames.last", new Object[0] ) } ) );

			// Shape type codes 2, 3, 6, 8 and 9 get both fill and highlight controls, code 13
			// highlight only, and every other code neither. These enables ignore the enabled flag;
			// updateEnabledState disables the controls afterwards when editing is off.
			switch ( a.getShape().getShapeType() ) {
			case 2:
			case 3:
			case 6:
			case 8:
			case 9:
				// Fill and highlight
				this.jLabelFillColorValue.setEnabled( true );
				this.jSliderFillOpacity.setEnabled( true );
				this.jButtonFillReset.setEnabled( true );
				this.jLabelHiliteColorValue.setEnabled( true );
				this.jSliderHighlightOpacity.setEnabled( true );
				this.jButtonHiliteReset.setEnabled( true );
				break;
			case 13:
				// Highlight only
				this.jLabelFillColorValue.setEnabled( false );
				this.jSliderFillOpacity.setEnabled( false );
				this.jButtonFillReset.setEnabled( false );
				this.jLabelHiliteColorValue.setEnabled( true );
				this.jSliderHighlightOpacity.setEnabled( true );
				this.jButtonHiliteReset.setEnabled( true );
				break;
			default:
				disableFillAndHighlight();
			}
		}

		this.updating = false;
	}

	/**
	 * Turns off every swatch, slider and reset button for highlight and fill, leaving all other
	 * fields as they are.
	 */
	private void disableFillAndHighlight() {
		this.jLabelHiliteColorValue.setEnabled( false );
		this.jSliderHighlightOpacity.setEnabled( false );
		this.jButtonHiliteReset.setEnabled( false );
		this.jLabelFillColorValue.setEnabled( false );
		this.jSliderFillOpacity.setEnabled( false );
		this.jButtonFillReset.setEnabled( false );
	}

	private void updateTabs( boolean isGroup ) {

		// Populate tabbed pane components depending on whether the model is a Group
		// If the previously displayed annotation is already a group or not a
		// group, do not redraw. Otherwise, either add or remove certain tabs.
		final int count = this.tabbedPane.getTabCount();
		// The tab count tells the current layout: 1 means the details-only group layout, any other
		// positive count the full one. The pane is rebuilt only when empty or when the layout does
		// not match: count 3 with isGroup true gives true != false and rebuilds with the details
		// tab alone, while count 1 with isGroup true gives true != true, which is false, so the
		// tabs are left alone.
		if ( count <= 0 || isGroup != ( count == 1 ) ) {

			// removeAll also drops the tab selection, so after a rebuild the first added tab,
			// details, is shown.
			this.tabbedPane.removeAll();

			this.tabbedPane.addTab( Messages.get( "view.annotation.details.title", new Object[0] ),
					this.descriptionPane );

			if ( !isGroup ) {
				this.tabbedPane.addTab( Messages.get( "view.annotation.font.title", new Object[0] ),
						this.textPane );
				this.tabbedPane.addTab( Messages.get( "view.annotation.shape.title", new Object[0] ),
						this.shapePane );
			}
		}
	}

	/**
	 * Returns the model last delivered by the active-annotation provider, or null before any value
	 * arrives or after a null one.
	 */
	public AnnotationModel getAnnotationModel()
	{
		return annotationModel;
	}

	/**
	 * Set the visible state of the 'Frames' panel. It is only visible if the displayed media has frames.
	 * 
	 * @param visible 'true' to show the panel.
	 */
	private void setFramesVisible( boolean visible ) {
		this.framesPanel.setVisible( visible );
	}

	/**
	 * Observes the enabled state and updates this form's enabled state.
	 */
	private ChangeObserver<ActionState> enabledProviderObserver = new ObserverAdapter()
	{

		// Delegates to updateEnabledState, which moves to the event thread itself; the state
		// argument is not read.
		protected void onStateChanged( ActionState state ) {
			updateEnabledState();
		}

		@SuppressWarnings( "unchecked" )
		@Override
		protected void handleChange( Object newValue ) {
			// Casts the untyped value to ActionState before delegating.
			onStateChanged( (ActionState) newValue );
		}
	};

	/**
	 * Observes the active annotation provider to update the state of this component.
	 */
	private ValueListener<AnnotationModel> activeAnnotationObserver = new ValueListenerAdapter()
	{

		// Detaches singleAnnotationObserver from the previous model before swapping in the new
		// one, so only the current annotation's notifications refresh the form. A non-null model
		// loads its shape and placement into the text-position model, a null one clears it, and
		// either way updateEnabledState then redraws.
		protected void onValueChanged( ObservableValue<AnnotationModel> sender, AnnotationModel newValue ) {
			if ( AnnotationFormView.this.annotationModel != null ) {
				AnnotationFormView.this.annotationModel.deleteObserver( singleAnnotationObserver );
			}
			AnnotationFormView.this.annotationModel = newValue;
			if ( AnnotationFormView.this.annotationModel != null ) {
				AnnotationFormView.this.textPositionComboBoxModel.setShape(
						AnnotationFormView.this.annotationModel.getAnnotation().getShape(),
						AnnotationFormView.this.annotationModel.getAnnotation().getTitlePlacement() );
				AnnotationFormView.this.annotationModel.addObserver( singleAnnotationObserver );
			} else {
				AnnotationFormView.this.textPositionComboBoxModel.clear();
			}
			updateEnabledState();
		}

		@SuppressWarnings( "unchecked" )
		@Override
		protected void handleValueChanged( ObservableValue sender, Object newValue ) {
			// Casts the untyped value to AnnotationModel before delegating.
			onValueChanged( sender, (AnnotationModel) newValue );
		}

	};

	/**
	 * Observes changes to the current annotation
	 */
	private Observer singleAnnotationObserver = new Observer()
	{
		@Override
		public void update( Observable o, Object arg ) {
			// The model's Observable notifications may arrive on any thread; on the event thread
			// the refresh runs directly, otherwise it is posted there.
			if ( SwingUtilities.isEventDispatchThread() ) {
				updateEnabledState();
			} else {
				SwingUtilities.invokeLater( new Runnable()
				{

					@Override
					public void run() {
						updateEnabledState();
					}
				} );
			}
		}
	};

	private ValueListener<MediaSetItem> mediaObserver = new ValueListenerAdapter()
	{

		protected void onValueChanged( ObservableValue<MediaSetItem> source, MediaSetItem mediaSetItem ) {
			// Shows the frames row only while the new media item is composite.
			setFramesVisible( mediaSetItem.isComposite() );
		}

		@SuppressWarnings( "unchecked" )
		@Override
		protected void handleValueChanged( ObservableValue source, Object newValue ) {
			// Casts the untyped value to MediaSetItem before delegating.
			onValueChanged( source, (MediaSetItem) newValue );
		}
	};

	/**
	 * Boolean value that is <code>false</code> while no annotation is edited and otherwise delegates to
	 * {@link #matches(AnnotationModel)}.
	 */
	abstract class AnnotationPredicate extends BaseModel {

		@Override
		public Object getValue()
		{
			// Returns the Boolean from evaluate as the model value.
			return evaluate();
		}

		public Boolean evaluate() {
			// Reads annotationModel at call time, so the result follows the form's current
			// annotation; with none it is false and matches is not called.
			AnnotationModel current = AnnotationFormView.this.annotationModel;
			return current != null && matches( current );
		}

		/** Evaluate the non-<code>null</code> <code>model</code>. */
		abstract boolean matches( AnnotationModel model );
	}

	/**
	 * Provides the line width of the active annotation.
	 */
	private static class LineWidthProvider extends BaseModel implements ValueListener<AnnotationModel>
	{
		/**
		 * The active-annotation provider this object subscribes to in its constructor.
		 */
		private final ObservableValue<AnnotationModel> provider;

		/**
		 * Last annotation received from the provider; observer is registered on it.
		 */
		private AnnotationModel annotation;

		/**
		 * Forwards any change in the followed annotation as a change of this value, so consumers
		 * rereading getValue see the new line width.
		 */
		private Observer observer = new Observer()
		{

			@Override
			public void update( Observable o, Object arg ) {
				notifyChanged();
			}
		};

		/**
		 * Subscribes at construction; annotation stays null, and the width reads 0, until the
		 * provider reports a value.
		 */
		private LineWidthProvider( ObservableValue<AnnotationModel> provider ) {
			this.provider = provider;
			provider.addListener( this );
		}

		@Override
		public void destroy() {
			// Removes itself from the provider and its observer from the followed annotation; the
			// finally block lets BaseModel's destroy run even if a removal throws.
			try {
				this.provider.removeListener( this );
				final AnnotationModel current = this.annotation;
				if ( current != null ) {
					current.deleteObserver( this.observer );
					this.annotation = null;
					this.observer = null;
				}
			} finally {
				super.destroy();
			}
		}

		public Integer getLineWidth() {
			final AnnotationModel current = this.annotation;
			// Returns 0 when no annotation is followed, otherwise the annotation's line width
			// boxed as an Integer.
			return current != null ? current.getAnnotation().getLineWidth() : 0;
		}
		
		@Override
		public void valueChanged( ObservableValue<AnnotationModel> sender, AnnotationModel newValue )
		{
			// Moves observer from the old annotation to the new one, then notifies once so
			// consumers reread the width even when the new value is null.
			if ( this.annotation != null ) {
				this.annotation.deleteObserver( this.observer );
			}
			this.annotation = newValue;
			if ( this.annotation != null ) {
				this.annotation.addObserver( this.observer );
			}
			notifyChanged();
		}

		@Override
		public Object getValue()
		{
			// Exposes the line width as the untyped model value.
			return getLineWidth();
		}

	}
}
