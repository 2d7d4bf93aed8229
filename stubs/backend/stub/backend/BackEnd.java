/*
 * Stand-in for the app's back end (the server at WebService.API_URL), which can't be had here. It
 * answers the routes of IWebService and IPDFWebService from users, main slides, company profiles and
 * static profiles that it loads from data/seed.json and keeps in memory (changes last while it runs),
 * and serves the slides' PDFs and logos from data/. Built on the JDK's HTTP server and Gson.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackEnd {

    static class User {
        Integer userId;
        String username;
        String password;
        String fullName;
        String role;
        String token;
    }

    static class Slide {
        Integer mainSlideId;
        String title;
        String pdf;
        String logo;
        @SerializedName("public")
        boolean isPublic;
        boolean highlighted;
        // Who may see a slide that is not public.
        List<String> users = new ArrayList<>();
    }

    static class Profile {
        Integer cpId;
        String title;
        Integer mainSlide;
        Integer user;
        Integer order;
        // 1-based pages of the slide's PDF, in the profile's order.
        List<Integer> pages = new ArrayList<>();
    }

    static class StaticSet {
        Integer staticId;
        String title;
        Integer order;
        Integer mainSlide;
        List<Profile> companyProfiles = new ArrayList<>();
    }

    static class Data {
        List<User> users;
        List<Slide> mainSlides;
        List<Profile> companyProfiles;
        List<StaticSet> staticProfiles;
    }

    /** An answer with a 4xx status and {"errorMessage": ...}. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static BackEnd shared;

    private final File folder;
    private final HttpServer server;
    private Data data;
    private int nextCpId;
    // The Authorization header of the last request on each route ("GET /mainslide/").
    private final Map<String, String> authorizations = new HashMap<>();

    private BackEnd(File folder, int port) throws IOException {
        this.folder = folder;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves on 127.0.0.1:port the data in folder (seed.json, PDFs and logos). */
    public static BackEnd start(File folder, int port) throws IOException {
        return new BackEnd(folder, port);
    }

    /**
     * The one back end of this run, at the port of the address the app is given (system property
     * belrania.api) and with the data in the folder backend.data.
     */
    public static synchronized BackEnd shared() throws IOException {
        if (shared == null) {
            shared = start(new File(System.getProperty("backend.data")), URI.create(System.getProperty("belrania.api")).getPort());
        }
        return shared;
    }

    /** Stops the shared back end, as when it can't be reached; the next shared() starts it again. */
    public static synchronized void stopShared() {
        if (shared != null) {
            shared.stop();
            shared = null;
        }
    }

    /** Stops serving. */
    public void stop() {
        server.stop(0);
    }

    /** Forgets every change and loads the seed data again. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(folder, "seed.json").toPath())) {
            data = new Gson().fromJson(reader, Data.class);
        }
        // A static profile's company profiles show its slide.
        data.staticProfiles.forEach(set -> set.companyProfiles.forEach(profile -> profile.mainSlide = set.mainSlide));
        nextCpId = data.companyProfiles.stream().mapToInt(p -> p.cpId).max().orElse(0) + 1;
        authorizations.clear();
    }

    /** The Authorization header that the last request on the route ("GET /mainslide/") carried. */
    public synchronized String authorization(String route) {
        return authorizations.get(route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        byte[] reply;
        String type = "application/json";
        synchronized (this) {
            authorizations.put(method + " " + path, exchange.getRequestHeaders().getFirst("Authorization"));
            try {
                File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                if (method.equals("GET") && path.startsWith("/files/") && file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                    type = file.getName().endsWith(".pdf") ? "application/pdf" : "image/png";
                } else {
                    JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    reply = route(method, path, query, json, base).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Refusal refusal) {
                status = refusal.status;
                JsonObject error = new JsonObject();
                error.addProperty("errorMessage", refusal.getMessage());
                reply = error.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, JsonObject body, String base) {
        switch (method + " " + path) {
            case "POST /login/": {
                User user = user(text(body, "username"));
                if (user == null || !user.password.equals(text(body, "password"))) {
                    throw new Refusal(401, "Wrong e-mail address or password");
                }
                user.token = UUID.randomUUID().toString();
                JsonObject json = new JsonObject();
                json.addProperty("user_id", user.userId);
                json.addProperty("username", user.username);
                json.addProperty("full_name", user.fullName);
                json.addProperty("role", user.role);
                json.addProperty("token", user.token);
                return json;
            }
            case "POST /logout/":
                knownUser(text(body, "username")).token = null;
                return new JsonObject();
            case "POST /forgotPassword/": {
                User user = user(text(body, "username"));
                if (user == null) {
                    throw new Refusal(404, "There is no account for that e-mail address");
                }
                user.password = UUID.randomUUID().toString().substring(0, 8);
                System.out.println("[back end] mail to " + user.username + ": your new password is " + user.password);
                return new JsonObject();
            }
            case "POST /checkupdate/": {
                Date lastUpdate = new Gson().fromJson(body.get("lastPdfUpdate"), Date.class);
                Slide slide = slide(body.get("objectId").getAsInt());
                JsonObject json = new JsonObject();
                json.addProperty("boolValue", lastUpdate == null || new File(folder, slide.pdf).lastModified() > lastUpdate.getTime());
                return json;
            }
            case "GET /mainslide/": {
                JsonArray slides = new JsonArray();
                for (Slide slide : visibleSlides(query.get("username"))) {
                    slides.add(slideJson(slide, base));
                }
                return slides;
            }
            case "GET /companyprofile/": {
                User user = knownUser(query.get("userName"));
                JsonArray profiles = new JsonArray();
                for (Profile profile : data.companyProfiles) {
                    if (profile.user.equals(user.userId)) {
                        profiles.add(profileJson(profile, null, base));
                    }
                }
                return profiles;
            }
            case "POST /createcp/": {
                Profile profile = new Profile();
                profile.cpId = nextCpId++;
                profile.user = knownUser(text(body, "user")).userId;
                profile.mainSlide = data.mainSlides.stream().filter(s -> s.title.equals(text(body, "mainSlide")))
                        .findFirst().orElseThrow(() -> new Refusal(400, "Unknown main slide")).mainSlideId;
                fill(profile, body);
                data.companyProfiles.add(profile);
                return profileJson(profile, null, base);
            }
            case "PUT /updatecp/": {
                Profile profile = profile(body.get("cpId").getAsInt());
                if (!profile.user.equals(knownUser(text(body, "user")).userId)) {
                    throw new Refusal(403, "This company profile belongs to another user");
                }
                fill(profile, body);
                return profileJson(profile, null, base);
            }
            case "GET /staticprofile/": {
                JsonArray sets = new JsonArray();
                List<Slide> visible = visibleSlides(query.get("username"));
                for (StaticSet set : data.staticProfiles) {
                    Slide slide = slide(set.mainSlide);
                    if (!visible.contains(slide)) {
                        continue;
                    }
                    JsonObject json = new JsonObject();
                    json.addProperty("static_id", set.staticId);
                    json.addProperty("title", set.title);
                    json.addProperty("order", set.order);
                    json.add("main_slide", slideJson(slide, base));
                    JsonArray profiles = new JsonArray();
                    for (Profile profile : set.companyProfiles) {
                        profiles.add(profileJson(profile, set.staticId, base));
                    }
                    json.add("company_profiles", profiles);
                    sets.add(json);
                }
                JsonObject json = new JsonObject();
                json.add("staticProfiles", sets);
                return json;
            }
            case "POST /reach/":
                return new JsonObject();
            default:
                if (method.equals("DELETE") && path.startsWith("/deletecp/")) {
                    data.companyProfiles.remove(profile(Integer.parseInt(path.substring("/deletecp/".length()))));
                    return new JsonObject();
                }
                throw new Refusal(404, "Not found: " + method + " " + path);
        }
    }

    /** Takes a profile's title and its pages, ordered by their keys, from a request. */
    private void fill(Profile profile, JsonObject body) {
        String title = text(body, "title");
        if (title == null || title.isEmpty()) {
            throw new Refusal(400, "A company profile needs a title");
        }
        List<JsonObject> pages = new ArrayList<>();
        body.getAsJsonArray("pages").forEach(page -> pages.add(page.getAsJsonObject()));
        if (pages.isEmpty()) {
            throw new Refusal(400, "A company profile needs at least one page");
        }
        pages.sort((a, b) -> a.get("key").getAsInt() - b.get("key").getAsInt());
        profile.title = title;
        profile.pages = new ArrayList<>();
        pages.forEach(page -> profile.pages.add(page.get("value").getAsInt()));
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private User user(String userName) {
        return data.users.stream().filter(u -> u.username.equalsIgnoreCase(String.valueOf(userName))).findFirst().orElse(null);
    }

    private User knownUser(String userName) {
        User user = user(userName);
        if (user == null) {
            throw new Refusal(404, "Unknown user " + userName);
        }
        return user;
    }

    private Slide slide(int id) {
        return data.mainSlides.stream().filter(s -> s.mainSlideId == id).findFirst()
                .orElseThrow(() -> new Refusal(404, "Unknown main slide " + id));
    }

    private Profile profile(int id) {
        return data.companyProfiles.stream().filter(p -> p.cpId == id).findFirst()
                .orElseThrow(() -> new Refusal(404, "Unknown company profile " + id));
    }

    /** The public slides, and those that the user is named on. */
    private List<Slide> visibleSlides(String userName) {
        List<Slide> slides = new ArrayList<>();
        for (Slide slide : data.mainSlides) {
            if (slide.isPublic || slide.users.contains(userName)) {
                slides.add(slide);
            }
        }
        return slides;
    }

    private JsonObject slideJson(Slide slide, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("main_slide_id", slide.mainSlideId);
        json.addProperty("title", slide.title);
        json.addProperty("slide", base + "/files/" + slide.pdf);
        json.addProperty("highlighted", slide.highlighted);
        json.addProperty("public", slide.isPublic);
        JsonObject logo = new JsonObject();
        logo.addProperty("photoId", slide.mainSlideId);
        logo.addProperty("photoURL", base + "/files/" + slide.logo);
        json.add("logo", logo);
        return json;
    }

    /** A company profile as the app reads it: its slide whole, its user's id and numbered pages. */
    private JsonObject profileJson(Profile profile, Integer staticId, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("cp_id", profile.cpId);
        json.addProperty("title", profile.title);
        json.addProperty("order", profile.order);
        json.addProperty("user", profile.user);
        json.addProperty("static", staticId);
        json.add("main_slide", slideJson(slide(profile.mainSlide), base));
        JsonArray pages = new JsonArray();
        for (int key = 0; key < profile.pages.size(); key++) {
            JsonObject page = new JsonObject();
            page.addProperty("page_id", profile.cpId * 1000 + key);
            page.addProperty("key", key);
            page.addProperty("value", profile.pages.get(key));
            pages.add(page);
        }
        json.add("pages", pages);
        return json;
    }
}
