/*
 * Builds the download source for one sub-image from the slide URL. It adds a src parameter made of
 * "subimage-" plus the type's string form and, when one is set, a size parameter.
 */
package viewer.display;

import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.TextUtils;

import java.net.URL;

public class SubImageUrlFactory implements SourceResolver<SubImageRequest>
{
  private final AnnotationLayer slideLocation;
  private final String size;

  public SubImageUrlFactory(AnnotationLayer slideLocation, String size)
  {
    this.slideLocation = slideLocation;
    this.size = size;
  }

  @Override
  public Source<SubImageRequest> resolve(SubImageRequest key)
  {
    URL url = slideLocation.getUrl();
    // For example, a type that prints as LABEL yields src=subimage-LABEL.
    url = UrlParams.appendParameter(url, "src", "subimage-" + key.getType().toString());

    if (!TextUtils.isEmpty(size))
    {
      url = UrlParams.appendParameter(url, "size", size);
    }

    return new SimpleSource<SubImageRequest>(key, url);
  }
}
