/*
 * Receives loaded sub-images and stores each one under its request's type in the SUB_IMAGES
 * parameter, using a transaction on the target state. Null results and results without an image
 * are dropped.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.viewer.component.subimages.SubImagesParameter;

public class SubImageResultHandler implements ResultSink
{
  private final StateSource<SubImagesParameter> target;
  
  public SubImageResultHandler(StateSource<SubImagesParameter> target)
  {
    this.target = target;
  }
  
  public void handleResult(final ImageResult<SubImageRequest> result)
  {
    if (result == null || result.getImage() == null)
    {
      return;
    }
    
    target.update(new ParameterTransaction<SubImagesParameter>()
    {
      @Override
      public void apply(ParameterEditor<SubImagesParameter> editor)
      {
        editor.put(SubImagesParameter.SUB_IMAGES, result.getKey().getType(), result.getImage());
      }
    });
  }

  @Override
  public void onResult(Object value)
  {
    // Raw cast, so a result object of any other type throws ClassCastException here.
    handleResult((ImageResult) value);
  }
}
