/*
 * Receives the name, magnification, resolution and key/value metadata that format handlers
 * extract.
 */
package viewer.display;

public interface ImageMetadataSink {

    String getName();

    void setMagnification(int magnifaction);

    void setResolution(double resolution);

    void addMetadata(String key, String value);

}
