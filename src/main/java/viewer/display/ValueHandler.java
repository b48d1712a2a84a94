/*
 * Declares a handler that processes one input and returns an ActionResult.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;

public interface ValueHandler<T>
{
	public ActionResult handle(T input);
}
