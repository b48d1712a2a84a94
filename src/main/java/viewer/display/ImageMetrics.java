/*
 * Declares three package-private queries: one boolean tile check and two integer counts.
 */
package viewer.display;

interface ImageMetrics {

	boolean hasAvailableTile();

	int getProcessedCount();

	int getTileCount();
}
