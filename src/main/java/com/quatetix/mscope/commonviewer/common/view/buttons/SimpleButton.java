package com.quatetix.mscope.commonviewer.common.view.buttons;

/**
 * A push button with a fixed text and tooltip; the subclass performs its task in {@code actionPerformed}.
 */
public abstract class SimpleButton extends AbstractButton {

    private final String label;
    private final String tooltip;

    protected SimpleButton(String label, String tooltip) {
        this.label = label;
        this.tooltip = tooltip;
        setText(label);
        setToolTipText(tooltip);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    protected String getTooltip() {
        return tooltip;
    }
}
