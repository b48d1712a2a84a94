package viewer.display;

interface ImageMetrics {

	boolean isEmpty();

	int getHeight();

	int getWidth();
}
