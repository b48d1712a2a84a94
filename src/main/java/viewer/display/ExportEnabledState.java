/*
 * Works out whether the current view differs from the slide's native image, and keeps the answer
 * as an observable Boolean. Listeners on the painted-position holder and the slide-description
 * holder rerun updateEnabled whenever either one changes. The constructor also runs it once, so
 * the flag is right before any event arrives. Observers are notified only when the flag flips, and
 * getValue exposes it. destroy must be called to detach both listeners.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

public class ExportEnabledState extends BaseModel
{
  private final ObservableValue<PaintedImagePosition> modelHolder;
  private final ObservableValue<DisplayedSlideDescription> slideHolder;
  
  /**
   * Starts false, so a first update that finds an empty slide or position leaves it off without
   * sending a notification.
   */
  private volatile Boolean enabled = false;

  public ExportEnabledState(
      ObservableValue<PaintedImagePosition> modelHolder, 
      ObservableValue<DisplayedSlideDescription> slideHolder)
  {
    this.modelHolder = modelHolder;
    this.slideHolder = slideHolder;
    
    // Field initialisers run before this constructor body, so both listener fields are already
    // non-null when they are added here.
    modelHolder.addListener(modelListener);
    slideHolder.addListener(slideListener);
    
    updateEnabled();
  }

  @Override
  public void destroy()
  {
    // The try/finally makes super.destroy run even if removing a listener throws.
    try
    {
      modelHolder.removeListener(modelListener);
      modelListener = null;
      slideHolder.removeListener(slideListener);
      slideListener =  null;      
    }
    finally
    {
      super.destroy();
    }
  }

  public Boolean getEnabled()
  {
    return enabled;
  }
  
  private void updateEnabled()
  {
    boolean value = false;
    DisplayedSlideDescription slide = slideHolder.getValue();
    PaintedImagePosition model = modelHolder.getValue();
    
    // Both holders are compared by identity with their EMPTY markers, and either one yields false.
    if (slide != DisplayedSlideDescription.EMPTY && model != PaintedImagePosition.EMPTY)
    {
      value = slideHolder.getValue().getRenderMode().isModified();
      if (!value)
      {
        if (model.getMode() != MediaSource.NONE)
        {
          value = true;
        }
        
        if (!value)
        {
          // Stops at the first part that is not on its native layer or not at scale 1.0; for
          // example, a single part at scale 0.5 sets the flag.
          for (PhysicalImage3 part : model.getLayout().getImages())
          {
            if (!part.getTile().isNativeLayer() || part.getScale() != 1.0)
            {
              value = true;
              break;
            }
          }
        }
      }
    }
    
    // Comparing with the stored value means updates that give the same result send no
    // notification.
    if (enabled != value)
    {
      enabled = value;
      notifyChanged();
    }
  }
  
  
  private ValueListener<PaintedImagePosition> modelListener = new ValueListener<PaintedImagePosition>()
  {
    @Override
    public void valueChanged(ObservableValue<PaintedImagePosition> value, PaintedImagePosition model)
    {
      updateEnabled();
    }
  };
  
  private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>()
  {
    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> slide, DisplayedSlideDescription state)
    {
      updateEnabled();
    }
  };

  @Override
  public Object getValue()
  {
    return getEnabled();
  }
}
