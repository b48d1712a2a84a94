/*
 * Immutable snapshot of three navigation parameters (virtual layer, center and rotation), read
 * once from a ParameterView when it is built. Value equality and hashing over those three fields
 * let HistoryStack skip pushing a snapshot that equals the one on top.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.CENTER_PARAMETER;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.ROTATION_PARAMETER;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;

public class HistoryElement
{
  /**
   * EMPTY is null, so callers that receive it must null-check it rather than call methods on it.
   */
  public static final HistoryElement EMPTY = null;

  public HistoryElement(final ParameterView<NavigationParameter> params)
  {
    this.virtualLayer = params.get(VIRTUAL_LAYER_PARAMETER);
    this.center = params.get(CENTER_PARAMETER);
    this.rotation = params.get(ROTATION_PARAMETER);
  }

  public ImageLayer getVirtualLayer()
  {
    return virtualLayer;
  }

  public RelativeLocation getCenter()
  {
    return center;
  }

  public MediaSource getRotation()
  {
    return rotation;
  }

  @Override
  public boolean equals(final Object o)
  {
    if(this == o)
      return true;
    if(o == null || getClass() != o.getClass())
      return false;

    final HistoryElement that = (HistoryElement)o;

    if(center != null ? !center.equals(that.center) : that.center != null)
      return false;
    // Rotation is compared by reference, while center and virtual layer are compared with equals.
    if(rotation != that.rotation)
      return false;
    //noinspection RedundantIfStatement
    if(virtualLayer != null ? !virtualLayer.equals(that.virtualLayer) : that.virtualLayer != null)
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Standard 31-multiplier combination in which null fields contribute 0. For example, a layer
    // hash of 5, a null center and a rotation hash of 2 give (5*31+0)*31+2 = 4807.
    int result = virtualLayer != null ? virtualLayer.hashCode() : 0;
    result = 31 * result + (center != null ? center.hashCode() : 0);
    result = 31 * result + (rotation != null ? rotation.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "HistoryElement{" +
           "virtualLayer: " + virtualLayer +
           ", center: " + center +
           ", rotation: " + rotation +
           '}';
  }

  private final ImageLayer virtualLayer;
  private final RelativeLocation center;
  private final MediaSource rotation;
}
