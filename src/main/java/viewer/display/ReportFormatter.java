/*
 * Builds and renders report lines made of ';'-separated fields. formatLine writes the category,
 * handle, result, timestamp and any extra data. formatReport turns each line back into a localized
 * message whose key is the first field and whose arguments are the remaining fields.
 */
package viewer.display;

import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ReportFormatter
{

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss SSS");

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("com.quatetix.mscope.ehpclient.notifier.formatting.dictionary");


    public static String formatReport(String report) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(report)) {

            for (String line : report.split("\r")) {
                List<String> data = new ArrayList<String>();

                for (String segment : line.split(";")) {
                    data.add(segment);
                }

                // String.split drops trailing empty strings, so a line ending in ';' would lose
                // its final empty argument; one empty value is added back.
                if (line.endsWith(";")) {
                    data.add("");
                }

                if (data.size() > 0) {
                    String errorKey = data.get(0);
                    List<String> list = data.subList(1, data.size());
                    String formattedLine = MessageUtils.format(MESSAGE_BUNDLE, errorKey, list.toArray());
                    sb.append(formattedLine);
                    // Each message ends with \r\n on Windows and with \r elsewhere.
                    if (OS.WINDOWS == OS.current()) {
                        sb.append("\r\n");
                    } else {
                        sb.append("\r");
                    }
                }
            }
        }

        return sb.toString();
    }


    public static String formatLine(String categoryId, String logHandle, String result, long timestamp, String... args) {
        // Example: category import, handle h1 and result success give
        // import;h1;success;<timestamp>, followed by ;arg for each extra value.
        String line = (categoryId+";"+logHandle+";"+result+";"+formatTimestamp(timestamp));

        for (String arg : args) {
            line += ";"+arg;
        }
        return line;
    }


    public static String formatTimestamp(long timestamp) {
        // Uses the shared formatter above, in the JVM default time zone.
        return DATE_FORMAT.format(timestamp);
    }
}
