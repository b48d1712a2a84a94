/*
 * Layer that shows one selected sub-image of the slide. It is available only when the visible
 * holder is true and the SUB_IMAGES parameter has entries. The selected type, the image and the
 * visibility all follow that rule. Listeners on the parameters and on the visible holder hide the
 * layer and clear the selection when the images or visibility go away. They fire a change event in
 * every case, so listeners such as the toggle action refresh. destroy detaches both.
 */
package viewer.display;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.EtsLayer;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;
import com.quatetix.mscope.viewer.component.subimages.SubImagesParameter;

import java.awt.Image;

import org.apache.log4j.Logger;

public class SubImageView extends EtsLayer implements WindowAware
{
  private static final Logger log = Logger.getLogger(SubImageView.class);
  private final ParameterModel<SubImagesParameter> parameters;
  private final ObservableValue<Boolean> visible;
  /**
   * Raw selection: getSubImageType hides it while the layer is unavailable, but getTitle reads it
   * directly.
   */
  private SubImageType subImageType;

  public SubImageView(ParameterModel<SubImagesParameter> parameters, ObservableValue<Boolean> visible)
  {
    this.parameters = parameters;
    this.visible = visible;
    
    parameters.addListener(parametersListener);
    visible.addListener(visibleListener);

    refreshState();
  }

  @Override
  public void destroy()
  {
    try
    {
      visible.removeListener(visibleListener);
      visibleListener = null;
      parameters.removeListener(parametersListener);
      parametersListener = null;
    }
    finally
    {
      super.destroy();
    }
  }
  
  public SubImageType getSubImageType()
  {
    // Returns null while unavailable, which the cycler treats as having no selection.
    return isAvailable() ? subImageType : null;
  }
  
  public void setSubImageType(SubImageType value)
  {
    // Types with no entry in the parameters are logged and ignored, leaving the selection
    // unchanged.
    if (!parameters.contains(SubImagesParameter.SUB_IMAGES, value))
    {
      log.error("Sub-image " + value + " is not available for this slide.");
      return;
    }
    
    // Identity comparison, so setting the same type again fires no event.
    if (subImageType != value)
    {
      this.subImageType = value;
      fireChange(NewModelChangeEventType.CHANGED);
    }
  }
  
  public Image getImage()
  {
    SubImageType subImageType = getSubImageType();
    return subImageType != null && isAvailable() ? parameters.getValue(SubImagesParameter.SUB_IMAGES, subImageType) : null;
  }
  
  @Override
  public void setVisible(boolean value)
  {
    // Force to false if there's nothing to display
    if (!isAvailable() || parameters.count(SubImagesParameter.SUB_IMAGES) == 0)
    {
      super.setVisible(false);
    }
    else
    {
      super.setVisible(value);
    }
  }
  
  public boolean isAvailable()
  {
    return visible.getValue() && parameters.count(SubImagesParameter.SUB_IMAGES) > 0;
  }
  
  @Override
  public String getTitle()
  {
    // Reads the raw field, so the title can still name a type while the layer is unavailable.
    SubImageType subimage = subImageType;
    return subimage != null ? String.format("%s: %s", Messages.get("viewer.views.subimage.title"), subimage) : 
      Messages.get("viewer.views.subimage.title");
  }

  @Override
  public String getHelpText()
  {
    return null;
  }
  
  private ParameterListener<SubImagesParameter> parametersListener = new ParameterListener<SubImagesParameter>()
  {
    @Override
    public void parameterChanged(ParameterModel<SubImagesParameter> source, ParameterChange<SubImagesParameter> arg)
    {
      // Hides the layer and clears the selection when the list empties or the selected type no
      // longer has a value.
      if (source.count(SubImagesParameter.SUB_IMAGES) == 0 || 
          source.getValue(SubImagesParameter.SUB_IMAGES, subImageType) == null)
      {
        setVisible(false);
        subImageType = null;
      }
      
      fireChange(NewModelChangeEventType.CHANGED);
    }
  };
  
  private ValueListener<Boolean> visibleListener = new ValueListener<Boolean>()
  {
    @Override
    public void valueChanged(ObservableValue<Boolean> source, Boolean value)
    {
      // Unboxes the new value. False hides the layer and forgets the selection, so the next cycle
      // starts again from the first type.
      if (!value)
      {
        setVisible(false);
        subImageType = null;
      }
      
      fireChange(NewModelChangeEventType.CHANGED);
    }
  };
}
