/*
 * Applies the displayed slide's settings to the image selection: on each update it reads the
 * current slide description from its source at that moment and passes that slide and the parameter
 * editor to ImageSelectionHelper.apply.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionHelper;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

class ApplySlideSelection extends ParameterUpdater<ImageSelectionParameter>
{
  private final ValueSource2<DisplayedSlideDescription> slideSource;

  ApplySlideSelection(
    StateSource<ImageSelectionParameter> selection,
    ValueSource2<DisplayedSlideDescription> slideSource)
  {
    super(selection);
    this.slideSource = slideSource;
  }

  @Override
  public void update(ParameterEditor<ImageSelectionParameter> editor)
  {
    DisplayedSlideDescription slideDescription = slideSource.get();
    ImageSelectionHelper.apply(slideDescription.getFormat().getSlide(), editor);
  }
}
