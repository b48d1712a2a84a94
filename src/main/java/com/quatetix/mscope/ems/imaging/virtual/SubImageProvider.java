package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;

import java.util.Collection;

/**
 * Interface for creating sub images of the current {@link VirtualImage}.
 *
 */
public interface SubImageProvider {

  /**
   * Return the set of currently supported subimage types provided by this
   * image.
   */
  Collection<SubImageType> getSubImageTypes();


  /**
   * Get the sub image for a specific type.
   */
  VirtualImage getSubImage(SubImageType type)
    throws IllegalArgumentException, MScopeException;

}
