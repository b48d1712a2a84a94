package com.quatetix.mscope.viewer.component.colour;

import viewer.display.Action2;
import viewer.display.ActionAttachment;
import viewer.display.ActionBase;
import viewer.display.ActionFactory;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ChangeListener3;
import viewer.display.GenericActionGroup;
import viewer.display.ImageFilter;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterSetAction;
import viewer.display.ParameterTransaction;
import viewer.display.ParameterUpdater;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.IndexColorModel;
import java.awt.image.LookupOp;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The colour actions of a display, and the filter that applies the colour parameters to the displayed image:
 * each channel value v (0..1) becomes ((v * gain - 0.5) * contrast + 0.5 + brightness) ^ (1 / gamma), clamped.
 * Conditions can be attached to the actions for a while ({@link #execute}).
 */
public class ColourActions extends ActionSet<ColourAction> {

    private final ActionAttachment attachment;

    @SuppressWarnings("unchecked")
    private ColourActions(ActionAttachment attachment, Destroyable owner, ActionBase<ColourAction> reset,
                          GenericActionGroup<Float, ColourAction> gamma, GenericActionGroup<Float, ColourAction> brightness,
                          GenericActionGroup<Float, ColourAction> contrast, GenericActionGroup<Color, ColourAction> balance) {
        super(owner, gamma, brightness, contrast, balance, reset);
        this.attachment = attachment;
    }

    /**
     * @param model the colour parameters of the media shown in the display
     * @param display the display, whose image the colour parameters change
     * @return the colour actions of the display
     */
    public static ColourActions create(final ParameterModel<ColourParameter> model,
                                       InteractiveImageDisplayContext display) {
        final ActionAttachment attachment = new ActionAttachment();
        final ColourFilter colourFilter = new ColourFilter(model);
        final ActionResult filter = display.addFilter(colourFilter);
        Destroyable owner = new Destroyable() {
            @Override
            public void destroy() {
                filter.deactivate();
                colourFilter.destroy();
                attachment.destroy();
            }
        };
        return new ColourActions(attachment, owner,
            new ActionBase<ColourAction>(ColourAction.RESET_ACTION, new ParameterUpdater<ColourParameter>(model) {
                @Override
                public void update(ParameterEditor<ColourParameter> editor) {
                    for (ParameterKey<?, ColourParameter> key : ColourParameter.ALL) {
                        editor.reset(key);
                    }
                }
            }, attachment),
            new GenericActionGroup<Float, ColourAction>(ColourAction.SET_GAMMA,
                new ParameterSetAction<Float, ColourParameter>(ColourParameter.GAMMA, model), attachment),
            new GenericActionGroup<Float, ColourAction>(ColourAction.SET_BRIGHTNESS,
                new ParameterSetAction<Float, ColourParameter>(ColourParameter.BRIGHTNESS, model), attachment),
            new GenericActionGroup<Float, ColourAction>(ColourAction.SET_CONTRAST,
                new ParameterSetAction<Float, ColourParameter>(ColourParameter.CONTRAST, model), attachment),
            new GenericActionGroup<Color, ColourAction>(ColourAction.BALANCE, new ActionFactory<Color>() {
                @Override
                public Action2 createAction(final Color neutral, String source) {
                    return new Action2() {
                        @Override
                        public void run() {
                            balance(model, neutral);
                        }
                    };
                }
            }, attachment));
    }

    /**
     * Attaches a condition to the colour actions until the result is deactivated.
     */
    public ActionResult execute(ActionModifier modifier) {
        return attachment.attach(modifier);
    }

    /**
     * Sets the channel gains that make the colour neutral: each channel is scaled to the mean of the three.
     */
    static void balance(ParameterModel<ColourParameter> model, Color neutral) {
        float red = Math.max(neutral.getRed(), 1);
        float green = Math.max(neutral.getGreen(), 1);
        float blue = Math.max(neutral.getBlue(), 1);
        final float mean = (red + green + blue) / 3f;
        final float[] gains = {mean / red, mean / green, mean / blue};
        model.update(new ParameterTransaction<ColourParameter>() {
            @Override
            public void apply(ParameterEditor<ColourParameter> editor) {
                editor.set(ColourParameter.RED, gains[0]);
                editor.set(ColourParameter.GREEN, gains[1]);
                editor.set(ColourParameter.BLUE, gains[2]);
            }
        });
    }

    /**
     * @return the table mapping each channel value (0..255) to its adjusted value
     */
    static byte[] lookup(float gain, float gamma, float brightness, float contrast) {
        byte[] table = new byte[256];
        double exponent = 1.0 / Math.max(gamma, 0.01f);
        for (int v = 0; v < 256; v++) {
            double x = v / 255.0 * gain;
            x = (x - 0.5) * contrast + 0.5 + brightness;
            x = Math.max(0.0, Math.min(1.0, x));
            table[v] = (byte) Math.round(Math.pow(x, exponent) * 255.0);
        }
        return table;
    }

    /**
     * Applies the colour parameters to the displayed image; takes part only while a parameter differs from its
     * default.
     */
    static final class ColourFilter implements ImageFilter, Destroyable {

        private final ParameterModel<ColourParameter> model;
        private final List<ChangeListener3<ImageFilter>> listeners =
            new CopyOnWriteArrayList<ChangeListener3<ImageFilter>>();
        private final ParameterListener<ColourParameter> modelListener = new ParameterListener<ColourParameter>() {
            @Override
            public void parameterChanged(ParameterModel<ColourParameter> source, ParameterChange<ColourParameter> change) {
                for (ChangeListener3<ImageFilter> listener : listeners) {
                    listener.onChange(ColourFilter.this);
                }
            }
        };

        ColourFilter(ParameterModel<ColourParameter> model) {
            this.model = model;
            model.addListener(modelListener);
        }

        @Override
        public void addChangeListener(ChangeListener3<ImageFilter> listener) {
            listeners.add(listener);
        }

        @Override
        public void removeChangeListener(ChangeListener3<ImageFilter> listener) {
            listeners.remove(listener);
        }

        @Override
        public void destroy() {
            model.removeListener(modelListener);
            listeners.clear();
        }

        @Override
        public boolean isEnabled() {
            for (ParameterKey<?, ColourParameter> key : ColourParameter.ALL) {
                if (model.isSet(key)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public BufferedImage apply(BufferedImage image) {
            float gamma = model.get(ColourParameter.GAMMA);
            float brightness = model.get(ColourParameter.BRIGHTNESS);
            float contrast = model.get(ColourParameter.CONTRAST);
            byte[][] tables = {
                lookup(model.get(ColourParameter.RED), gamma, brightness, contrast),
                lookup(model.get(ColourParameter.GREEN), gamma, brightness, contrast),
                lookup(model.get(ColourParameter.BLUE), gamma, brightness, contrast)};
            BufferedImage rgb = image;
            if (image.getColorModel().getNumColorComponents() != 3 || image.getColorModel() instanceof IndexColorModel
                || image.getColorModel().hasAlpha()
                && image.getRaster().getNumBands() != 4) {
                rgb = new BufferedImage(image.getWidth(), image.getHeight(),
                    image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }
            return new LookupOp(new ByteLookupTable(0, tables), null).filter(rgb, null);
        }
    }
}
