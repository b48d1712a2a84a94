/*
 * A toolbar panel item whose active flag shows whether any ColourParameter is set in the model.
 * The constructor adds the listener, and field initializers have already set it. It then computes
 * the first flag. On each model change the listener recomputes the flag and notifies only when it
 * flips. destroy removes the listener before the base class cleans up.
 */
package com.quatetix.mscope.viewer.component.colour;

import viewer.display.Messages;
import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterListenerAdapter;
import viewer.display.ParameterModel;
import viewer.display.PanelComponent;
import viewer.display.ImageRendererBase;

/**
 * Defines the colour tool rendered in the toolbar of the viewer.
 *
 */
public class ColourTool extends ImageRendererBase<PanelComponent> implements PanelComponent {
  private final String label = Messages.get(
      "viewer.views.tools.color.label");
  private final String text = Messages.get(
      "viewer.views.tools.color");
  private final ParameterModel<ColourParameter> model;
  /**
   * Written from the listener and read through isActive. volatile makes the latest write visible
   * to any thread that reads it.
   */
  private volatile boolean active;

  /**
   * Instantiates a new colour tool.
   * 
   * @param model the slide parameter model
   */
  public ColourTool(ParameterModel<ColourParameter> model) {
    this.model = model;
    // listener is non-null here because instance field initializers run before the constructor
    // body, even though its declaration comes later.
    model.addListener(listener);
    active = hasActiveParameter();
  }

  @Override
  public void destroy() {
    try {
      // The finally block makes super.destroy run even if removeListener throws.
      model.removeListener(listener);
      listener = null;
    } finally {
      super.destroy();
    }
  }

  @Override
  public String getId() {
    return "colour";
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public String getName() {
    return text;
  }

  @Override
  public String getTooltip() {
    return text;
  }

  /**
   * Returns true on the first key the model reports as set. With no key set it returns false.
   */
  private boolean hasActiveParameter() {
    for (ParameterKey key : ColourParameter.ALL)
      if (model.isSet(key)) return true;
    return false;
  }

  private ParameterListener<ColourParameter> listener = new ParameterListenerAdapter<ColourParameter>() {
    @Override
    protected boolean isRelevant(final ParameterChange<ColourParameter> change) {
      // For example, with nothing set, setting GAMMA gives newactive true, which differs from
      // false. active becomes true and the method returns true, so listeners are notified. A
      // second change while active returns false and notifies no one.
      final boolean newactive = hasActiveParameter();
      if (active != newactive) {
        active = newactive;
        return true;
      }
      return false;
    }

    @Override
    protected void onParameterChanged(final ParameterModel<ColourParameter> model,
                           ParameterChange<ColourParameter> delta) {
      // Notifies with the tool itself as the changed item, and only after isRelevant has returned
      // true.
      notifyListeners(ColourTool.this);
    }
  };
}
