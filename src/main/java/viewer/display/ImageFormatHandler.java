/*
 * Recognises a metadata text format and copies its values into an image sink.
 */
package viewer.display;

public interface ImageFormatHandler {

    void parseInto(String metadata, ImageMetadataSink image);

    boolean canParse(String metadata);

    String getTypeName();


}
