/*
 * Stand-in for the image API of the mScope media server ({mediaApiUrl}/jdgshttp), not the real server. A media is a
 * slide file of the stand-in's folder, named by the query's mediaId. Answers the requests of the viewer's server mode:
 *   &src=metadata                      the media's metadata, the JSON document of RemoteMetadataReader
 *   &tiles=i:l:z:x:y,x:y,...           the tiles as one stream of parts with the boundary --abracadabra
 *   &image=&layer=&zlevel=&x=&y=       one tile, its pixel position in the headers absX and absY
 *   &size=<n|applet|applet128>         a thumbnail (PNG)
 *   &src=subimage-LABEL|MACRO[&size=]  the label or macro image (PNG)
 *   &roi.x=&roi.y=&roi.width=&roi.height=&layer=&zlevel=&generateTiff=true   a region of a layer as TIFF
 * A POST carries the query in its body (the client does so for URLs of 2000 characters or more).
 */
package standin;

import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.common.media.JsonBeanMapper;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.media.ThumbnailSpec;
import com.quatetix.mscope.common.util.ThumbnailSizes;
import com.quatetix.mscope.imaging.slides.SlideCapability;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.common.media.ImageSize;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

class ImageApiStandIn implements HttpHandler {

    private static final String BOUNDARY = "--abracadabra";
    private static final byte[] CRLF = {'\r', '\n'};

    private final File folder;
    private final Map<String, StandInSlide> slides = new HashMap<String, StandInSlide>();

