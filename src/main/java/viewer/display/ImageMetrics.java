package viewer.display;

interface ImageMetrics {

	boolean isEmpty();

	int getProcessedCount();

	int getTileCount();
}
