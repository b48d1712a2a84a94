/*
 * Describes an analysis to start: the provider and algorithm to run, a title and description, the
 * target area and z level, and its parameters.
 */
package com.quatetix.mscope.media.comm.client.service.analysis.data;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.util.NamedValue;

public interface AnalysisRequest {

    String getAlgorithmProviderId();

    String getAlgorithmId();

    String getTitle();

    String getDescription();

    Bounds getArea();

    int getZLevelIndex();

    Iterable<NamedValue> getParameters();

}