    ImageApiStandIn(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = MediaServerStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(MediaServerStandIn.parseQuery(
                        new String(IoUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            answer(exchange, query, slide(query.get("mediaId")));
        } catch (IllegalArgumentException e) {
            MediaServerStandIn.reply(exchange, 400, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            MediaServerStandIn.reply(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Closes the slides opened so far. */
    synchronized void close() {
        for (StandInSlide slide : slides.values()) {
            try {
                slide.close();
            } catch (IOException e) {
                // the server stops anyway
            }
        }
        slides.clear();
    }

    private synchronized StandInSlide slide(String name) throws IOException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new IllegalArgumentException("bad or missing mediaId");
        }
        StandInSlide slide = slides.get(name);
        if (slide == null) {
            File file = new File(folder, name);
            if (!file.isFile()) {
                throw new IllegalArgumentException("no media " + name);
            }
            slide = StandInSlide.open(file);
            slides.put(name, slide);
        }
        return slide;
    }

    private void answer(HttpExchange exchange, Map<String, String> query, StandInSlide slide) throws IOException {
        String src = query.get("src");
        if ("metadata".equals(src)) {
            send(exchange, "application/json; charset=UTF-8", metadata(exchange, query, slide).getBytes(StandardCharsets.UTF_8));
        } else if (query.containsKey("tiles")) {
            tiles(exchange, slide, query.get("tiles"));
        } else if ("true".equals(query.get("generateTiff"))) {
            send(exchange, "image/tiff", encode(export(slide, query), "tiff"));
        } else if (src != null && src.startsWith("subimage-")) {
            BufferedImage image;
            synchronized (slide) {
                image = slide.subImage(SubImageType.valueOf(src.substring("subimage-".length())));
            }
            if (image == null) {
                MediaServerStandIn.reply(exchange, 404, "no " + src + " in " + slide.getFile().getName());
                return;
            }
            String size = query.get("size");
            ImageSize target = size != null ? box(size, image.getWidth(), image.getHeight())
                    : fitTo(ThumbnailSizes.getSubImageSize().getWidth(), image.getWidth(), image.getHeight());
            send(exchange, "image/png", encode(StandInSlide.scaleTo(image, target.getWidth(), target.getHeight()), "png"));
        } else if (query.containsKey("x") && query.containsKey("y")) {
            StandInSlide.TileData tile;
            synchronized (slide) {
                tile = slide.tile(number(query, "image"), number(query, "layer"), number(query, "zlevel"),
                        number(query, "x"), number(query, "y"));
            }
            if (tile == null) {
                MediaServerStandIn.reply(exchange, 404, "no such tile");
                return;
            }
            exchange.getResponseHeaders().set("absX", Integer.toString(tile.absX));
            exchange.getResponseHeaders().set("absY", Integer.toString(tile.absY));
            send(exchange, tile.contentType, tile.data);
        } else if (query.containsKey("size")) {
            BufferedImage thumbnail;
            synchronized (slide) {
                thumbnail = slide.thumbnail(box(query.get("size"), slide.getPhysicalSlide().getSlideWidth(),
                        slide.getPhysicalSlide().getSlideHeight()));
            }
            send(exchange, "image/png", encode(thumbnail, "png"));
        } else {
            throw new IllegalArgumentException("unknown request " + query.keySet());
        }
    }

    private String metadata(HttpExchange exchange, Map<String, String> query, StandInSlide slide) throws IOException {
        Map<String, String> dataQuery = new LinkedHashMap<String, String>(query);
        dataQuery.remove("src");
        StringBuilder dataUrl = new StringBuilder("http://").append(exchange.getRequestHeaders().getFirst("Host"))
                .append(exchange.getRequestURI().getPath());
        char separator = '?';
        for (Map.Entry<String, String> parameter : dataQuery.entrySet()) {
            dataUrl.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            separator = '&';
        }
        Map<String, String> protocol = new LinkedHashMap<String, String>();
        protocol.put("transport", "jdgs");
        protocol.put("dataurl", dataUrl.toString());
        Map<String, String> media = new LinkedHashMap<String, String>();
        media.put("mediaType", "SLIDE");
        media.put("slideCapabilities", SlideCapability.NATIVE_EXPORT_CAPABILITY.name() + ","
                + SlideCapability.IMAGE_EXTRACTION_CAPABILITY.name());
        StringBuilder subImages = new StringBuilder();
        Map<String, Object> document = new LinkedHashMap<String, Object>();
        synchronized (slide) {
            for (SubImageType type : new SubImageType[] {SubImageType.LABEL, SubImageType.MACRO}) {
                if (slide.subImage(type) != null) {
                    subImages.append(subImages.length() > 0 ? ";" : "").append(type.name());
                }
            }
            document.put("protocol", protocol);
            document.put("media", media);
            document.put("attributes", slide.getAttributes());
            document.put("description", slide.getDescription());
            document.put("manufacturer", slide.getManufacturer());
            document.put("format", slide.getFormat());
            document.put("physicalSlide", slide.getPhysicalSlide());
        }
        if (subImages.length() > 0) {
            media.put("subImages", subImages.toString());
        }
        return JsonBeanMapper.toJson(document);
    }

    /** Streams the listed tiles, each as a part of tags and a part of image data; tiles the slide lacks are left out. */
    private void tiles(HttpExchange exchange, StandInSlide slide, String list) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/mixed; boundary=abracadabra");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        int image = -1, layer = -1, zLevel = -1, x = -1, y = -1;
        for (String entry : list.split(",")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] fields = entry.split(":", -1);
            if (fields.length == 5) {
                image = Integer.parseInt(fields[0]);
                layer = Integer.parseInt(fields[1]);
                zLevel = Integer.parseInt(fields[2]);
                x = Integer.parseInt(fields[3]);
                y = Integer.parseInt(fields[4]);
            } else if (fields.length == 2 && image >= 0) {
                x = fields[0].isEmpty() ? x : Integer.parseInt(fields[0]);
                y = fields[1].isEmpty() ? y : Integer.parseInt(fields[1]);
            } else {
                break;
            }
            StandInSlide.TileData tile;
            synchronized (slide) {
                tile = slide.tile(image, layer, zLevel, x, y);
            }
            if (tile != null) {
                line(out, BOUNDARY);
                line(out, "Content-Type: text/plain");
                line(out, "");
                line(out, "x=" + x);
                line(out, "y=" + y);
                line(out, "image=" + image);
                line(out, "layer=" + layer);
                line(out, "zlevel=" + zLevel);
                line(out, "absX=" + tile.absX);
                line(out, "absY=" + tile.absY);
                line(out, BOUNDARY);
                line(out, "Content-Type: " + tile.contentType);
                line(out, "Content-Length: " + tile.data.length);
                line(out, "");
                out.write(tile.data);
                out.write(CRLF);
                out.flush();
            }
        }
        line(out, BOUNDARY + "--");
        out.close();
    }

    private static void line(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.write(CRLF);
    }

    /** The region of the ROI (relative to the image) at the layer asked for. */
    private static BufferedImage export(StandInSlide slide, Map<String, String> query) throws IOException {
        synchronized (slide) {
            PhysicalLayerDto layer = slide.layer(0, number(query, "layer"));
            double x = Double.parseDouble(query.get("roi.x"));
            double y = Double.parseDouble(query.get("roi.y"));
            double width = Double.parseDouble(query.get("roi.width"));
            double height = Double.parseDouble(query.get("roi.height"));
            int left = (int) Math.floor(x * layer.getLayerWidth());
            int top = (int) Math.floor(y * layer.getLayerHeight());
            Rectangle area = new Rectangle(left, top,
                    (int) Math.ceil((x + width) * layer.getLayerWidth()) - left,
                    (int) Math.ceil((y + height) * layer.getLayerHeight()) - top);
            return slide.region(0, layer.getIndex(), number(query, "zlevel"), area);
        }
    }

    /** The box of a size parameter: a number of pixels or a named thumbnail format, fitted to the image. */
    private static ImageSize box(String size, int width, int height) {
        if (size.matches("\\d+")) {
            return fitTo(Integer.parseInt(size), width, height);
        }
        return ThumbnailSizes.fitSize(new ThumbnailSpec(size), width, height);
    }

    private static ImageSize fitTo(int n, int width, int height) {
        double scale = Math.min(1.0, Math.min(n / (double) width, n / (double) height));
        return new ImageSize(Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale)));
    }

    private static int number(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return Integer.parseInt(value.trim());
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("no " + format + " writer");
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
