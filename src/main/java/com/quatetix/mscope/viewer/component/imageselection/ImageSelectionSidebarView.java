/*
 * Builds the image-selection sidebar: one entry per image of the displayed slide, laid out in the
 * order held by the ORDER parameter. Each entry has an activity checkbox, a clickable label,
 * up/down buttons and, where the slide allows, contrast, brightness and opacity slider rows. User
 * input never writes the parameter model directly; it goes through the ActionGroups looked up in
 * the constructor, and the widgets observe the model and action state to show the result. A change
 * of the displayed slide rebuilds every entry, while an ORDER change only re-lays out existing
 * entries, or rebuilds when none exist yet. destroy detaches both top-level listeners and drops
 * the entries.
 */
package com.quatetix.mscope.viewer.component.imageselection;

import viewer.display.ActionLookup;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.IndexedAction;
import viewer.display.Listener;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ObserverAdapter;
import viewer.display.Pair;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterListenerAdapter;
import viewer.display.ParameterModel;
import viewer.display.ParameterReader;
import viewer.display.Triple;
import viewer.display.ValueListener;
import viewer.display.ValueListenerAdapter;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.NumberUtil;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.commonviewer.common.view.widgets.ModelValueLabel;
import com.quatetix.mscope.commonviewer.common.view.widgets.ModelValueSlider;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Scrollable;

import org.apache.log4j.Logger;

class ImageSelectionSidebarView extends JComponent implements SidebarComponent {

  private static final Logger logger = Logger.getLogger(ImageSelectionSidebarView.class);
  /**
   * Bundles the widgets of one image so they can be laid out again on reorder without being
   * recreated; destroy releases the checkbox, label and button panel.
   */
  private static class ImageSelectionEntry implements Destroyable {
    private final ActivityCheckbox activityCheckbox;
    private final ImageLabel imageLabel;
    private final Iterable<Triple<JLabel, JSlider, JLabel>> sliders;
    private final UpDownButtonPanel upDownPanel;

    private ImageSelectionEntry(ActivityCheckbox activityCheckbox,
                                ImageLabel imageLabel,
                                Iterable<Triple<JLabel, JSlider, JLabel>> sliders,
                                UpDownButtonPanel upDownPanel) {

      this.activityCheckbox = activityCheckbox;
      this.imageLabel = imageLabel;
      this.sliders = sliders;
      this.upDownPanel = upDownPanel;
    }

    @Override
    public void destroy() {
      activityCheckbox.destroy();
      imageLabel.destroy();
      upDownPanel.destroy();
    }

    public JCheckBox getActivityCheckbox() {
      return activityCheckbox;
    }

    public JLabel getImageLabel() {
      return imageLabel;
    }

    public Iterable<Triple<JLabel, JSlider, JLabel>> getSliders() {
      return sliders;
    }

    public JPanel getButtonPanel() {
      return upDownPanel;
    }
  }

  /**
   * Checkbox mirroring whether the image at index is in the ACTIVE parameter; clicking it performs
   * the toggle action with the "user" source instead of changing the model itself.
   */
  private static class ActivityCheckbox extends JCheckBox implements Destroyable {

    private final Integer index;
    private final ParameterModel<ImageSelectionParameter> imageSelectionModel;
    private final ActionGroup<Integer> toggleActivityAction;

    /**
     * The listener fields are initialized before this body runs, although they are declared below,
     * so they are non-null when registered; the starting selected and enabled state is then read
     * once directly from the model and the action.
     */
    private ActivityCheckbox(Integer index,
                             ParameterModel<ImageSelectionParameter> imageSelectionModel,
                             ActionGroup<Integer> toggleActivityAction) throws HeadlessException {

      this.index = index;
      this.imageSelectionModel = imageSelectionModel;
      this.toggleActivityAction = toggleActivityAction;
      addActionListener(actionListener);
      imageSelectionModel.addListener(modelObserver);
      toggleActivityAction.addListener(actionObserver);

      setSelected(imageSelectionModel.contains(ImageSelectionParameter.ACTIVE, index));
      setEnabled(toggleActivityAction.isEnabled("user"));
    }

