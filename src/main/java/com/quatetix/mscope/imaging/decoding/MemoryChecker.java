package com.quatetix.mscope.imaging.decoding;

import com.quatetix.mscope.common.media.MScopeException;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to get information about available memory,
 * estimate how much memory some action will require, and advise for or against
 * that action.
 */
public class MemoryChecker {

	private static final Logger logger = Logger.getLogger(MemoryChecker.class);

	/**
	 * This value only grows, keeping the largest maxMemory seen so far.
	 */
	public static long maxMemory = 0;

	/**
	 * Return the difference between the maximum heap size and the currently
	 * allocated heap, plus currently allocated unused memory. The
	 * value is current, i.e. the method does not take into account the future
	 * garbage collector reclaiming of resources.
	 * 
	 * @return Memory available to allocate
	 */
	public static long availableMemory() {
		Runtime runtime = Runtime.getRuntime();
		long allocatedMemory = runtime.freeMemory();
		long totalMemory = runtime.totalMemory();
		maxMemory = Math.max(maxMemory, runtime.maxMemory());
		// Example: max 1024 MB, allocated 512 MB, of which 100 MB is free, gives 1024 - 512 + 100
		// = 612 MB available.
		return (maxMemory - totalMemory + allocatedMemory);
	}

	/**
	 * Adds 8M to the memory needed to allocate.
	 * 
	 * @param neededMemory
	 *            in bytes
	 * @return The same amount plus 8M.
	 */
	public static long withOverhead(long neededMemory) {
		// 8 * 1024 * 1024 = 8,388,608 bytes.
		return neededMemory + (8 * 1024 * 1024);
	}

	/**
	 * Indicates if we have enough memory to allocate specified amount of bytes.
	 * The check is made against {@link #availableMemory()}, with 8M added to
	 * the needed amount.
	 * 
	 * @param neededMemory
	 *            Amount of memory we need to allocate
	 * @return <code>true</code> if the currently available memory exceeds the
	 *         supplied amount of bytes plus 8M,
	 *         <code>false</code> otherwise
	 */
	public static boolean hasEnoughMemory(long neededMemory) {
		long hasMemory = availableMemory();
		long withOverhead = withOverhead(neededMemory);
		if (logger.isDebugEnabled()) {
			logger.debug("Memory: (avail: " + (hasMemory / 1024)
					+ "kb) > (needed:" + (neededMemory / 1024) + "kb + "
					+ (8 * 1024) + "kb) --> "
					+ (hasMemory > withOverhead ? "Yes" : "No"));
		}
		// At exact equality no warning is logged, but the result below is still false.
		if (hasMemory < withOverhead) {
			logger.warn("Not enough memory to decode image: [Avail="
					+ hasMemory / 1024 + "kb]" + " [Needed=" + withOverhead
					/ 1024 + "kb]");
		}
		return hasMemory > withOverhead;
	}

	/**
	 * Check if we have enough memory to allocate specified amount of bytes. In
	 * case there is not enough memory, call {@link System#gc()} to try and
	 * reclaim some resources, then check again.
	 * 
	 * @param neededMemory
	 *            Amount of memory to try to reserve
	 * @throws MScopeException
	 *             In case there is not enough memory to allocate, even after
	 *             attempting the garbage collection.
	 */
	private static void requireMemory(long neededMemory) throws MScopeException {
		if (!hasEnoughMemory(neededMemory)) {
			// There is one collection and one recheck. If the memory is still short,
			// MScopeException is thrown.
			System.gc();
			logger.info("Allocated memory to decode image. Trying again...");
			if (!hasEnoughMemory(neededMemory)) {
				String message = "Not enough memory to decode image: "
						+ "[Needed=" + withOverhead(neededMemory) / 1024 + "kb]";
				logger.error(message);
				throw new MScopeException(message);
			}
		}
	}

	/**
	 * Estimate if there is enough memory to decode the file of specified size.
	 * 
	 * @param ext
	 *            File extension (indicates file format), i.e. '.jpg'.
	 * @param width
	 *            Image width
	 * @param height
	 *            Image height
	 * @throws MScopeException
	 *             Thrown when there is not enough free memory
	 */
	public static void ensureMemory(String ext, int width, int height)
			throws MScopeException {
		// An estimate of -1 means no decoder supports ext. The check then becomes -1 plus the 8 MB
		// overhead.
		requireMemory(DecoderChain.estimateMemory(ext, width, height));
	}

	/**
	 * Estimate if there is enough memory to decode the file of arbitrary size
	 * into specific boundaries. See method
	 * {@link DecoderChain#estimateMemory(String, int, int, int, int)} for
	 * details.
	 * 
	 * @param ext
	 *            File extension (indicates file format), i.e. '.jpg'.
	 * @param width
	 *            Full-scale image width
	 * @param height
	 *            Full-scale image height
	 * @param boundW
	 *            Bound width
	 * @param boundH
	 *            Bound height
	 * @throws MScopeException
	 *             Thrown when there is not enough free memory
	 */
	public static void ensureMemory(String ext, int width, int height,
			int boundW, int boundH) throws MScopeException {
		requireMemory(DecoderChain.estimateMemory(ext, width, height, boundW,
				boundH));
	}

}
