/*
 * Steps the sub-image view through the slide's sub-image types in parameter order. Each call reads
 * the types fresh. With none it does nothing, and with no selection it shows the first. When the
 * view is hidden it only shows it again; otherwise it advances, and after the last type it hides
 * and rewinds to the first. Example with A, B, C: a visible C becomes hidden with A selected.
 */
package viewer.display;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.viewer.component.subimages.SubImagesParameter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class SubImageCycler
{
  private ParameterModel<SubImagesParameter> parameters;
  private SubImageView view;
  
  public SubImageCycler(ParameterModel<SubImagesParameter> parameters, SubImageView view)
  {
    this.parameters = parameters;
    this.view = view;
  }
  
  public void cycleSubImage()
  {
    // Pre-sized to the entry count, then filled with the keys in entry order.
    List<SubImageType> subImages = new ArrayList<SubImageType>(parameters.count(
        SubImagesParameter.SUB_IMAGES));
    
    for (ParameterEntry<SubImageType, Image> entry : parameters.getEntries(SubImagesParameter.SUB_IMAGES))
    {
      subImages.add(entry.key);
    }
    
    if (subImages.isEmpty())
    {
      return;
    }
    
    SubImageType current = view.getSubImageType();
    if (current == null)
    {
      view.setSubImageType(subImages.get(0));
      view.setVisible(true);
      return;
    }
    
    if (!view.isVisible())
    {
      view.setVisible(true);
      return;
    }
    
    // A type missing from the list gives -1, which is below size - 1, so the first type is
    // selected.
    int subImageIndex = subImages.indexOf(current);
    if (subImageIndex < subImages.size() - 1)
    {
      view.setSubImageType(subImages.get(subImageIndex + 1));
    }
    else
    {
      view.setVisible(false);
      view.setSubImageType(subImages.get(0));
    }
  }
}
