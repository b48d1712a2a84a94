/*
 * Draws a user-supplied text template in the bottom-left corner of the image, on a
 * half-transparent white box. Placeholders in the template are filled with attribute values at
 * construction and again after every change in the attribute model. The result is split into
 * lines, and paint only lays out the lines prepared this way. The overlay is painted only for
 * screen, full export and print targets.
 */
package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.PaintedImagePosition;
import viewer.display.ParameterModel;
import viewer.display.ParameterListener;
import viewer.display.ParameterChange;
import viewer.display.ParameterListenerAdapter;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.attributes.AttributeParameter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom selected attribute values displays on top of the image. The text
 * includes optional placeholders for supported attributes. Trivial formatting
 * is also supported.
 */
public class AttributeTextOverlay extends ImageOverlayBase {

    /**
     * Matches %name% or %name:default%. The name is word characters, spaces or hyphens, and the
     * default runs up to the next percent sign. Group 1 is the name; group 2 is the default, or
     * null when absent.
     */
    public static final Pattern PLACEHOLDER_PATTERN =
            Pattern.compile(
                    String.format("%%(%s)(?::([^%%]*))?%%", "[\\w -]+"));
    private static final String[] EMPTY_LINES = new String[0];

    private final String text;
    private final ParameterModel<AttributeParameter> attributeModel;

    /**
     * The shared empty array means there is nothing to draw, and paint returns early on it.
     */
    private String[] lines = EMPTY_LINES;

    public AttributeTextOverlay(String text, ParameterModel<AttributeParameter> attributeModel) {
        this.text = text;
        this.attributeModel = attributeModel;
        attributeModel.addListener(listener);

        resolveLines();
    }

    @Override
    public void destroy() {
        try {
            attributeModel.removeListener(listener);
            listener = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    public boolean supports(RenderingTarget target) {
        return target == RenderingTarget.SCREEN || target == RenderingTarget.EXPORT_ALL ||
                target == RenderingTarget.PRINT;
    }

    @Override
    public void paint(Graphics2D g, ImageSize size, PaintedImagePosition style) {
        // Reads the field once so the whole paint uses one array even if resolveLines replaces it
        // meanwhile.
        final String[] currentLines = lines;
        if (currentLines == null || currentLines.length == 0) {
            return;
        }

        final Graphics2D gg = (Graphics2D) g.create();
        gg.setFont(gg.getFont().deriveFont(9f));
        gg.setColor(Color.BLACK);
        final FontMetrics fm = gg.getFontMetrics();

        final int hdr = currentLines.length * fm.getHeight();
        int maxLineW = 0;
        for (String line : currentLines) {
            maxLineW = Math.max(fm.stringWidth(line), maxLineW);
        }

        final Graphics2D ggg = (Graphics2D) gg.create();
        ggg.setPaint(Color.WHITE);
        ggg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        // Worked example: an image 400 high with two lines of font height 12 gives hdr 24. The box
        // then spans y 373 to 400 and is 6 pixels wider than the longest line.
        ggg.fillRect(0, size.getHeight() - hdr - 3, maxLineW + 6, hdr + 3);
        ggg.dispose();

        // Baselines advance before each draw, so with the numbers above they land at 385 and 397,
        // 3 pixels in from the left.
        int base = size.getHeight() - hdr - 3;
        for (String line : currentLines) {
            base += fm.getHeight();
            gg.drawString(line, 3, base);
        }

        gg.dispose();
    }

    @Override
    public String getName() {
        return "attributes";
    }


    private void resolveLines() {
        if (TextUtils.isEmpty(text)) {
            lines = EMPTY_LINES;
            return;
        }

        String linesStr = text;
        final Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        while (matcher.find()) {
            final String fieldName = matcher.group(1);
            final String format = matcher.group(2);

            // The value starts as the placeholder's default and is replaced by the resolved
            // attribute when that is non-empty. With neither, the placeholder is removed. For
            // example, %Stain:none% becomes none when Stain resolves empty.
            String value = format;
            String tagValue = AttributeValueResolver.resolve(fieldName, attributeModel);
            if (!TextUtils.isEmpty(tagValue)) {
                value = tagValue;
            }

            // Builds a pattern for this field name and replaces every placeholder for it, with or
            // without a default, using the value chosen at this match. The matcher keeps scanning
            // the unmodified template. quoteReplacement keeps dollar signs and backslashes in
            // values literal.
            linesStr = linesStr.replaceAll(
                    String.format("%%(%s)(?::([^%%]*))?%%", fieldName),
                    value != null ? Matcher.quoteReplacement(value) : ""
            );
        }

        // Splits on the two characters backslash and n, or on a br tag in any letter case with
        // optional space and slash. So both forms of break in a template give separate lines.
        this.lines = linesStr.split("(\\\\n|<[bB][rR]\\s*/?>)");
    }

    private ParameterListener<AttributeParameter> listener = new ParameterListenerAdapter<AttributeParameter>() {
        @Override
        protected void onParameterChanged(ParameterModel<AttributeParameter> model, ParameterChange<AttributeParameter> change) {
            // Every parameter change re-resolves the template, whatever changed, and then
            // repaints.
            resolveLines();
            requestRepaint();
        }
    };
}