    @Override
    public void destroy() {
      removeActionListener(actionListener);
      actionListener = null;
      toggleActivityAction.removeListener(actionObserver);
      actionObserver = null;
      imageSelectionModel.removeListener(modelObserver);
      modelObserver = null;
    }

    private ParameterListener<ImageSelectionParameter> modelObserver =
      new ParameterListenerAdapter<ImageSelectionParameter>() {
        @Override
        protected void onParameterChanged(ParameterModel<ImageSelectionParameter> model,
                               ParameterChange<ImageSelectionParameter> change) {

          // Changes to other parameters leave the selection untouched; on an ACTIVE change the
          // state is re-read for this index, which replaces whatever selection the click itself
          // left on the box.
          if (change.contains(ImageSelectionParameter.ACTIVE)) {
            setSelected(imageSelectionModel.contains(ImageSelectionParameter.ACTIVE, index));
          }
        }
      };

    private Listener<ActionState> actionObserver =
      new ObserverAdapter() {
        protected void onStateChanged(ActionState state) {
          setEnabled(state.isEnabled("user"));
        }

        // The adapter is raw, so the value arrives as Object and is cast to ActionState; enabled
        // follows the "user" source.
        @Override
        protected void handleChange(Object value) {
          onStateChanged((ActionState) value);
        }
      };

