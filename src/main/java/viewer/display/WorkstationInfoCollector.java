package viewer.display;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes the workstation for the log archive (send logs): operating system, Java, processors, screens, locale.
 */
public final class WorkstationInfoCollector {

    private WorkstationInfoCollector() {
    }

    /**
     * @return the description, one "name: value" line each
     */
    public static List<String> collect() {
        List<String> lines = new ArrayList<String>();
        lines.add("Operating system: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " (" + System.getProperty("os.arch") + ")");
        lines.add("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        lines.add("Java VM: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
        lines.add("Java home: " + System.getProperty("java.home"));
        lines.add("Processors: " + Runtime.getRuntime().availableProcessors());
        lines.add("Locale: " + Locale.getDefault());
        lines.add("Time zone: " + TimeZone.getDefault().getID());
        lines.add("File encoding: " + System.getProperty("file.encoding"));
        if (GraphicsEnvironment.isHeadless()) {
            lines.add("Screens: none (headless)");
        } else {
            try {
                GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
                lines.add("Screens: " + screens.length);
                for (int i = 0; i < screens.length; i++) {
                    lines.add("Screen " + (i + 1) + ": " + screens[i].getDisplayMode().getWidth() + "x"
                        + screens[i].getDisplayMode().getHeight());
                }
            } catch (HeadlessException e) {
                lines.add("Screens: none (" + e.getMessage() + ")");
            }
        }
        return lines;
    }
}
