/*
 * Raw body bytes with their request key; the array is kept as given, not copied.
 */
package viewer.display;

public class RawResponse<T> {

    private final byte[] bytes;
    private final T key;

    public RawResponse(byte[] bytes, T key) {
        this.bytes = bytes;
        this.key = key;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public T getKey() {
        return key;
    }
}
