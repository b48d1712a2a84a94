package viewer.display;

/**
 * Loads the classes named in the framework metadata (services, plugins).
 */
public interface ClassResolver {

    Class<?> loadClass(String className) throws Exception;
}
