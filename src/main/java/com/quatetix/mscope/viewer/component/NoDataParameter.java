package com.quatetix.mscope.viewer.component;

/**
 * The parameter family of a model scope that a component does not use: it has no parameters.
 */
public enum NoDataParameter {
}
