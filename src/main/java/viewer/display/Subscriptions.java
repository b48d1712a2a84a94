/*
 * Registers a listener and returns a result whose deactivate removes that same listener again.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;

public class Subscriptions
{
	public static <O> ActionResult subscribe(final ListenerSource<O> signal, O callback)
	{
		signal.addListener(callback);

		return new ActionResult()
		{
			@Override
			public void deactivate()
			{
				signal.removeListener(callback);
			}
		};
	}
}
