package com.quatetix.mscope.media.comm.client.service.analysis.data;

/**
 * An image that an analysis produced; an analysis lists its result images.
 */
public interface AnalysisResultImage {
}
