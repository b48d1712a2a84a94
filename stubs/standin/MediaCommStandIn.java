/*
 * Stand-in for the MediaComm servlet of the mScope media server (not available): answers
 * {@code GET|POST /mediacomm-api?service=<S>&command=<C>&<parameters>} as MediaCommClient sends them, with the
 * protobuf messages of src/main/proto. Everything is kept in memory, per media (the request's remaining parameters).
 * Attribute names and their default values come from attributes.properties in the server's folder; media sets are
 * computed from the folder (see MediaSetStandIn).
 */
package standin;

import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AllowedActionsMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationListMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationOrderMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationSaveMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationsProtos.AnnotationMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributeListMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributeMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributePermissionsMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.OpResponseMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.NewReportImageMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageDataMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageListMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageThumbnailDataListMsg;
import com.quatetix.mscope.media.comm.service.report.ReportProtos.ReportImageThumbnailDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.ViewerStateProtos.ViewerStateMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

class MediaCommStandIn implements HttpHandler {

    /** The parameters that belong to a command, not to the media it is about. */
    private static final List<String> COMMAND_PARAMETERS = Arrays.asList("service", "command", "outputType",
            "annotationId", "reportImageId", "viewerStateId", "username", "eventType", "count", "mediaIdentifier");

    private final Properties attributeDefaults = new Properties();
    private final Map<String, Map<String, AttributeMsg>> attributes = new LinkedHashMap<String, Map<String, AttributeMsg>>();
    private final Map<String, List<AnnotationMsg>> annotations = new LinkedHashMap<String, List<AnnotationMsg>>();
    private final Map<Integer, NewReportImageMsg> reportImages = new TreeMap<Integer, NewReportImageMsg>();
    private final Map<Integer, String> reportImageMedia = new LinkedHashMap<Integer, String>();
    private final Map<Integer, ViewerStateMsg> viewerStates = new LinkedHashMap<Integer, ViewerStateMsg>();
    private final Map<String, String> collaborators = new LinkedHashMap<String, String>();
    /** Audited events and extracted highlights, one line each: what was asked, of which media. */
    final List<String> records = new ArrayList<String>();
    private final AtomicInteger ids = new AtomicInteger();

    private final CollaborationStandIn collaboration;
    private final MediaSetStandIn mediaSets;

