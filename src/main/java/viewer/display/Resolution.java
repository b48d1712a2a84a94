/*
 * Ordered resolution step exposing index, label and neighbouring steps.
 */
package viewer.display;

public interface Resolution extends Comparable<Resolution> {

    int getIndex();

    String getLabel();

    boolean isAbsolute();

    Resolution getNextResolution();

    boolean isFinal();

    Resolution getPreviousResolution();

}
