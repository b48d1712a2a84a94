/*
 * Stand-in for the remote server API (MscServerApi) of the mScope media server (not available), which the ingester
 * reports to, as viewer.display.WsClientFactory calls it: POST {url} with the form fields operation=ping,
 * notifyUpdate (name) or reportErrors (errors, directory, slidesIngested). Each call is printed as it arrives; a
 * call that is not a POST, of another operation or without one of its fields is answered 400.
 */
package standin;

import com.quatetix.mscope.common.util.IoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class MscServerApiStandIn implements HttpHandler {

    /** The form fields of each operation. */
    private static final Map<String, String[]> OPERATIONS = new HashMap<String, String[]>();

    static {
        OPERATIONS.put("ping", new String[0]);
        OPERATIONS.put("notifyUpdate", new String[] {"name"});
        OPERATIONS.put("reportErrors", new String[] {"errors", "directory", "slidesIngested"});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = MediaServerStandIn.parseQuery(
                    new String(IoUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String[] fields = OPERATIONS.get(form.get("operation"));
            if (!"POST".equals(exchange.getRequestMethod()) || fields == null) {
                MediaServerStandIn.reply(exchange, 400, "no such operation: " + form.get("operation"));
                return;
            }
            StringBuilder call = new StringBuilder("MscServerApi ").append(form.get("operation"));
            for (String field : fields) {
                if (form.get(field) == null) {
                    MediaServerStandIn.reply(exchange, 400, "missing " + field);
                    return;
                }
                call.append(' ').append(field).append('=').append(form.get(field));
            }
            System.out.println(call);
            MediaServerStandIn.reply(exchange, 200, "");
        } finally {
            exchange.close();
        }
    }
}