    /** @param collaboration the collaboration server, told of the users registered for a media (by its mediaId) */
    MediaCommStandIn(File folder, CollaborationStandIn collaboration) throws IOException {
        this.collaboration = collaboration;
        this.mediaSets = new MediaSetStandIn(folder);
        File defaults = new File(folder, "attributes.properties");
        if (defaults.isFile()) {
            InputStream in = new FileInputStream(defaults);
            try {
                attributeDefaults.load(in);
            } finally {
                in.close();
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = MediaServerStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = IoUtils.toByteArray(exchange.getRequestBody());
        String service = query.get("service") + "/" + query.get("command");
        Map<String, String> media = new TreeMap<String, String>(query);
        media.keySet().removeAll(COMMAND_PARAMETERS);
        byte[] answer;
        try {
            synchronized (this) {
                answer = answer(service, media.toString(), query, body);
            }
        } catch (RuntimeException e) {
            MediaServerStandIn.reply(exchange, 400, service + ": " + e.getMessage());
            return;
        }
        if (answer == null) {
            MediaServerStandIn.reply(exchange, 404, "unknown service or command " + service);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private byte[] answer(String service, String media, Map<String, String> query, byte[] body) throws IOException {
        if (service.equals("Attributes/Permissions")) {
            return AttributePermissionsMsg.newBuilder()
                    .addPermissions(AttributePermissionsMsg.AttributePermissionType.READ)
                    .addPermissions(AttributePermissionsMsg.AttributePermissionType.UPDATE).build().toByteArray();
        } else if (service.equals("Attributes/List")) {
            return AttributeListMsg.newBuilder().addAllAttributes(attributesOf(media).values()).build().toByteArray();
        } else if (service.equals("Attributes/Update")) {
            return updateAttribute(attributesOf(media), AttributeMsg.parseFrom(body)).toByteArray();
        } else if (service.equals("annotations/list")) {
            return AnnotationListMsg.newBuilder().addAllAnnotations(annotationsOf(media)).build().toByteArray();
        } else if (service.equals("annotations/allowedActions")) {
            return AllowedActionsMsg.newBuilder().addActions(AllowedActionsMsg.AllowedActionType.READ)
                    .addActions(AllowedActionsMsg.AllowedActionType.CREATE_UPDATE_DELETE).build().toByteArray();
        } else if (service.equals("annotations/save")) {
            AnnotationSaveMsg save = AnnotationSaveMsg.parseFrom(body);
            AnnotationListMsg.Builder saved = AnnotationListMsg.newBuilder();
            for (AnnotationMsg annotation : save.getAnnotationsList()) {
                if (!annotation.hasId() || annotation.getId() <= 0) {
                    annotation = annotation.toBuilder().setId(ids.incrementAndGet()).build();
                }
                removeAnnotation(media, annotation.getId());
                annotationsOf(media).add(annotation);
                saved.addAnnotations(annotation);
            }
            order(media, save.getOrderList());
            return saved.build().toByteArray();
        } else if (service.equals("annotations/delete")) {
            if (!removeAnnotation(media, Integer.parseInt(query.get("annotationId")))) {
                throw new IllegalArgumentException("no annotation " + query.get("annotationId"));
            }
            return new byte[0];
        } else if (service.equals("annotations/order")) {
            order(media, AnnotationOrderMsg.parseFrom(body).getOrderList());
            return new byte[0];
        } else if (service.equals("report/new")) {
            NewReportImageMsg image = NewReportImageMsg.parseFrom(body);
            int id = ids.incrementAndGet();
            reportImages.put(id, image);
            reportImageMedia.put(id, media);
            return ReportImageMsg.newBuilder().setId(id).setMetaData(image.getMetaData()).build().toByteArray();
        } else if (service.equals("report/list")) {
            ReportImageListMsg.Builder list = ReportImageListMsg.newBuilder();
            for (Integer id : reportIds(media)) {
                list.addImages(ReportImageMsg.newBuilder().setId(id).setMetaData(reportImages.get(id).getMetaData()));
            }
            return list.build().toByteArray();
        } else if (service.equals("report/listThumbnails")) {
            ReportImageThumbnailDataListMsg.Builder list = ReportImageThumbnailDataListMsg.newBuilder();
            for (Integer id : reportIds(media)) {
                list.addThumbnails(ReportImageThumbnailDataMsg.newBuilder().setId(id)
                        .setData(reportImages.get(id).getImageData()));
            }
            return list.build().toByteArray();
        } else if (service.equals("report/getReportImage")) {
            int id = Integer.parseInt(query.get("reportImageId"));
            return ReportImageDataMsg.newBuilder().setId(id).setData(reportImage(id).getImageData()).build()
                    .toByteArray();
        } else if (service.equals("report/delete")) {
            int id = Integer.parseInt(query.get("reportImageId"));
            reportImage(id);
            reportImages.remove(id);
            reportImageMedia.remove(id);
            return new byte[0];
        } else if (service.equals("viewerstate/save")) {
            ViewerStateMsg state = ViewerStateMsg.parseFrom(body);
            long now = System.currentTimeMillis();
            ViewerStateMsg.Builder saved = state.toBuilder().setModificationDate(now);
            if (!state.hasId()) {
                saved.setId(ids.incrementAndGet()).setCreationDate(now);
            } else if (viewerStates.containsKey(state.getId())) {
                saved.setCreationDate(viewerStates.get(state.getId()).getCreationDate());
            } else {
                throw new IllegalArgumentException("no viewer state " + state.getId());
            }
            viewerStates.put(saved.getId(), saved.build());
            return saved.build().toByteArray();
        } else if (service.equals("viewerstate/get")) {
            ViewerStateMsg state = viewerStates.get(Integer.valueOf(query.get("viewerStateId")));
            if (state == null) {
                throw new IllegalArgumentException("no viewer state " + query.get("viewerStateId"));
            }
            return state.toByteArray();
        } else if (service.equals("audit/recordMediaEvent")) {
            records.add("audit " + query.get("eventType") + " x" + Integer.parseInt(query.get("count")) + " "
                    + query.get("mediaIdentifier"));
            System.out.println(records.get(records.size() - 1));
            return new byte[0];
        } else if (service.equals("mediaset/get")) {
            return mediaSets.get(query).toByteArray();
        } else if (service.equals("mediahighlight/extractImage")) {
            records.add("highlight " + media);
            System.out.println(records.get(records.size() - 1));
            return new byte[0];
        } else if (service.equals("collaboration/register")) {
            String name = query.get("username");
            if (name == null || name.isEmpty()) {
                name = "user" + ids.incrementAndGet();
            }
            collaborators.put(name, media);
            if (query.get("mediaId") != null) {
                collaboration.register(query.get("mediaId"), name);
            }
            return name.getBytes("UTF-8");
        } else if (service.equals("collaboration/unregister")) {
            for (Map.Entry<String, String> collaborator : collaborators.entrySet()) {
                if (collaborator.getValue().equals(media)
                        && (query.get("username") == null || collaborator.getKey().equals(query.get("username")))) {
                    collaborators.remove(collaborator.getKey());
                    if (query.get("mediaId") != null) {
                        collaboration.unregister(query.get("mediaId"), collaborator.getKey());
                    }
                    break;
                }
            }
            return new byte[0];
        }
        return null;
    }

    private Map<String, AttributeMsg> attributesOf(String media) {
        Map<String, AttributeMsg> values = attributes.get(media);
        if (values == null) {
            values = new LinkedHashMap<String, AttributeMsg>();
            for (String name : new TreeSet<String>(attributeDefaults.stringPropertyNames())) {
                values.put(name, AttributeMsg.newBuilder().setName(name)
                        .setValue(attributeDefaults.getProperty(name)).setFlag(true).build());
            }
            attributes.put(media, values);
        }
        return values;
    }

    /** Checks the new value against the attribute's default value: it must exist, be set, fit, and be a number where the default is one. */
    private static OpResponseMsg updateAttribute(Map<String, AttributeMsg> values, AttributeMsg update) {
        AttributeMsg old = values.get(update.getName());
        OpResponseMsg.ValidationError.Type error = null;
        if (old == null) {
            error = OpResponseMsg.ValidationError.Type.NO_SUCH_ATTRIBUTE;
        } else if (update.getValue().trim().isEmpty()) {
            error = OpResponseMsg.ValidationError.Type.MISSING_VALUE;
        } else if (update.getValue().length() > 255) {
            error = OpResponseMsg.ValidationError.Type.STRING_TOO_LONG;
        } else if (old.getValue().matches("-?\\d+(\\.\\d+)?") && !update.getValue().trim().matches("-?\\d+(\\.\\d+)?")) {
            error = OpResponseMsg.ValidationError.Type.NUMBER_FORMAT;
        }
        if (error != null) {
            return OpResponseMsg.newBuilder().setSuccess(false).addErrors(OpResponseMsg.ValidationError.newBuilder()
                    .setAttributeName(update.getName()).setType(error)).build();
        }
        values.put(update.getName(), old.toBuilder().setValue(update.getValue()).build());
        return OpResponseMsg.newBuilder().setSuccess(true).build();
    }

    private List<AnnotationMsg> annotationsOf(String media) {
        List<AnnotationMsg> list = annotations.get(media);
        if (list == null) {
            list = new ArrayList<AnnotationMsg>();
            annotations.put(media, list);
        }
        return list;
    }

    private boolean removeAnnotation(String media, int id) {
        for (AnnotationMsg annotation : annotationsOf(media)) {
            if (annotation.getId() == id) {
                return annotationsOf(media).remove(annotation);
            }
        }
        return false;
    }

    /** Puts the annotations of the media in the order of the given ids; those not named keep their place at the end. */
    private void order(String media, List<Integer> order) {
        List<AnnotationMsg> list = annotationsOf(media);
        List<AnnotationMsg> ordered = new ArrayList<AnnotationMsg>();
        for (Integer id : order) {
            for (AnnotationMsg annotation : list) {
                if (annotation.getId() == id) {
                    ordered.add(annotation);
                }
            }
        }
        list.removeAll(ordered);
        ordered.addAll(list);
        list.clear();
        list.addAll(ordered);
    }

    private List<Integer> reportIds(String media) {
        List<Integer> found = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> entry : reportImageMedia.entrySet()) {
            if (entry.getValue().equals(media)) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    private NewReportImageMsg reportImage(int id) {
        NewReportImageMsg image = reportImages.get(id);
        if (image == null) {
            throw new IllegalArgumentException("no report image " + id);
        }
        return image;
    }
}
