/*
 * Status-bar text for the cursor position, given both as image coordinates and as percentages of
 * the slide. It listens to the display state and to the painted position, because either can
 * change the text, and notifies observers on each change. The string is rebuilt on every getValue,
 * and destroy detaches both listeners.
 */
package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import java.text.NumberFormat;

class PositionStatus extends BaseModel
{
  private final ObservableValue<DisplayState> positionHolder;
  private final ObservableValue<PaintedImagePosition> modelHolder;
  
  PositionStatus(ObservableValue<DisplayState> positionHolder, ObservableValue<PaintedImagePosition> modelHolder)
  {
    this.positionHolder = positionHolder;
    this.modelHolder = modelHolder;
    
    positionHolder.addListener(positionListener);
    modelHolder.addListener(modelListener);
  }

  @Override
  public void destroy()
  {
    try
    {
      positionHolder.removeListener(positionListener);
      positionListener = null;
      modelHolder.removeListener(modelListener);
      modelListener = null;
    }
    finally
    {
      super.destroy();
    }
  }

  public String getText()
  {
    String output;
    
    DisplayState position = positionHolder.getValue();
    // EMPTY is compared by identity and produces the placeholder "x: -, y: -".
    if (position != DisplayState.EMPTY)
    {
      // The slide size of the current layout's level is what MediaOrigin uses to turn the relative
      // location into pixel coordinates.
      ImageSize size = modelHolder.getValue().getLayout().getLevel().getSlideSize();
      RelativeLocation location = position.getLocation();
      MediaOrigin mediaOrigin = new MediaOrigin(location, size);
      
      // Pixel values use the default locale's number format. Percentages pass through the clamp
      // with bounds 0 and 100 and print with %f, so a relative x of 0.25 shows as 25.000000%.
      output = String.format("%s%s (%f%%), %s%s (%f%%)",
          "x: ",
          NumberFormat.getNumberInstance().format(mediaOrigin.getX()),
          NumberUtil.clamp(location.getX() * 100, 0, 100),
          "y: ",
          NumberFormat.getNumberInstance().format(mediaOrigin.getY()),
          NumberUtil.clamp(location.getY() * 100, 0, 100));
    }
    else
    {
      output = "x: -, y: -";
    }
    
    return output;
  }

  private ValueListener<PaintedImagePosition> modelListener = new ValueListener<PaintedImagePosition>()
  {
    @Override
    public void valueChanged(ObservableValue<PaintedImagePosition> value, PaintedImagePosition model)
    {
      notifyChanged();
    }
  };
  
  private ValueListener<DisplayState> positionListener = new ValueListener<DisplayState>()
  {
    @Override
    public void valueChanged(ObservableValue<DisplayState> value, DisplayState state)
    {
      notifyChanged();
    }
  };

  @Override
  public Object getValue()
  {
    return getText();
  }
}
