package stubservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stands in for the chain's web services, which can't be reached here: service locations,
 * navigation graph, store locator and listing, store info, voucher view, pricing, customer service,
 * tracking, home screen media, and the static and ordering web pages. It serves them on 127.0.0.1
 * from the data in stubservice/offers-stub-data.json, where {base}, {cc} and {country} stand for the
 * stand-in's base URL, the lower-case country code and the country's name.
 */
public class OffersStubService {

    public static final String HOST_PROPERTY = "offers.serviceHost";
    private static final String CALLS_PROPERTY = "offers.stubService.calls";

    /**
     * One line per UpdateUserDeviceInfo and TrackEvent call received ("UpdateUserDeviceInfo {json}",
     * "TrackEvent {json}"). The lines live in a system property, so the list reads the same from
     * every Robolectric sandbox, whichever sandbox started the server.
     */
    public static final List<String> CALLS = new AbstractList<String>() {
        @Override
        public String get(int index) {
            return lines().get(index);
        }

        @Override
        public int size() {
            return lines().size();
        }

        @Override
        public void clear() {
            System.clearProperty(CALLS_PROPERTY);
        }

        private List<String> lines() {
            String all = System.getProperty(CALLS_PROPERTY, "");
            return all.isEmpty() ? Arrays.<String>asList() : Arrays.asList(all.split("\n"));
        }
    };

    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    private static final String[] SERVICES = {"StoreLocator", "StoreLocator.svc", "StoreListingAll", "stores/all",
            "HomescreenMedia", "media/homescreen", "NavigationGraph", "NavigationGraph.svc", "StoreInfo", "StoreInfo.svc",
            "VoucherView", "VoucherView.svc/", "CustomerService", "CustomerService.svc", "Pricing", "Pricing.svc",
            "Tracking", "Tracking.svc"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String base;
    private final JsonObject data;
    private final byte[] image;

    /**
     * Starts the stand-in on a free port of 127.0.0.1 unless this JVM already runs one (the system
     * property offers.serviceHost is set), sets that property to its base URL ending in "/" and
     * returns the base URL.
     */
    public static String start() {
        synchronized (System.getProperties()) {
            String running = System.getProperty(HOST_PROPERTY);
            if (running != null) {
                return running;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                final OffersStubService service = new OffersStubService(base);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        service.handle(exchange);
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "offers-stub-service");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                System.setProperty(HOST_PROPERTY, base);
                return base;
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in service could not start", e);
            }
        }
    }

