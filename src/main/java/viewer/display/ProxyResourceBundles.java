/*
 * Loads the ProxyResources bundle for the default locale; throws MissingResourceException if
 * absent.
 */
package viewer.display;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ProxyResourceBundles {

    public static ResourceBundle loadBundle() {
        return ResourceBundle.getBundle("ProxyResources", Locale.getDefault());
    }

}
