/*
 * Pairs one sub-image type with the slide's annotation layer; the type is the key under which the
 * loaded image is stored.
 */
package viewer.display;

import com.quatetix.mscope.common.media.SubImageType;

public class SubImageRequest
{
  private final SubImageType type;
  private final AnnotationLayer location;
  
  public SubImageRequest(SubImageType type, AnnotationLayer location)
  {
    this.type = type;
    this.location = location;
  }

  public SubImageType getType()
  {
    return type;
  }
}
