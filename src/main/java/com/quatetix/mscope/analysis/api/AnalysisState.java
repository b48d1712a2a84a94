package com.quatetix.mscope.analysis.api;

/**
 * The processing state of an image analysis.
 */
public enum AnalysisState {
    /** The analysis has no state: it does not exist (Analysis.NO_ANALYSIS). */
    NO_STATE
}
