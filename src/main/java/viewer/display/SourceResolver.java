/*
 * Maps a key to its download source; a null result makes batches skip that key.
 */
package viewer.display;

public interface SourceResolver<T> {

	Source<T> resolve(T key);

}
