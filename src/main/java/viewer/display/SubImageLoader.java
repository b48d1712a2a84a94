/*
 * Fetches every sub-image listed for a slide in one batch and feeds the results into the sub-image
 * parameters. load clears the earlier entries and queues one request per type. SubImageUrlFactory
 * resolves each request to a URL. The batch loads on one executor and delivers callbacks on the
 * other. Results go to SubImageResultHandler and failures go to the failure handler.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.subimages.SubImagesParameter;

import java.util.LinkedList;
import java.util.List;

public class SubImageLoader
{
  private final String name;
  private final FailureHandler failureHandler;
  private final ActionExecutor loadExecutor;
  private final ActionExecutor callbackExecutor;

  public SubImageLoader(String name, FailureHandler failureHandler, 
      ActionExecutor loadExecutor, ActionExecutor callbackExecutor)
  {
    this.name = name;
    this.failureHandler = failureHandler;
    this.loadExecutor = loadExecutor;
    this.callbackExecutor = callbackExecutor;
  }
  
  public void load(StateSource<SubImagesParameter> target, DisplayedSlideDescription slide)
  {
    // Slides without a render mode or presentation are skipped before the reset, so the existing
    // entries stay in place.
    if (slide.getRenderMode() == MediaInfo.empty || slide.getPresentation() == AnnotationLayer.EMPTY)
    {
      return;
    }
    
    // Clearing first keeps images from a previous slide from mixing with the new ones as results
    // arrive.
    target.update(resetAction);
    
    final MediaInfo mediaInfo = slide.getRenderMode();
    AnnotationLayer location = slide.getPresentation();
    final List<SubImageRequest> queue = new LinkedList<SubImageRequest>();
    for (SubImageType type : mediaInfo.getSubImages())
    {
      queue.add(new SubImageRequest(type, location));
    }
    // The loader's name is passed as the size argument, which is added to each URL when non-empty.
    final SourceResolver<SubImageRequest> sourceResolver = 
        new SubImageUrlFactory(location, name);

    SimpleExhaustiveBatch<SubImageRequest> batch = 
        new SimpleExhaustiveBatch<SubImageRequest>(
            sourceResolver,
            loadExecutor,
            callbackExecutor);
    batch.submitAll(queue, new SubImageResultHandler(target), failureHandler);
  }
  
  /**
   * Shared and stateless, so one instance serves every load.
   */
  private static final ParameterTransaction<SubImagesParameter> resetAction = new ParameterTransaction<SubImagesParameter>()
  {
    @Override
    public void apply(ParameterEditor<SubImagesParameter> editor)
    {
      editor.reset(SubImagesParameter.SUB_IMAGES);
    }
  };
}
