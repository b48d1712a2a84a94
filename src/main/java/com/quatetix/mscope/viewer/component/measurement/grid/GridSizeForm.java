/*
 * Swing panel for editing the grid spacing, holding a text field bound to GRID_SIZE and a column
 * of increase and decrease buttons, shown only while GRID_VISIBLE is set. Components are built on
 * the event thread and registered with a ButtonFactory so destroy can release them together. The
 * field displays the effective spacing: a stored zero is shown as GridSpacing's default for the
 * current magnification, and a position listener refreshes the text when the zoom changes that
 * default. GridSizeConverter turns text into stored values, scaling by the distance unit for
 * optical magnification and rounding to whole numbers otherwise.
 */
package com.quatetix.mscope.viewer.component.measurement.grid;

import viewer.display.ActionLookup;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterListenerAdapter;
import viewer.display.ParameterModel;
import viewer.display.PaintedImagePosition;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;
import viewer.display.Messages;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.math.DistanceUnit;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.buttons.RepeatingActionNoParamButton;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.commonviewer.common.view.widgets.AbstractModelTextField;
import com.quatetix.mscope.commonviewer.common.view.widgets.Converter;
import com.quatetix.mscope.commonviewer.common.view.widgets.Validator;
import com.quatetix.mscope.viewer.component.measurement.MeasurementAction;
import com.quatetix.mscope.viewer.component.measurement.MeasurementStateParameter;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class GridSizeForm extends JPanel implements Destroyable {

    /**
     * Tracks each created field and button so destroy can release them in one call.
     */
    private final ButtonFactory componentTracker = new ButtonFactory();

    private final ParameterModel<MeasurementStateParameter> stateModel;

    public GridSizeForm(final ParameterModel<MeasurementStateParameter> stateModel,
            final ParameterModel<MediaMeasurementParameter> mediaModel,
            final ActionLookup<MeasurementAction> actions,
            final ObservableValue<PaintedImagePosition> positionProvider,
            final DistanceUnit unit) {

        this.stateModel = stateModel;
        // stateModelObserver is initialised before this body runs, even though it is declared
        // further down, so a non-null listener is registered.
        this.stateModel.addListener(stateModelObserver);

        // All Swing construction is handed to the event thread, and the panel stays empty until it
        // runs.
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setLayout(new BoxLayout(GridSizeForm.this, BoxLayout.X_AXIS));
                setOpaque(true);

                // Draws a 1-pixel line on the top and left, none at the bottom and 2 pixels on the
                // right.
                setBorder(BorderFactory.createMatteBorder(1, 1, 0, 2, Color.GRAY));

                TextField field = componentTracker.track(new TextField(actions.getAction(MeasurementAction.SET_GRID_SIZE), mediaModel, positionProvider, unit));
                field.setOpaque(false);
                field.setColumns(6);
                field.setToolTipText(Messages.get("viewer.measurement.grid_size_field.tooltip"));
                // Pressing Escape inside the field triggers the reset action.
                EdtExecutor.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actions.getAction(MeasurementAction.RESET_GRID_SIZE), field);

                GridSizeForm.this.add(field);

                JPanel panel = new JPanel();
                panel.setOpaque(false);
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                // Each button is tracked as it is created, since the variable is reused for the
                // second button.
                RepeatingActionNoParamButton button = componentTracker.track(new RepeatingActionNoParamButton(
                        actions.getAction(MeasurementAction.INCREASE_GRID_SIZE), 500, 500));
                button.setIcon(new ImageIcon(
                        ImageLoader.load(Messages.get("viewer.icon.button.navtool.rotation_incr"))));
                button.setStyle(LookAndFeel.BASIC);
                panel.add(button);

                button = componentTracker.track(new RepeatingActionNoParamButton(
                        actions.getAction(MeasurementAction.DECREASE_GRID_SIZE), 500, 500));
                button.setIcon(new ImageIcon(
                        ImageLoader.load(Messages.get("viewer.icon.button.navtool.rotation_decr"))));
                button.setStyle(LookAndFeel.BASIC);
                panel.add(button);

                GridSizeForm.this.add(panel);

                // Called last so the initial visibility matches GRID_VISIBLE once the children
                // exist.
                updateVisibility();
            }
        });
    }

    @Override
    public void destroy() {
        // The state listener is detached so later GRID_VISIBLE changes no longer touch this panel.
        setLayout(null);
        removeAll();
        this.stateModel.removeListener(stateModelObserver);
        this.stateModelObserver = null;
        this.componentTracker.destroy();
    }

    @Override
    public void updateUI() {
        // Look-and-feel updates are ignored while EdtExecutor reports the UI as locked.
        if (!EdtExecutor.isUiLocked()) {
            super.updateUI();
        }
    }

    private void updateVisibility() {
        this.setVisible(this.stateModel.get(MeasurementStateParameter.GRID_VISIBLE));
    }

    private static final class TextField extends AbstractModelTextField {

        private final ObservableValue<PaintedImagePosition> imagePositionProvider;

        private ValueListener<PaintedImagePosition> positionObserver = new ValueListener<PaintedImagePosition>() {
            @Override
            public void valueChanged(ObservableValue<PaintedImagePosition> source, PaintedImagePosition value) {
                // Only a stored zero shows a zoom-dependent default, so other values need no
                // refresh when the position changes; super.getModelValue reads the raw stored
                // value and bypasses the override below.
                if ((Double) GridSizeForm.TextField.super.getModelValue() == 0) {
                    TextField.this.refreshText();
                }
            }

        };

        private TextField(ActionGroup<Double> action,
                ParameterModel<MediaMeasurementParameter> editor,
                ObservableValue<PaintedImagePosition> imagePositionProvider,
                DistanceUnit unit) {
            // GRID_SIZE is the parameter this field reads and writes through the converter and
            // validators.
            super(action, editor, MediaMeasurementParameter.GRID_SIZE,
                  new GridSizeConverter(unit, imagePositionProvider),
                  Arrays.asList(new Validator[]{Validator.REQUIRED, Validator.Length.of(6)}));
            this.imagePositionProvider = imagePositionProvider;
            this.imagePositionProvider.addListener(this.positionObserver);
            // Called after imagePositionProvider is assigned, which computeValue reads.
            this.initialize();
        }

        @Override
        public void destroy() {
            try {
                this.imagePositionProvider.removeListener(this.positionObserver);
                this.positionObserver = null;
            } finally {
                super.destroy();
            }
        }

        @Override
        public void setFont(Font font) {
            // Any font given is resized to 11 points, keeping its family and style.
            super.setFont(font.deriveFont(11f));
        }

        // A stored size of zero means the default spacing for the current scale is used
        protected Double computeValue() {
            double val = (Double) super.getModelValue();
            // With a stored zero at magnification m, the field shows
            // GridSpacing.defaultSpacing(m).
            return val != 0 ? val : GridSpacing.defaultSpacing(imagePositionProvider.getValue().getLayout().getZoom().getMagnification());
        }

        @Override
        protected Object getModelValue() {
            return this.computeValue();
        }
    }

    private static final class GridSizeConverter extends Converter.DoubleConverter<Double> {

        private final ValueSource2<PaintedImagePosition> positionProvider;
        /**
         * Factor of the distance unit, used to convert between entered and stored values when the
         * magnification is optical.
         */
        private final double unitScale;

        private GridSizeConverter(DistanceUnit unit, ValueSource2<PaintedImagePosition> positionProvider) {
            this.positionProvider = positionProvider;
            this.unitScale = unit.getFactor();
        }

        @Override
        public Double parseDouble(String text) throws IllegalArgumentException {
            // When scaled, the entered value is multiplied by the factor, so a factor of 1000
            // turns "0.5" into 500; otherwise the number is rounded to the nearest whole value, so
            // "12.6" becomes 13.0.
            if (this.isScaled()) {
                return super.parseDouble(text) * this.unitScale;
            } else {
                return Math.rint(super.parseDouble(text));
            }

        }

        public String format(Double value) {
            if (this.isScaled()) {
                // Inverse of parseDouble: scaled values are divided back by the factor, and
                // unscaled ones are shown as whole numbers with the fraction dropped, so 13.7
                // becomes "13".
                return String.valueOf(value / this.unitScale);
            } else {
                return String.valueOf(value.longValue());
            }
        }

        private boolean isScaled() {
            // Checked on each call, so switching level changes how text is read and shown without
            // rebuilding the converter.
            return this.positionProvider.getValue().getLayout().getLevel().getMagnificationType() == MagnificationType.OPTICAL;
        }

        @Override
        public Double parse(String text) throws IllegalArgumentException {
            return this.parseDouble(text);
        }

        public String toText(Object value) {
            return this.format((Double) value);
        }
    }
    private ParameterListener<MeasurementStateParameter> stateModelObserver = new ParameterListenerAdapter<MeasurementStateParameter>() {
        @Override
        protected void onParameterChanged(ParameterModel<MeasurementStateParameter> model, ParameterChange<MeasurementStateParameter> change) {
            if (change.contains(MeasurementStateParameter.GRID_VISIBLE)) {
                // Visibility follows GRID_VISIBLE for as long as this listener is registered.
                GridSizeForm.this.updateVisibility();
            }
        }
    };
}