    private OffersStubService(String base) throws IOException {
        this.base = base;
        try (InputStream in = OffersStubService.class.getResourceAsStream("offers-stub-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        BufferedImage picture = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                picture.setRGB(x, y, y < 16 ? 0xC8102E : 0x0B5FA5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject request = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String cc = request.has("RequestKey") ? text(request.getAsJsonObject("RequestKey"), "Country") : "AU";
            if (path.endsWith("/json/GetServiceLocations")) {
                answer(exchange, serviceLocations(cc), cc);
            } else if (path.endsWith("/json/GetNavigationGraph")) {
                answer(exchange, navigationGraph(cc), cc);
            } else if (path.endsWith("/stores/all")) {
                answer(exchange, storeListing(segments[2]), segments[2]);
            } else if (path.endsWith("/media/homescreen")) {
                String country = query(exchange, "countryCode");
                answer(exchange, homescreenMedia(country), country);
            } else if (path.endsWith("/json/PickupSearch")) {
                answer(exchange, pickupSearch(cc, text(request, "SearchString")), cc);
            } else if (path.endsWith("/json/DeliverySearch")) {
                answer(exchange, deliverySearch(cc, text(request, "SearchString")), cc);
            } else if (path.endsWith("/json/GetStoreByDeliveryAddress")) {
                JsonObject address = request.getAsJsonObject("DeliveryAddress");
                answer(exchange, storeDeliveringTo(cc, address == null ? null : text(address, "PostalCode")), cc);
            } else if (path.endsWith("/json/GetStoreById")) {
                answer(exchange, storeAnswer(store(cc, request.get("StoreNumber").getAsInt()), "No store has this number."), cc);
            } else if (path.endsWith("/vouchersdetails")) {
                answer(exchange, storeVouchers(cc, request.get("StoreNumber").getAsInt()), cc);
            } else if (path.endsWith("/json/GetVoucher")) {
                answer(exchange, getVoucher(cc, request.get("StoreNumber").getAsInt(),
                        text(request, "ServiceMethod"), text(request, "VoucherCode")), cc);
            } else if (path.endsWith("/json/UpdateUserDeviceInfo")) {
                record("UpdateUserDeviceInfo " + gson.toJson(parsed));
                answer(exchange, new JsonObject(), cc);
            } else if (path.contains("/Tracking.svc")) {
                record("TrackEvent " + gson.toJson(parsed));
                answer(exchange, new JsonObject(), cc);
            } else if (path.startsWith("/media/")) {
                boolean video = path.endsWith(".mp4");
                // A video goes out chunked, with no length, as streaming servers send it.
                send(exchange, 200, video ? "video/mp4" : "image/png", video ? video() : image, video ? 0 : image.length);
            } else if (path.startsWith("/pages/") && segments.length == 4) {
                JsonObject page = data.getAsJsonObject("Pages").getAsJsonObject(segments[3].replace(".html", ""));
                sendPage(exchange, segments[2], page == null ? null : text(page, "Title"), page == null ? null : "<p>" + text(page, "Text") + "</p>");
            } else if (path.startsWith("/estore/") && segments.length == 4) {
                sendPage(exchange, segments[2], "Online ordering (" + segments[3] + ")", orderList(exchange.getRequestURI().getRawQuery()));
            } else {
                send(exchange, 404, "text/plain", ("No stand-in for " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject error = messages("Error", "StubError", String.valueOf(e));
            send(exchange, 500, "application/json", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject serviceLocations(String cc) {
        JsonObject result = new JsonObject();
        JsonArray locations = new JsonArray();
        if (country(cc) != null) {
            for (int i = 0; i < SERVICES.length; i += 2) {
                JsonObject location = new JsonObject();
                location.addProperty("ServiceCode", SERVICES[i]);
                location.addProperty("URL", base + "rest/" + cc.toLowerCase(Locale.ROOT) + "/" + SERVICES[i + 1]);
                locations.add(location);
            }
        }
        result.add("ServiceLocations", locations);
        result.add("Messages", new JsonArray());
        if (country(cc) == null) {
            result.getAsJsonArray("Messages").add("Unknown country " + cc);
        }
        return result;
    }

    /**
     * Every view of the data with the country's caption overrides, its captions as MediaItems and
     * its Fields (empty when it has none).
     */
    private JsonObject navigationGraph(String cc) {
        JsonObject overrides = requireCountry(cc).getAsJsonObject("Views");
        JsonArray views = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("Views").entrySet()) {
            JsonObject captions = entry.getValue().getAsJsonObject().deepCopy();
            if (overrides != null && overrides.has(entry.getKey())) {
                for (Map.Entry<String, JsonElement> caption : overrides.getAsJsonObject(entry.getKey()).entrySet()) {
                    captions.add(caption.getKey(), caption.getValue());
                }
            }
            JsonObject view = new JsonObject();
            view.addProperty("ViewCode", entry.getKey());
            JsonArray mediaItems = new JsonArray();
            for (Map.Entry<String, JsonElement> caption : captions.entrySet()) {
                if (caption.getValue().isJsonPrimitive()) {
                    JsonObject mediaItem = new JsonObject();
                    mediaItem.addProperty("Tag", caption.getKey());
                    mediaItem.add("Text", caption.getValue());
                    mediaItems.add(mediaItem);
                }
            }
            view.add("MediaItems", mediaItems);
            view.add("Fields", captions.has("Fields") ? captions.get("Fields") : new JsonArray());
            views.add(view);
        }
        JsonObject result = new JsonObject();
        result.add("Views", views);
        return result;
    }

    /**
     * The country's stores as MapActivity parses them: numbers as strings.
     */
    private JsonArray storeListing(String cc) {
        JsonArray listing = new JsonArray();
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Stores")) {
            JsonObject store = element.getAsJsonObject();
            JsonObject coordinates = new JsonObject();
            coordinates.addProperty("Latitude", store.get("Latitude").getAsString());
            coordinates.addProperty("Longitude", store.get("Longitude").getAsString());
            JsonObject entry = new JsonObject();
            entry.addProperty("StoreNo", store.get("StoreNo").getAsString());
            entry.add("Name", store.get("Name"));
            entry.add("GeoCoordinates", coordinates);
            listing.add(entry);
        }
        return listing;
    }

    /**
     * One item per screen density, pointing back at this stand-in's picture (or video).
     */
    private JsonObject homescreenMedia(String cc) {
        JsonObject media = requireCountry(cc).getAsJsonObject("Media");
        String type = text(media, "MediaType");
        JsonArray items = new JsonArray();
        for (String density : DENSITIES) {
            JsonObject item = new JsonObject();
            item.addProperty("Url", base + "media/" + cc.toLowerCase(Locale.ROOT) + "/home-" + density
                    + ("video".equals(type) ? ".mp4" : ".png"));
            item.addProperty("MediaType", type);
            item.add("LastUpdated", media.get("LastUpdated"));
            item.addProperty("Resolution", density);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("Items", items);
        return result;
    }

    /**
     * The stores whose name, suburb or postcode contains the search text, ignoring case.
     */
    private JsonObject pickupSearch(String cc, String searchString) {
        String wanted = searchString == null ? "" : searchString.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Stores")) {
            JsonObject store = element.getAsJsonObject();
            JsonObject address = store.getAsJsonObject("Address");
            String haystack = (text(store, "Name") + "\n" + text(address, "Suburb") + "\n" + text(address, "PostalCode"))
                    .toLowerCase(Locale.ROOT);
            if (haystack.contains(wanted)) {
                JsonObject result = new JsonObject();
                result.add("StoreNo", store.get("StoreNo"));
                result.add("StoreName", store.get("Name"));
                result.add("Latitude", store.get("Latitude"));
                result.add("Longitude", store.get("Longitude"));
                result.add("Address", address);
                found.add(result);
            }
        }
        JsonObject result = new JsonObject();
        result.add("SearchResults", found);
        return result;
    }

    /**
     * The known addresses whose street number and every word of the street name are among the
     * searched words, with every word of the suburb or else the postcode (case ignored; the unit
     * typed is left to the app).
     */
    private JsonObject deliverySearch(String cc, String searchString) {
        List<String> words = words(searchString);
        JsonArray found = new JsonArray();
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (words.containsAll(words(text(address, "StreetNo") + " " + text(address, "StreetName")))
                    && (words.containsAll(words(text(address, "Suburb"))) || words.contains(text(address, "PostalCode")))) {
                JsonObject result = new JsonObject();
                result.add("Address", address);
                found.add(result);
            }
        }
        JsonObject result = new JsonObject();
        result.add("SearchResults", found);
        return result;
    }

    private JsonObject storeDeliveringTo(String cc, String postcode) {
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Stores")) {
            for (JsonElement delivered : element.getAsJsonObject().getAsJsonArray("DeliversTo")) {
                if (delivered.getAsString().equals(postcode)) {
                    return storeAnswer(element.getAsJsonObject(), null);
                }
            }
        }
        return storeAnswer(null, "No store delivers to postcode " + postcode + ".");
    }

    /**
     * {"Store": {...}} in the shape GetStoreByDeliveryAddress.Response reads, or only a message.
     */
    private JsonObject storeAnswer(JsonObject store, String whyNone) {
        if (store == null) {
            return messages("Warning", "StoreNotFound", whyNone);
        }
        JsonObject coordinates = new JsonObject();
        coordinates.add("Latitude", store.get("Latitude"));
        coordinates.add("Longitude", store.get("Longitude"));
        JsonObject answer = new JsonObject();
        answer.add("StoreName", store.get("Name"));
        answer.add("StoreNumber", store.get("StoreNo"));
        answer.add("Address", store.get("Address"));
        answer.add("GeoCoordinates", coordinates);
        JsonObject result = new JsonObject();
        result.add("Store", answer);
        result.add("Messages", new JsonArray());
        return result;
    }

    /**
     * The store's vouchers and one summary per service method they have, whose page lists them
     * with a claim button each.
     */
    private JsonObject storeVouchers(String cc, int storeNumber) {
        JsonArray vouchers = new JsonArray();
        JsonArray summaries = new JsonArray();
        JsonObject store = store(cc, storeNumber);
        if (store != null) {
            for (JsonElement code : store.getAsJsonArray("Vouchers")) {
                vouchers.add(voucher(cc, code.getAsString()));
            }
        }
        for (JsonElement element : vouchers) {
            String method = text(element.getAsJsonObject(), "ServiceMethod");
            boolean listed = false;
            for (JsonElement summary : summaries) {
                listed |= method.equals(text(summary.getAsJsonObject(), "ServiceMethod"));
            }
            if (!listed) {
                StringBuilder html = new StringBuilder("<html><body><h1>" + method + " offers</h1><ul>");
                for (JsonElement other : vouchers) {
                    JsonObject voucher = other.getAsJsonObject();
                    if (method.equals(text(voucher, "ServiceMethod"))) {
                        html.append("<li><p>").append(text(voucher, "Description")).append("</p>")
                                .append(button("ui.voucher.claim", text(voucher, "VoucherCode"), "Order now")).append("</li>");
                    }
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("ServiceMethod", method);
                summary.addProperty("Content", html.append("</ul></body></html>").toString());
                summaries.add(summary);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Vouchers", vouchers);
        result.add("Summaries", summaries);
        return result;
    }

    private JsonObject getVoucher(String cc, int storeNumber, String serviceMethod, String code) {
        JsonObject store = store(cc, storeNumber);
        JsonObject voucher = voucher(cc, code);
        if (store == null) {
            return messages("Error", "StoreNotFound", "No store has the number " + storeNumber + ".");
        } else if (voucher == null) {
            return messages("Error", "VoucherNotFound", "There is no voucher " + code + ".");
        } else if (!store.getAsJsonArray("Vouchers").contains(voucher.get("VoucherCode"))) {
            return messages("Error", "VoucherNotOffered", text(store, "Name") + " does not offer voucher " + code + ".");
        } else if (!text(voucher, "ServiceMethod").equalsIgnoreCase(serviceMethod)) {
            return messages("Error", "ServiceMethodNotOffered", "Voucher " + code + " is not offered for " + serviceMethod + ".");
        }
        JsonObject result = new JsonObject();
        result.add("Voucher", voucher);
        result.add("Messages", new JsonArray());
        return result;
    }

    /**
     * The voucher as the app reads it, with its front page (claim, flip, allergen link) and its
     * disclaimer page (flip back).
     */
    private JsonObject voucher(String cc, String code) {
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Vouchers")) {
            JsonObject voucher = element.getAsJsonObject().deepCopy();
            if (text(voucher, "VoucherCode").equals(code)) {
                String link = "{&quot;href&quot;:&quot;{base}pages/{cc}/allergens.html&quot;}";
                voucher.addProperty("Content", "<html><body><h2>" + text(voucher, "Description") + "</h2>"
                        + button("ui.voucher.claim", code, "Order now") + button("ui.voucher.flip", "", "Conditions")
                        + button("ui.link.open", link, "Allergen information") + "</body></html>");
                voucher.addProperty("Disclaimer", "<html><body><p>" + text(voucher, "Disclaimer") + "</p>"
                        + button("ui.voucher.flip", "", "Back") + "</body></html>");
                return voucher;
            }
        }
        return null;
    }

    private static String button(String command, String argument, String label) {
        return "<button onclick=\"AndroidJavascriptBridge.send('" + command + "', '" + argument + "')\">" + label + "</button>";
    }

    private JsonObject store(String cc, int storeNumber) {
        for (JsonElement element : requireCountry(cc).getAsJsonArray("Stores")) {
            if (element.getAsJsonObject().get("StoreNo").getAsInt() == storeNumber) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject country(String cc) {
        return cc == null ? null : data.getAsJsonObject("Countries").getAsJsonObject(cc.toUpperCase(Locale.ROOT));
    }

    private JsonObject requireCountry(String cc) {
        JsonObject country = country(cc);
        if (country == null) {
            throw new IllegalArgumentException("Unknown country " + cc);
        }
        return country;
    }

    private static JsonObject messages(String type, String code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Code", code);
        message.addProperty("Type", type);
        message.addProperty("Text", text);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject result = new JsonObject();
        result.add("Messages", messages);
        return result;
    }

    private static String orderList(String rawQuery) {
        StringBuilder list = new StringBuilder("<ul>");
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            list.append("<li>").append(decode(parts[0])).append(" = ").append(parts.length > 1 ? decode(parts[1]) : "").append("</li>");
        }
        return list.append("</ul>").toString();
    }

    private void sendPage(HttpExchange exchange, String cc, String title, String content) throws IOException {
        if (title == null || country(cc) == null) {
            send(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
        } else {
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
            send(exchange, 200, "text/html; charset=utf-8", fill(html, cc).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, JsonElement answer, String cc) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", fill(gson.toJson(answer), cc).getBytes(StandardCharsets.UTF_8));
    }

    private String fill(String text, String cc) {
        JsonObject country = country(cc);
        return text.replace("{base}", base).replace("{cc}", cc.toLowerCase(Locale.ROOT))
                .replace("{country}", country == null ? cc : text(country, "Name"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        send(exchange, status, contentType, body, body.length == 0 ? -1 : body.length);
    }

    /** length is HttpExchange's: 0 sends the body chunked, -1 sends none. */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body, long length) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized void record(String line) {
        System.out.println(line);
        String all = System.getProperty(CALLS_PROPERTY, "");
        System.setProperty(CALLS_PROPERTY, all.isEmpty() ? line : all + "\n" + line);
    }

    /**
     * A few bytes with an MP4 file-type box: enough for the app to download and cache.
     */
    private static byte[] video() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    private static List<String> words(String text) {
        return Arrays.asList(text == null ? new String[0] : text.trim().toLowerCase(Locale.ROOT).split("\\s+"));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String query(HttpExchange exchange, String name) {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length > 1) {
                return decode(parts[1]);
            }
        }
        return null;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