    private ActionListener actionListener =
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
          toggleActivityAction.perform(index, "user");
        }
      };
  }

  /**
   * Entries keyed by image index; the on-screen order comes from ORDER, not from this map.
   */
  private final Map<Integer, ImageSelectionEntry> entries = new HashMap<Integer, ImageSelectionEntry>();

  private final ObservableValue<DisplayedSlideDescription> mediaDescriptionProvider;
  private final ParameterModel<ImageSelectionParameter> imageSelectionModel;
  private final ActionGroup<Pair<Integer, Double>> setContrastAction;
  private final ActionGroup<Pair<Integer, Integer>> setBrightnessAction;
  private final ActionGroup<Pair<Integer, Double>> setOpacityAction;
  private final ActionGroup<Integer> toggleActivityAction;
  private final ActionGroup<Integer> moveBackAction;
  private final ActionGroup<Integer> moveFrontAction;
  private final Action2 resetAction;
  private JPanel panel;

  ImageSelectionSidebarView(ObservableValue<DisplayedSlideDescription> mediaDescriptionProvider,
                                   ParameterModel<ImageSelectionParameter> imageSelectionModel,
                                   ActionLookup<ImageSelectionAction> actions) {

    this.mediaDescriptionProvider = mediaDescriptionProvider;
    this.imageSelectionModel = imageSelectionModel;
    // WEIGHT feeds the opacity sliders and REAL_VALUE the contrast sliders.
    this.setOpacityAction = actions.getAction(ImageSelectionAction.WEIGHT);
    this.setBrightnessAction = actions.getAction(ImageSelectionAction.BRIGHTNESS);
    this.setContrastAction = actions.getAction(ImageSelectionAction.REAL_VALUE);
    this.toggleActivityAction = actions.getAction(ImageSelectionAction.TOGGLE);
    this.moveBackAction = actions.getAction(ImageSelectionAction.MOVE_BACKWARD);
    this.moveFrontAction = actions.getAction(ImageSelectionAction.MOVE_FORWARD);
    this.resetAction = actions.getAction(ImageSelectionAction.APPLY_SLIDE_DEFAULTS);

    initLayout();

    mediaDescriptionProvider.addListener(mediaDescriptionProviderObserver);
    imageSelectionModel.addListener(modelObserver);
  }

  @Override
  public void destroy() {
    removeAll();
    setLayout(null);
    entries.clear();
    imageSelectionModel.removeListener(modelObserver);
    modelObserver = null;
    mediaDescriptionProvider.removeListener(mediaDescriptionProviderObserver);
    mediaDescriptionProviderObserver = null;
  }

  @Override
  public boolean isClosable() {
    return false;
  }

  @Override
  public void activate() {
  }

  @Override
  public void deactivate() {
  }

  @Override
  public Component getComponent() {
    return this;
  }

  /**
   * Builds the scrollable grid through EdtExecutor on the event dispatch thread and fills it with
   * an initial rebuildEntries call.
   */
  protected void initLayout() {
    EdtExecutor.runOnEdt(new Runnable() {
      @Override
      public void run() {
        setLayout(new BorderLayout());
        panel = new ScrollablePanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        final JScrollPane scrollPane = new JScrollPane(panel,
                                                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getViewport().setBackground(new Color(panel.getBackground().getRGB() + 1));
        add(scrollPane, BorderLayout.CENTER);
        rebuildEntries();
      }
    });
  }

  /**
   * Destroys and discards all entries, then creates new ones from the current slide and ORDER. It
   * stops with an empty panel and map when the layout is the default image or the slide's image
   * count differs from the size of ORDER; because the map is then empty, the model observer tries
   * a rebuild on the next ORDER change.
   */
  private void rebuildEntries() {
    panel.removeAll();

    for (ImageSelectionEntry entry : entries.values()) {
      entry.destroy();
    }
    entries.clear();

    final ImageLayout imageLayout = mediaDescriptionProvider.getValue().getFormat();
    if (imageLayout == VirtualSlideFactory.DEFAULT_IMAGE
       || imageLayout.getSlide().getImageCount()
          != CollectionUtils.size(imageSelectionModel.get(ImageSelectionParameter.ORDER))) {
      return;
    }

    // After sorting by column, position i of this list is looked up by each ORDER index, so the
    // sorted position must equal the image's own index, and the check below throws
    // IllegalArgumentException otherwise. For ORDER [2, 0, 1], images.get(2) must report index 2.
    List<ImageInfo> images = CollectionUtils.toList(imageLayout.getSlide().getImages());
    Collections.sort(images, ImageSelection.BY_COLUMN);

    // Contrast and brightness rows appear for every image when the slide has a fluorescence image
    // index of zero or more; opacity appears only for HR_BRIGHT_FIELD or OVERVIEW images on slides
    // with more than one layer.
    final boolean allowViewingContrastBrightness =
      imageLayout.getSlide().getFluorescenceImageIndex() >= 0;
    final boolean allowSettingOpacity =
      imageLayout.getSlide().getLayerCount() > 1;

    for (Integer index : imageSelectionModel.get(ImageSelectionParameter.ORDER)) {
      ImageInfo image = images.get(index);

      if (image.getIndex() != index) {
        throw new IllegalArgumentException("Image for index " + index
                                              + " has internal index " + image.getIndex()
                                              + ", both indices should have been the same number.");
      }

      // At most three slider rows per image, so the capacity matches the largest case.
      List<Triple<JLabel, JSlider, JLabel>> sliders = new ArrayList<Triple<JLabel, JSlider, JLabel>>(3);
      if (allowViewingContrastBrightness) {
        sliders.add(
          new Triple<JLabel, JSlider, JLabel>(new JLabel(Messages.get("view.imageselection.label.contrast")),
                                              new ContrastSlider(index, imageSelectionModel, setContrastAction),
                                              new ContrastValueLabel(index, imageSelectionModel)));

        sliders.add(
          new Triple<JLabel, JSlider, JLabel>(new JLabel(Messages.get("view.imageselection.label.brightness")),
                                              new BrightnessSlider(index, imageSelectionModel, setBrightnessAction),
                                              new BrightnessValueLabel(index, imageSelectionModel)));
      }

      if ((image.getImageType() == ImageType.HR_BRIGHT_FIELD || image.getImageType() == ImageType.OVERVIEW) && allowSettingOpacity) {
        sliders.add(
          new Triple<JLabel, JSlider, JLabel>(new JLabel(Messages.get("view.imageselection.label.opacity")),
                                              new OpacitySlider(index, imageSelectionModel, setOpacityAction),
                                              new OpacityValueLabel(index, imageSelectionModel)));
      }

      entries.put(index,
                   new ImageSelectionEntry(
                     new ActivityCheckbox(index, imageSelectionModel, toggleActivityAction),
                     new ImageLabel(image, toggleActivityAction),
                     sliders,
                     new UpDownButtonPanel(index, moveFrontAction, moveBackAction)));
    }

    layoutEntries();
  }

  /**
   * Places entries on the grid in ORDER: a header row with the checkbox in column 0, the label
   * over columns 1 to 2 taking the extra width, and the button panel in column 3. Then comes one
   * row per slider with label, stretching slider and value label in columns 1 to 3, then a spacer
   * row. With two sliders an entry uses rows y to y+3 and the next starts at y+4. A reset button
   * spanning four columns goes below all entries, anchored east without fill; with no entries the
   * panel stays empty.
   */
  private void layoutEntries() {
    panel.removeAll();
    if (entries.isEmpty()) {
      return;
    }

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridy = 0;

    for (Integer index : imageSelectionModel.get(ImageSelectionParameter.ORDER)) {
      ImageSelectionEntry entry = entries.get(index);

      // An ORDER index with no entry is logged and skipped rather than failing the whole layout.
      if (entry == null) {
        logger.warn("Could not find ImageSelectionEntry for image #" + index);
        continue;
      }

      constraints.gridx = 0;
      constraints.weightx = 0d;
      panel.add(entry.getActivityCheckbox(), constraints);

      constraints.gridx++;
      constraints.weightx = 1d;
      // gridwidth is set back to 1 before the button panel and stays 1 for the slider rows.
      constraints.gridwidth = 2;
      panel.add(entry.getImageLabel(), constraints);

      constraints.gridx += 2;
      constraints.weightx = 0d;
      constraints.gridwidth = 1;
      panel.add(entry.getButtonPanel(), constraints);

      for (Triple<JLabel, JSlider, JLabel> row : entry.getSliders()) {
        constraints.gridy++;
        constraints.gridx = 1;
        panel.add(row.first, constraints);
        constraints.weightx = 1d;
        constraints.gridx++;
        panel.add(row.second, constraints);
        constraints.weightx = 0d;
        constraints.gridx++;
        panel.add(row.third, constraints);
      }
      constraints.gridy++;
      // add some space between entries
      panel.add(Box.createRigidArea(new Dimension(35, 20)), constraints);
      constraints.gridy++;
    }

    constraints.gridx = 0;
    constraints.gridy++;
    constraints.gridwidth = 4;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new SimpleActionNoParamButton(resetAction), constraints);
    // Lets the scroll pane recompute the panel's size after its children changed.
    revalidate();
  }

  /**
   * Any new slide description triggers a full rebuild, since which entries and sliders exist
   * depends on the slide.
   */
  private ValueListener<DisplayedSlideDescription> mediaDescriptionProviderObserver =
    new ValueListenerAdapter() {
      protected void onDescriptionChanged(ObservableValue<DisplayedSlideDescription> provider,
                                          DisplayedSlideDescription description) {
        rebuildEntries();
      }

      @Override
      protected void handleValueChanged(ObservableValue provider, Object value) {
        onDescriptionChanged(provider, (DisplayedSlideDescription) value);
      }
    };

  /**
   * Reacts only to ORDER changes: when the map is empty, because the last rebuild stopped early,
   * it tries a full rebuild, and otherwise it just re-lays out the existing entries, as after a
   * move up or down.
   */
  private ParameterListener<ImageSelectionParameter> modelObserver =
    new ParameterListenerAdapter<ImageSelectionParameter>() {
      @Override
      protected void onParameterChanged(ParameterModel<ImageSelectionParameter> model,
                             ParameterChange<ImageSelectionParameter> change) {

        if (change.contains(ImageSelectionParameter.ORDER)) {
          if (entries.isEmpty()) {
            rebuildEntries();
          } else {
            layoutEntries();
          }
        }
      }
    };

  /**
   * Label showing the image's label text; a click on it toggles activity for the image's own
   * index, which rebuildEntries has checked equals its map key.
   */
  private static class ImageLabel extends JLabel implements Destroyable {

    private final ImageInfo image;
    private final ActionGroup<Integer> toggleActivityAction;

    private ImageLabel(ImageInfo image, ActionGroup<Integer> toggleActivityAction) {

      this.image = image;
      this.toggleActivityAction = toggleActivityAction;

      setText(image.getLabel());
      addMouseListener(mouseListener);
    }

    @Override
    public void destroy() {
      removeMouseListener(mouseListener);
      mouseListener = null;
    }

    private MouseListener mouseListener =
      new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent ev) {
          toggleActivityAction.perform(image.getIndex(), "user");
        }
      };
  }

  /**
   * Vertical pair of buttons whose IndexedAction binds this entry's index to the move action, so
   * the buttons take no parameter; up performs the action passed as upAction, which the caller
   * supplies as moveFrontAction.
   */
  private static class UpDownButtonPanel extends JPanel implements Destroyable {

    private final SimpleActionNoParamButton upButton;
    private final SimpleActionNoParamButton downButton;

    private UpDownButtonPanel(Integer index,
                              ActionGroup<Integer> upAction,
                              ActionGroup<Integer> downAction) {

      upButton = new SimpleActionNoParamButton(new IndexedAction<Integer>(upAction, index));
      upButton.setIconKey("viewer.icon.button.navtool.rotation_incr");
      upButton.setAlignmentX(RIGHT_ALIGNMENT);
      upButton.setStyle(LookAndFeel.BASIC);

      downButton = new SimpleActionNoParamButton(new IndexedAction<Integer>(downAction, index));
      downButton.setIconKey("viewer.icon.button.navtool.rotation_decr");
      downButton.setAlignmentX(RIGHT_ALIGNMENT);
      downButton.setStyle(LookAndFeel.BASIC);

      setOpaque(false);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setAlignmentX(RIGHT_ALIGNMENT);
      add(upButton);
      add(downButton);
    }

    @Override
    public void destroy() {
      removeAll();
      upButton.destroy();
      downButton.destroy();
    }
  }

  /**
   * Maps a model opacity fraction to a whole percent, with bounds 0 and 100 passed to
   * NumberUtil.clamp: 0.456 gives 46, and null gives 0.
   */
  private static int toOpacityPercent(Double value) {
    return (value != null) ?
      (int) NumberUtil.clamp(Math.round(value * 100d), 0f, 100f) : 0;
  }

  /**
   * Contrast is stored as a base-2 exponent: 1.5 gives about 2.83, -1 gives 0.5, and null gives 1.
   */
  private static double toScaleFactor(Double value) {
    return (value != null) ? Math.pow(2, value) : 1d;
  }

  /**
   * Opacity slider over 0..100 with ticks every 10; a model value of 0.35 shows as 35, and moving
   * to 70 sends (index, 0.7) through the action.
   */
  private static final class OpacitySlider extends ModelValueSlider {

    private final Integer index;

    private OpacitySlider(Integer index,
                          ParameterModel<ImageSelectionParameter> model,
                          ActionGroup<Pair<Integer, Double>> action) {

      super(ImageSelectionParameter.OPACITY,
            model,
            action,
            0, 100,
            TickSpacing.of(10));
      this.index = index;
      // index is assigned only after the superclass constructor returns, so the first sync from
      // the model is done here, once the converters can read it.
      updateFromModel();
    }

    @Override
    protected int toSliderValue(ParameterReader state) {
      return toOpacityPercent((Double) state.getValue(ImageSelectionParameter.OPACITY, index));
    }

    protected Pair<Integer, Double> toModelValue(int value) {
      return new Pair<Integer, Double>(index, (value / 100d));
    }

    @Override
    protected Object toModelObject(int value) {
      return toModelValue(value);
    }
  }

  /**
   * Brightness slider over -32..32 with ticks every 8, each step standing for 4 model units, so it
   * covers -128..128. A model value of 50 shows as 12 through integer division, and 12 sends 48,
   * so a remainder is lost once the slider moves; -7 shows as -1 because division truncates toward
   * zero.
   */
  private static final class BrightnessSlider extends ModelValueSlider {

    private final Integer index;

    private BrightnessSlider(Integer index,
                             ParameterModel<ImageSelectionParameter> model,
                             ActionGroup<Pair<Integer, Integer>> action) {

      super(ImageSelectionParameter.BRIGHTNESS,
            model,
            action,
         -32, 32,
         TickSpacing.of(8));
      this.index = index;
      updateFromModel();
    }

    @Override
    protected int toSliderValue(ParameterReader state) {
      Integer value = (Integer) state.getValue(ImageSelectionParameter.BRIGHTNESS, index);
      return value != null ? value / 4 : 0;
    }

    protected Pair<Integer, Integer> toModelValue(int value) {
      return new Pair<Integer, Integer>(index, value * 4);
    }

    @Override
    protected Object toModelObject(int value) {
      return toModelValue(value);
    }
  }

  /**
   * Contrast slider over -30..30 with ticks every 10, one step being 0.1 in the model: 15 sends
   * 1.5, and a model value of 0.26 rounds to 3.
   */
  private static final class ContrastSlider extends ModelValueSlider {

    private final Integer index;

    private ContrastSlider(Integer index,
                           ParameterModel<ImageSelectionParameter> model,
                           ActionGroup<Pair<Integer, Double>> action) {

      super(ImageSelectionParameter.CONTRAST,
            model,
            action,
            -30, 30,
            TickSpacing.of(10));
      this.index = index;
      updateFromModel();
    }

    @Override
    protected int toSliderValue(ParameterReader state) {
      Double value = (Double) state.getValue(ImageSelectionParameter.CONTRAST, index);
      return value != null ? (int) Math.round(value * 10d) : 0;
    }

    protected Pair<Integer, Double> toModelValue(int value) {
      return new Pair<Integer, Double>(index, value / 10d);
    }

    @Override
    protected Object toModelObject(int value) {
      return toModelValue(value);
    }
  }

  /**
   * Shows opacity as a percent through the same conversion as the slider, for example "46%".
   */
  private static final class OpacityValueLabel extends ModelValueLabel<ImageSelectionParameter> {

    private final Integer index;

    private OpacityValueLabel(Integer index, ParameterModel<ImageSelectionParameter> model) {
      super(ImageSelectionParameter.OPACITY, model, DEFAULT_STYLE);
      this.index = index;
      updateFromModel();
    }

    @Override
    protected String formatValue(ParameterReader<ImageSelectionParameter> state) {
      return String.valueOf(toOpacityPercent(state.getValue(ImageSelectionParameter.OPACITY, index))) + "%";
    }
  }

  /**
   * Shows the raw model brightness, not the slider's quarter-scale position, with null shown as
   * "0".
   */
  private static final class BrightnessValueLabel extends ModelValueLabel<ImageSelectionParameter> {

    private final Integer index;

    private BrightnessValueLabel(Integer index, ParameterModel<ImageSelectionParameter> model) {
      super(ImageSelectionParameter.BRIGHTNESS, model, DEFAULT_STYLE);
      this.index = index;
      updateFromModel();
    }

    @Override
    protected String formatValue(ParameterReader<ImageSelectionParameter> state) {
      Integer brightness = state.getValue(ImageSelectionParameter.BRIGHTNESS, index);
      return String.valueOf(brightness != null ? brightness : 0);
    }
  }

  /**
   * Shows contrast as the scale factor 2 to the power of the stored value with two decimals, so
   * 1.5 displays as "2.83"; String.format uses the default locale, so the decimal separator may be
   * a comma.
   */
  private static final class ContrastValueLabel extends ModelValueLabel<ImageSelectionParameter> {

    private final Integer index;

    private ContrastValueLabel(Integer index, ParameterModel<ImageSelectionParameter> model) {
      super(ImageSelectionParameter.CONTRAST, model, DEFAULT_STYLE);
      this.index = index;
      updateFromModel();
    }

    @Override
    protected String formatValue(ParameterReader<ImageSelectionParameter> state) {
      return String.format("%.2f", toScaleFactor(state.getValue(ImageSelectionParameter.CONTRAST, index)));
    }
  }

  /**
   * Tracks the viewport width so entries shrink to the sidebar width and only vertical scrolling
   * happens; one scroll unit is 20 pixels and one block is three units.
   */
  private static class ScrollablePanel extends JPanel implements Scrollable {

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      return 20;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      return 3 * 20;
    }

    public boolean getScrollableTracksViewportWidth() {
      return true;
    }

    public boolean getScrollableTracksViewportHeight() {
      return false;
    }
  }
}
