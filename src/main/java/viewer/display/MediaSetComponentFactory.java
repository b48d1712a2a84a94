/*
 * Provides a top-level viewer component that has no visible content and only publishes a preset
 * media model, together with the context's media sets, as options on the viewer context.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.BaseComponent;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ViewerComponent;

/**
 * Sets up a top level component that provides a predefined MediaModel as input.
 */
public class MediaSetComponentFactory implements ComponentFactory
{
    private MediaModel mediaModel;

    @Override
    public ViewerComponent createComponent(ViewerContext context)
    {
        return new BaseComponent(this)
        {
            {
                // This check runs in the anonymous component's initializer, so setMediaModel must
                // be called before createComponent, or creation throws.
                if (mediaModel == null)
                {
                    throw new UnsupportedOperationException("MediaModel needs to be defined.");
                }

                context.applyValue(manage(new MediaModelOptions(mediaModel, context.getMediaSets())));
            }

            @Override
            protected ComponentHandler buildComponent(Cell cell)
            {
                return ComponentHandler.NO_COMPONENT;
            }
        };
    }

    @Override
    public String getName()
    {
        return "mediaset";
    }

    @Override
    public String getDescription()
    {
        return "MediaSet";
    }

    public void setMediaModel(MediaModel mediaModel)
    {
        this.mediaModel = mediaModel;
    }
}
