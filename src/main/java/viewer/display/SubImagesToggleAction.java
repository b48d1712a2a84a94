/*
 * Cycle action for sub-images: each run advances the view through SubImageCycler. The action is
 * enabled only while the view is available and the base action allows it. It listens to the view's
 * model events and calls refresh on each one, so the enabled state follows the view. destroy
 * detaches it.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.viewer.component.subimages.SubImagesAction;
import com.quatetix.mscope.viewer.component.subimages.SubImagesParameter;

public class SubImagesToggleAction extends ActionBase<SubImagesAction> implements ModelEventHandler
{
  private final SubImageView subImageView;

  public SubImagesToggleAction(
      ParameterModel<SubImagesParameter> parameters,
      SubImageView subImageView,
      ActionModifier... modifiers)
  {
    super(SubImagesAction.CYCLE, new SubImagesProvider(parameters, subImageView), modifiers);
    
    this.subImageView = subImageView;
    subImageView.addListener(this);
  }

  @Override
  public void destroy()
  {
    try
    {
      subImageView.removeListener(this);
    }
    finally
    {
      super.destroy();
    }
  }

  @Override
  public boolean isEnabled(String arg)
  {
    return subImageView.isAvailable() && super.isEnabled(arg);
  }

  @Override
  public void modelChanged(ModelEvent2 source)
  {
    refresh();
  }
  
  /**
   * Builds a new Action2 for each request, all sharing one cycler. The cycler keeps no position of
   * its own and reads the current type from the view each time.
   */
  private static class SubImagesProvider implements ActionFactoryProvider
  {
    private final SubImageCycler cycler;
    
    public SubImagesProvider(ParameterModel<SubImagesParameter> parameters, SubImageView view)
    {
      cycler = new SubImageCycler(parameters, view);
    }
    
    @Override
    public Action2 createAction(String arg)
    {
      return new Action2()
      {
        @Override
        public void run()
        {
          cycler.cycleSubImage();
        }
      };
    }
  }
}
