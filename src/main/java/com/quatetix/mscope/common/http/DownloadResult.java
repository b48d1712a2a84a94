package com.quatetix.mscope.common.http;

/**
 * A download task whose result, of type {@code R}, is made from the downloaded data.
 *
 * @param <R> the type of the result
 */
public interface DownloadResult<R> {
}
