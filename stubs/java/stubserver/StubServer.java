// Stand-in for the car-sharing backend (fleet server, OAuth2 token endpoint, charging-station search) the app talks to.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small in-memory backend on 127.0.0.1. State is seeded from stubserver/data.json (class path, or
 * stubs/resources/stubserver/data.json when run from the source tree) and changes only in memory.
 * <p>
 * Paths: authenticated API under /api/v1.1/{path} (Bearer token); anonymous endpoints under /{path} or
 * /api/v1.1/{path}; POST /oauth/token; POST /oauth/revoke (or /api/v1.1/oauth/revoke); GET /colonnine/jsonp;
 * GET or POST /portal/** (plain HTML pages for the app's web views, named by their t= page).
 * <p>
 * Failures answer 400 with {"error":CODE,"message":CODE}; CODE is in the dictionary's codeMappings.
 */
public class StubServer {

    /** The client credential the app sends to oauth/token: "Basic " + base64("carsharing-app:stand-in"). */
    public static final String CLIENT_AUTHORIZATION = "Basic Y2Fyc2hhcmluZy1hcHA6c3RhbmQtaW4=";
    public static final int DEFAULT_PORT = 18080;

    private static final String API = "/api/v1.1/";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final int requestedPort;
    private HttpServer server;
    private int tokenLifetimeSeconds = 3600;
    private long nextId = 10001;

    public StubServer() {
        this(DEFAULT_PORT);
    }

    /** @param port the port to listen on; 0 picks a free one (see {@link #getPort()}). */
    public StubServer(int port) {
        this.requestedPort = port;
        this.data = loadData();
        registerRoutes();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Stand-in backend listening on " + s.getBaseUrl()
                + " (users: mario.rossi@example.com/password1, giulia.bianchi@example.com/password2)");
    }

    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() { // not on the lock: a request in flight would hold up the server's stop
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The value for the app's serverURL setting, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Lifetime (expires_in) of access tokens issued from now on. For tests. */
    public synchronized void setTokenLifetimeSeconds(int seconds) {
        this.tokenLifetimeSeconds = seconds;
    }

    /** The live in-memory state (same layout as data.json), for tests to inspect. */
    public JsonObject getData() {
        return data;
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // routes of the account jobs
        anon("GET", "account/email/check", this::checkRegistrationEmail);
        anon("GET", "account/([^/]+)/read", r -> {
            JsonObject reg = registration(r.group(1));
            if (reg == null) return fail(400, "USER_NOT_FOUND");
            JsonObject out = new JsonObject();
            out.add("data", reg.getAsJsonObject("account"));
            return ok(out);
        });
        anon("POST", "account/([^/]+)/activate", this::activateRegistration);
        // (end of the account routes)

        // routes of the rental jobs
        api("GET", "pickup/(\\d+)/retry", this::retryPickup);
        api("POST", "pickup/(\\d+)/annulla/(qrCode|targa)", this::cancelPickup);
        // (end of the rental routes)

        // routes of the rentalextra jobs
        api("POST", "noleggi/(\\d+)/ritardo", this::reportDelay);
        // (end of the rentalextra routes)

        // routes of the bookings jobs
        api("POST", "soluzioni/ricerca", this::searchSolutions);
        api("POST", "prenotazioni", r -> bookSolution(r.user, r.json(), null));
        api("POST", "prenotazioni/modifica/(\\d+)", r -> bookSolution(r.user, r.json(), r.group(1)));
        // (end of the bookings routes)

        // routes of the bikescharge jobs
        api("POST", "users/self/bikes/rentals/pickup", this::pickUpBike);
        api("GET", "users/self/bikes/rentals", this::listBikeRentals);
        api("POST", "users/self/chargepoints/connectors/(carsharing|personal)/start", this::startCharge);
        api("POST", "users/self/chargepoints/connectors/(carsharing|personal)/stop", this::stopCharge);
        api("GET", "users/self/chargepoints/connectors/personal/sessions", this::listChargeSessions);
        api("GET", "users/self/chargepoints/connectors/personal/sessions/(\\d+)", this::chargeSession);
        // (end of the bikescharge routes)

        // routes of the other jobs
        anon("GET", "fiatworld/configurazione", r -> ok(JsonParser.parseString(
                gson.toJson(data.get("fiatWorld")).replace("{base}/", getBaseUrl()))));
        api("GET", "noleggi", this::rentalHistory);
        api("GET", "noleggio/(\\d+)/(dettaglio|veicolo)", this::rentalInfo);
        api("GET", "storicoNoleggi(?:/(\\d+))?/reportMail", this::reportMail);
        api("GET", "users/self/invoices", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject i : userItems("invoices", r.user)) {
                JsonObject copy = i.deepCopy();
                copy.remove("userId");
                out.add(copy);
            }
            return ok(out);
        });
        api("GET", "depositi", r -> ok(data.get("depots")));
        // (end of the other routes)

        // account and settings
        api("GET", "users/self", r -> ok(r.user.get("account")));
        api("PUT", "users/self/patch", this::patchAccount);
        api("PUT", "accounts/self/password", this::changePassword);
        api("GET", "users/self/platforms/ANDROID/settings", r -> ok(r.user.get("settings")));
        api("PUT", "users/self/platforms/ANDROID/settings", this::putSettings);
        anon("DELETE", "reset_password", this::resetPassword);
        // app configuration
        api("GET", "dictionary/2", r -> {
            JsonObject d = data.getAsJsonObject("dictionary").deepCopy();
            d.addProperty("success", true);
            return ok(d);
        });
        api("GET", "company_settings", r -> ok(JsonParser.parseString(
                gson.toJson(data.get("companySettings")).replace("{base}/", getBaseUrl()))));
        api("GET", "users/self/destinations", r -> ok(data.get("destinations")));
        api("GET", "users/self/vehicle_types", r -> ok(data.get("vehicleTypes")));
        api("GET", "users/self/parking_lots", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : list("parkingLots")) {
                if (p.get("available").getAsBoolean()) out.add(p);
            }
            return ok(out);
        });
        // vehicles
        api("GET", "vehicles", r -> vehicles(false));
        api("GET", "vehicles/availables", r -> vehicles(true));
        api("GET", "vehicles/(\\d+)", r -> {
            JsonObject v = find("vehicles", "vehicleId", r.group(1));
            return v == null ? fail(400, "VEHICLE_NOT_FOUND") : ok(vehicleJson(v));
        });
        api("GET", "vehicle_models", r -> ok(data.get("vehicleModels")));
        // state, rentals, bookings
        api("GET", "users/self/state", this::userState);
        api("GET", "users/self/rentals", this::listRentals);
        api("GET", "users/self/rentals/(-?\\d+)", r -> {
            JsonObject rental = ownRental(r, r.group(1));
            return rental == null ? fail(400, "NOLEGGIO_INESISTENTE") : ok(rentalJson(rental));
        });
        api("POST", "users/self/rentals", r -> createRental(r, null));
        api("PUT", "users/self/rentals/(-?\\d+)", r -> moveRental(r, r.group(1)));
        api("POST", "users/self/bookings/(\\d+)/rentals", r -> {
            JsonObject b = ownBooking(r, r.group(1));
            return b == null ? fail(400, "NOT_FOUND") : createRental(r, b);
        });
        api("PUT", "users/self/bookings/(\\d+)/rentals/(\\d+)", r -> moveRental(r, r.group(2)));
        api("GET", "users/self/bookings/(\\d+)/rentals/(\\d+)", r -> {
            JsonObject rental = ownRental(r, r.group(2));
            return rental == null ? fail(400, "NOLEGGIO_INESISTENTE") : ok(rentalJson(rental));
        });
        api("POST", "users/self/rentals/(\\d+)/(vehicle_reports|feedback|minor_issues)", this::addRentalReport);
        api("GET", "users/self/(rentals|bookings)/(\\d+)/bt/bluetoothTokens", this::bluetoothTokens);
        api("GET", "users/self/bookings", this::listBookings);
        api("GET", "users/self/bookings/(\\d+)", r -> {
            JsonObject b = ownBooking(r, r.group(1));
            return b == null ? fail(400, "NOT_FOUND") : ok(bookingJson(b));
        });
        api("DELETE", "users/self/bookings/(\\d+)", r -> {
            JsonObject b = ownBooking(r, r.group(1));
            if (b == null) return fail(400, "NOT_FOUND");
            b.addProperty("state", "CANCELLED");
            return noContent();
        });
        // bikes, charge points, notifications
        api("GET", "users/self/bikes/parking_lots", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject lot : list("bikeParkingLots")) out.add(bikeLotJson(lot, false));
            return ok(out);
        });
        api("GET", "users/self/bikes/parking_lots/(\\d+)", r -> {
            JsonObject lot = find("bikeParkingLots", "parkingLotId", r.group(1));
            return lot == null ? fail(400, "NOT_FOUND") : ok(bikeLotJson(lot, true));
        });
        api("GET", "users/self/chargepoints", r -> ok(data.get("chargePoints")));
        api("GET", "users/self/notifications", this::listNotifications);
        api("PUT", "users/self/notifications/(\\d+)/isRead", this::markNotification);
    }

    // ---------------------------------------------------------------- account jobs: native registration

    /** The pending (not yet activated) account of an e-mail, from data.json "registrations". */
    private JsonObject registration(String email) throws Exception {
        String decoded = URLDecoder.decode(email, "UTF-8");
        for (JsonObject reg : list("registrations")) {
            if (reg.getAsJsonObject("account").get("email").getAsString().equalsIgnoreCase(decoded)) return reg;
        }
        return null;
    }

    /** An e-mail can be registered unless a user already has it. */
    private Res checkRegistrationEmail(Req r) {
        String email = r.query.get("email");
        if (email == null || email.isEmpty()) return fail(400, "INVALID_EMAIL");
        for (JsonObject u : list("users")) {
            if (u.get("username").getAsString().equalsIgnoreCase(email)) return fail(400, "EMAIL_ALREADY_REGISTERED");
        }
        return noContent();
    }

    /** Stores the sent personal and licence data on the pending account and marks it activated. */
    private Res activateRegistration(Req r) throws Exception {
        JsonObject reg = registration(r.group(1));
        if (reg == null) return fail(400, "USER_NOT_FOUND");
        if (reg.get("activated").getAsBoolean()) return fail(400, "EMAIL_ALREADY_REGISTERED");
        JsonObject body = r.json();
        for (String key : new String[] {"name", "surname", "telephone", "licenseNumber", "licenseExpiryDate", "licenseCountry"}) {
            if (!body.has(key)) return fail(400, "MISSING_" + key);
            reg.getAsJsonObject("account").add(key, body.get(key));
        }
        reg.addProperty("activated", true);
        return noContent();
    }

    /** An endpoint under /api/v1.1/ that needs a valid Bearer token. */
    private void api(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), false, h));
    }

    /** An endpoint without a login, reachable under /{path} and /api/v1.1/{path}. */
    private void anon(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), true, h));
    }

    // ---------------------------------------------------------------- other jobs

    /** GET noleggi/?last=N: the user's last N closed rentals, newest first. */
    private Res rentalHistory(Req r) {
        List<JsonObject> closed = new ArrayList<>();
        for (JsonObject rental : userItems("rentals", r.user)) {
            if (rental.get("state").getAsString().equals("DROPOFF")) closed.add(0, rental);
        }
        int last = (int) parseDouble(r.query.get("last"), closed.size());
        JsonArray out = new JsonArray();
        for (int i = 0; i < closed.size() && i < last; i++) out.add(rentalJson(closed.get(i)));
        return ok(out);
    }

    /** GET noleggio/{id}/dettaglio ({"data":rental}) and noleggio/{id}/veicolo ([vehicle]). */
    private Res rentalInfo(Req r) {
        JsonObject rental = ownRental(r, r.group(1));
        if (rental == null) return fail(400, "NOLEGGIO_INESISTENTE");
        if (r.group(2).equals("veicolo")) {
            JsonArray out = new JsonArray();
            out.add(vehicleJson(find("vehicles", "vehicleId", rental.get("vehicleId").getAsString())));
            return ok(out);
        }
        JsonObject out = new JsonObject();
        out.add("data", rentalJson(rental));
        return ok(out);
    }

    /** GET storicoNoleggi/reportMail or storicoNoleggi/{id}/reportMail: the report goes to the user's e-mail. */
    private Res reportMail(Req r) {
        if (r.group(1) != null && ownRental(r, r.group(1)) == null) return fail(400, "NOLEGGIO_INESISTENTE");
        if (!r.user.has("reportMails")) r.user.add("reportMails", new JsonArray());
        r.user.getAsJsonArray("reportMails").add(r.group(1) == null ? "ALL" : r.group(1));
        return noContent();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            synchronized (this) {
                res = dispatch(ex);
            }
        } catch (Exception e) {
            res = fail(500, "INTERNAL_ERROR");
            e.printStackTrace();
        }
        byte[] bytes = res.body == null ? new byte[0] : res.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private Res dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.rawQuery = ex.getRequestURI().getRawQuery();
        r.query = parseForm(r.rawQuery);
        r.body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        expirePrePickups();

        if (path.equals("/oauth/token")) return token(r, ex.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/oauth/revoke") || path.equals(API + "oauth/revoke")) return revoke(r);
        if (path.equals("/colonnine/jsonp")) return chargingStations(r);
        // the booking portal's other pages (profile, charge history, calendar) name themselves with t=
        if (path.startsWith("/portal/booking") && r.query.getOrDefault("t", "booking:").startsWith("booking:")) return bookingPortal(path, r);
        if (path.equals("/portal") || path.startsWith("/portal/")) return portalPage(path, r.query.get("t"));

        boolean underApi = path.startsWith(API);
        String rel = underApi ? path.substring(API.length()) : path.substring(1);
        Route found = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(rel);
            if (!m.matches() || (!route.anonymous && !underApi)) continue;
            pathKnown = true;
            if (route.method.equals(r.method)) {
                found = route;
                r.matcher = m;
                break;
            }
        }
        if (underApi && (found == null || !found.anonymous)) {
            // Like the real backend, everything under /api/v1.1/ but the anonymous calls needs a valid token first.
            Session s = session(ex.getRequestHeaders().getFirst("Authorization"));
            if (s == null) return fail(401, "unauthorized");
            r.user = s.user;
        }
        if (found == null) return pathKnown ? fail(405, "METHOD_NOT_ALLOWED") : fail(404, "NOT_FOUND");
        return found.handler.handle(r);
    }

    private Session session(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Session s = byAccess.get(authorization.substring("Bearer ".length()).trim());
        if (s == null || System.currentTimeMillis() >= s.expiresAt) return null;
        return s;
    }

    // ---------------------------------------------------------------- OAuth

    private Res token(Req r, String authorization) {
        if (!"POST".equals(r.method)) return fail(405, "METHOD_NOT_ALLOWED");
        if (!CLIENT_AUTHORIZATION.equals(authorization)) return oauthError(401, "unauthorized", "Bad client credentials");
        Map<String, String> form = new HashMap<>(r.query);
        form.putAll(parseForm(r.body));
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            JsonObject user = userByCredentials(form);
            if (user == null) return oauthError(400, "invalid_grant", "Bad credentials");
            return issue(user);
        }
        if ("refresh_token".equals(grant)) {
            Session old = byRefresh.remove(form.get("refresh_token"));
            if (old == null) return oauthError(401, "invalid_token", "LOGIN_EXPIRED");
            byAccess.remove(old.access);
            return issue(old.user);
        }
        return oauthError(400, "unsupported_grant_type", "Missing grant type");
    }

    private JsonObject userByCredentials(Map<String, String> form) {
        for (JsonObject u : list("users")) {
            String name = u.get("username").getAsString(), pw = u.get("password").getAsString();
            if (name.equalsIgnoreCase(form.get("username")) && pw.equals(form.get("password"))) {
                return u;
            }
        }
        return null;
    }

    private Res issue(JsonObject user) {
        Session s = new Session();
        s.user = user;
        s.access = UUID.randomUUID().toString();
        s.refresh = UUID.randomUUID().toString();
        s.expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", s.refresh);
        o.addProperty("expires_in", tokenLifetimeSeconds);
        return ok(o);
    }

    /** The app tells a failed token call by "httpErrorCode", so every OAuth error carries it. */
    private Res oauthError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.addProperty("httpErrorCode", status);
        return new Res(status, gson.toJson(o));
    }

    private Res revoke(Req r) {
        JsonObject body = r.json();
        Session a = byAccess.remove(str(body, "access_token"));
        Session b = byRefresh.remove(str(body, "refresh_token"));
        if (a != null) byRefresh.remove(a.refresh);
        if (b != null) byAccess.remove(b.access);
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------- account

    private Res patchAccount(Req r) {
        JsonObject account = r.user.getAsJsonObject("account");
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (account.has(e.getKey()) && !e.getKey().equals("email")) account.add(e.getKey(), e.getValue());
        }
        JsonObject out = new JsonObject();
        out.add("data", account);
        return ok(out);
    }

    private Res changePassword(Req r) {
        JsonObject body = r.json();
        String value = str(body, "value");
        if (!r.user.get("password").getAsString().equals(str(body, "oldValue"))) return fail(400, "WRONG_OLD_PASSWORD");
        if (value == null || value.length() < 8) return fail(400, "INVALID_PASSWORD");
        r.user.addProperty("password", value);
        r.user.getAsJsonObject("settings").addProperty("passwordModified", true);
        return noContent();
    }

    private Res putSettings(Req r) {
        JsonObject settings = r.user.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (!e.getKey().equals("platform")) settings.add(e.getKey(), e.getValue());
        }
        return ok(settings);
    }

    private Res resetPassword(Req r) {
        for (JsonObject u : list("users")) {
            if (u.get("username").getAsString().equalsIgnoreCase(r.query.get("email"))) return noContent();
        }
        return fail(400, "USER_NOT_FOUND");
    }

    // ---------------------------------------------------------------- vehicles, lots

    private Res vehicles(boolean onlyAvailable) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list("vehicles")) {
            if (!onlyAvailable || v.get("available").getAsBoolean()) out.add(vehicleJson(v));
        }
        return ok(out);
    }

    private JsonObject vehicleJson(JsonObject v) {
        JsonObject o = new JsonObject();
        boolean available = v.get("available").getAsBoolean();
        o.add("vehicleId", v.get("vehicleId"));
        o.add("plate", v.get("plate"));
        o.addProperty("outOfFleet", false);
        o.add("vehicleTypeSegment", v.get("vehicleTypeSegment"));
        o.addProperty("vehicleState", available ? "AVAILABLE" : "NOT_AVAILABLE");
        o.addProperty("currentStatus", available ? "FREE" : "BUSY");
        o.add("qrCode", v.get("qrCode"));
        o.add("serviceType", v.get("serviceType"));
        o.add("bluetoothEnabled", v.get("bluetoothEnabled"));
        o.add("vehicleModel", find("vehicleModels", "id", v.get("modelId").getAsString()));
        o.add("currentVehicleStatus", v.get("currentVehicleStatus"));
        o.add("parkingLotId", v.get("parkingLotId"));
        o.add("currentParkingLot", find("parkingLots", "id", v.get("parkingLotId").getAsString()));
        return o;
    }

    private JsonObject bikeLotJson(JsonObject lot, boolean withBikes) {
        JsonObject o = lot.deepCopy();
        JsonArray bikes = (JsonArray) o.remove("bikes");
        o.addProperty("availableBikes", bikes.size());
        if (withBikes) o.add("bikes", bikes);
        return o;
    }

    // ---------------------------------------------------------------- bikes and charge sessions (bikescharge jobs)

    /** Unlocks a bike of a lot with pickup enabled: the bike leaves the lot and an OPEN bike rental starts. */
    private Res pickUpBike(Req r) {
        JsonObject body = r.json();
        JsonObject lot = find("bikeParkingLots", "parkingLotId", str(body, "parkingLotId"));
        if (lot == null || !lot.get("pickupEnabled").getAsBoolean()) return fail(400, "NOT_FOUND");
        JsonObject bike = null;
        for (JsonElement e : lot.getAsJsonArray("bikes")) {
            if (e.getAsJsonObject().get("bikeId").getAsString().equals(str(body, "bikeId"))) bike = e.getAsJsonObject();
        }
        if (bike == null) return fail(400, "NOT_FOUND");
        for (JsonObject rental : userItems("bikeRentals", r.user)) {
            if (rental.get("state").getAsString().equals("OPEN")) return fail(400, "BIKE_RENTAL_ALREADY_OPEN");
        }
        lot.getAsJsonArray("bikes").remove(bike);
        lot.addProperty("availableLocks", lot.get("availableLocks").getAsInt() + 1);
        JsonObject rental = new JsonObject();
        rental.addProperty("rentalId", nextId++);
        rental.add("userId", r.user.get("id"));
        rental.addProperty("state", "OPEN");
        rental.addProperty("startDate", now());
        rental.add("stopDate", JsonNull.INSTANCE);
        rental.add("pickupParkingLotId", lot.get("parkingLotId"));
        rental.add("dropoffParkingLotId", JsonNull.INSTANCE);
        rental.add("bike", bike);
        rental.add("cost", new JsonObject());
        data.getAsJsonArray("bikeRentals").add(rental);
        JsonObject o = new JsonObject();
        o.add("parkingLotId", lot.get("parkingLotId"));
        o.add("bikeId", bike.get("bikeId"));
        o.add("rentalId", rental.get("rentalId"));
        return ok(o);
    }

    /** The user's bike rentals, filtered by ?state= (OPEN or CLOSED) when given. */
    private Res listBikeRentals(Req r) {
        String state = r.query.get("state");
        JsonArray out = new JsonArray();
        for (JsonObject rental : userItems("bikeRentals", r.user)) {
            if (state == null || state.equals(rental.get("state").getAsString())) out.add(rental);
        }
        return ok(out);
    }

    /** Charge point whose connector has this code, or null. */
    private JsonObject connectorOwner(String code) {
        for (JsonObject cp : list("chargePoints")) {
            for (JsonElement c : cp.getAsJsonArray("connectors")) {
                if (c.getAsJsonObject().get("connectorCode").getAsString().equals(code)) return cp;
            }
        }
        return null;
    }

    private JsonObject userSession(Req r, String field, String value) {
        for (JsonObject s : userItems("chargeSessions", r.user)) {
            if (value != null && value.equals(str(s, field))) return s;
        }
        return null;
    }

    /**
     * Starts a session at the connector that the sent code names (the code may stand inside a longer
     * scanned text): ACTIVE, phase STARTING. A connector in use or out of order refuses.
     */
    private Res startCharge(Req r) {
        String sent = str(r.json(), "connectorCode");
        JsonObject connector = null;
        for (JsonObject cp : list("chargePoints")) {
            for (JsonElement c : cp.getAsJsonArray("connectors")) {
                if (sent != null && sent.contains(c.getAsJsonObject().get("connectorCode").getAsString())) connector = c.getAsJsonObject();
            }
        }
        if (connector == null) return fail(400, "CONNECTOR_NOT_FOUND");
        if (!connector.get("status").getAsString().equals("Available")) return fail(400, "CONNECTOR_NOT_AVAILABLE");
        connector.addProperty("status", "Charging");
        JsonObject s = new JsonObject();
        s.addProperty("sessionId", nextId++);
        s.add("userId", r.user.get("id"));
        s.addProperty("status", "ACTIVE");
        s.addProperty("chargingPhase", "STARTING");
        s.add("connectorCode", connector.get("connectorCode"));
        s.addProperty("requestStartTime", now());
        s.add("requestStopTime", JsonNull.INSTANCE);
        s.add("connectorStartEventTime", JsonNull.INSTANCE);
        s.add("connectorStopEventTime", JsonNull.INSTANCE);
        s.addProperty("suppliedPower", 0.0);
        s.add("cost", new JsonObject());
        data.getAsJsonArray("chargeSessions").add(s);
        return noContent();
    }

    /** Asks the connector's ACTIVE session to stop: phase FINISHING; its next reading is FINISHED. */
    private Res stopCharge(Req r) {
        JsonObject s = null;
        for (JsonObject x : userItems("chargeSessions", r.user)) {
            if (x.get("status").getAsString().equals("ACTIVE") && x.get("connectorCode").getAsString().equals(str(r.json(), "connectorCode"))) s = x;
        }
        if (s == null) return fail(400, "SESSION_NOT_FOUND");
        s.addProperty("chargingPhase", "FINISHING");
        s.addProperty("requestStopTime", now());
        return noContent();
    }

    private Res listChargeSessions(Req r) {
        String status = r.query.get("status");
        JsonArray out = new JsonArray();
        for (JsonObject s : userItems("chargeSessions", r.user)) {
            if (status == null || status.equals(s.get("status").getAsString())) out.add(sessionJson(s));
        }
        return ok(out);
    }

    /**
     * One session as the charger reports it: each reading moves it on as a charger would, STARTING to
     * IN_PROGRESS (the connector has started) and FINISHING to FINISHED (TERMINATED, the connector free).
     */
    private Res chargeSession(Req r) {
        JsonObject s = userSession(r, "sessionId", r.group(1));
        if (s == null) return fail(400, "SESSION_NOT_FOUND");
        String phase = s.get("chargingPhase").getAsString();
        if (phase.equals("STARTING")) {
            s.addProperty("chargingPhase", "IN_PROGRESS");
            s.addProperty("connectorStartEventTime", now());
        } else if (phase.equals("IN_PROGRESS")) {
            s.addProperty("suppliedPower", s.get("suppliedPower").getAsDouble() + 0.5);
        } else if (phase.equals("FINISHING")) {
            s.addProperty("chargingPhase", "FINISHED");
            s.addProperty("status", "TERMINATED");
            s.addProperty("connectorStopEventTime", now());
            String code = s.get("connectorCode").getAsString();
            for (JsonElement c : connectorOwner(code).getAsJsonArray("connectors")) {
                if (c.getAsJsonObject().get("connectorCode").getAsString().equals(code)) c.getAsJsonObject().addProperty("status", "Available");
            }
        }
        return ok(sessionJson(s));
    }

    private JsonObject sessionJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("userId");
        return o;
    }

    /** Third-party charging-station search: stations within radius (metres; a value up to 100 is read as km). */
    private Res chargingStations(Req r) {
        String[] loc = r.query.getOrDefault("location", "").split(",");
        if (loc.length != 2) return fail(400, "BAD_REQUEST");
        double lat = Double.parseDouble(loc[0].trim()), lon = Double.parseDouble(loc[1].trim());
        double radius = parseDouble(r.query.get("radius"), 5000);
        if (radius <= 100) radius *= 1000;
        int max = (int) parseDouble(r.query.get("max"), 50);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject cs : list("chargingStations")) {
            double d = distanceMetres(lat, lon, cs.get("lat").getAsDouble(), cs.get("lon").getAsDouble());
            if (d > radius) continue;
            JsonObject location = new JsonObject();
            location.add("lat", cs.get("lat"));
            location.add("lon", cs.get("lon"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject info = new JsonObject();
            info.add("preselibere", cs.get("preselibere"));
            info.add("presetotali", cs.get("presetotali"));
            info.add("gestore", cs.get("gestore"));
            JsonObject poi = new JsonObject();
            poi.add("id", cs.get("id"));
            poi.add("formatted_address", cs.get("formatted_address"));
            poi.add("geometry", geometry);
            poi.add("additional_information", info);
            JsonObject hit = new JsonObject();
            hit.addProperty("distance", Math.round(d));
            hit.add("poi", poi);
            hits.add(hit);
        }
        hits.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        JsonArray results = new JsonArray();
        for (int i = 0; i < hits.size() && i < max; i++) results.add(hits.get(i));
        JsonObject out = new JsonObject();
        out.add("results", results);
        String callback = r.query.get("callback");
        return callback == null ? ok(out) : new Res(200, callback + "(" + gson.toJson(out) + ")");
    }

    private Res portalPage(String path, String page) {
        String title = page != null ? page : path.equals("/portal") ? "Portal" : path.substring("/portal/".length());
        Res res = new Res(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>Car sharing</h1><p>Stand-in page: " + title + "</p></body></html>");
        res.contentType = "text/html; charset=utf-8";
        return res;
    }

    // ---------------------------------------------------------------- rental jobs

    /** GET pickup/{id}/retry: the car is asked again to open; data {timeout} is how long (ms) the app waits. */
    private Res retryPickup(Req r) {
        JsonObject rental = ownRental(r, r.group(1));
        if (rental == null || !rental.get("state").getAsString().equals("PICKUP")) return fail(400, "RENTAL_NOT_EXISTS");
        rental.addProperty("openRetries", rental.has("openRetries") ? rental.get("openRetries").getAsInt() + 1 : 1);
        JsonObject data = new JsonObject();
        data.addProperty("timeout", 30000);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return ok(out);
    }

    /** POST pickup/{id}/annulla/qrCode?qrCode= or …/targa?targa=: the car did not open, the pickup is undone. */
    private Res cancelPickup(Req r) {
        JsonObject rental = ownRental(r, r.group(1));
        if (rental == null || !rental.get("state").getAsString().equals("PICKUP")) return fail(400, "RENTAL_NOT_EXISTS");
        JsonObject v = find("vehicles", "vehicleId", rental.get("vehicleId").getAsString());
        String given = r.query.get(r.group(2));
        if (given == null || !given.equalsIgnoreCase(v.get(r.group(2).equals("qrCode") ? "qrCode" : "plate").getAsString())) {
            return fail(400, r.group(2).equals("qrCode") ? "QRCODE_ERRATO" : "TARGA_ERRATA");
        }
        rental.addProperty("state", "CANCELLED");
        rental.addProperty("endDate", now());
        v.addProperty("available", true);
        return noContent();
    }

    // ---------------------------------------------------------------- bookings

    /** POST soluzioni/ricerca {dataInizio, dataFine, idDeposito, idDestinazione, tipologiaVeicolo, ztl, idPrenotazione}. */
    private Res searchSolutions(Req r) throws Exception {
        JsonObject c = r.json();
        long start = parseIso(str(c, "dataInizio")), end = parseIso(str(c, "dataFine"));
        if (end <= start) return fail(400, "BAD_REQUEST");
        String lot = str(c, "idDeposito"), exclude = str(c, "idPrenotazione");
        JsonObject type = c.has("tipologiaVeicolo") && c.get("tipologiaVeicolo").isJsonObject() ? c.getAsJsonObject("tipologiaVeicolo") : null;
        JsonArray found = new JsonArray(), alternatives = new JsonArray();
        for (JsonObject v : list("vehicles")) {
            if (!"BOOKING_CAR".equals(str(v, "serviceType")) || !fitsType(v, type) || !carFree(v, start, end, exclude)) continue;
            JsonObject sol = solutionJson(v, c, start, end);
            (v.get("parkingLotId").getAsString().equals(lot) ? found : alternatives).add(sol);
        }
        JsonObject out = new JsonObject();
        out.add("listaSoluzioni", found);
        out.add("listaAlternative", found.size() > 0 ? new JsonArray() : alternatives);
        JsonObject wrap = new JsonObject();
        wrap.add("data", out);
        return ok(wrap);
    }

    private JsonObject solutionJson(JsonObject v, JsonObject c, long start, long end) {
        JsonObject sol = new JsonObject();
        sol.addProperty("dataInizio", format(start));
        sol.addProperty("dataFine", format(end));
        sol.add("deposito", find("parkingLots", "id", v.get("parkingLotId").getAsString()));
        String dest = str(c, "idDestinazione");
        sol.add("destinazione", dest == null ? JsonNull.INSTANCE : find("destinations", "id", dest));
        sol.add("idVeicolo", v.get("vehicleId"));
        sol.add("tipologiaVeicolo", typeOf(v));
        sol.add("warning", new JsonArray());
        return sol;
    }

    private JsonElement typeOf(JsonObject v) {
        for (JsonObject t : list("vehicleTypes")) {
            for (JsonElement seg : t.getAsJsonArray("segments")) if (seg.getAsString().equals(str(v, "vehicleTypeSegment"))) return t;
        }
        return JsonNull.INSTANCE;
    }

    private boolean fitsType(JsonObject v, JsonObject type) {
        if (type == null || !type.has("segments") || type.get("segments").isJsonNull()) return true;
        for (JsonElement seg : type.getAsJsonArray("segments")) if (seg.getAsString().equals(str(v, "vehicleTypeSegment"))) return true;
        return false;
    }

    /** No other open booking holds the car in [start, end). */
    private boolean carFree(JsonObject v, long start, long end, String exceptBookingId) throws Exception {
        for (JsonObject b : list("bookings")) {
            if (!"OPEN".equals(str(b, "state")) || !b.get("vehicleId").getAsString().equals(v.get("vehicleId").getAsString())) continue;
            if (b.get("bookingId").getAsString().equals(exceptBookingId)) continue;
            if (parseIso(str(b, "startDate")) < end && start < parseIso(str(b, "endDate"))) return false;
        }
        return true;
    }

    /** POST prenotazioni/ (new) or prenotazioni/modifica/{id}: the chosen Solution becomes (or changes) an open booking. */
    private Res bookSolution(JsonObject user, JsonObject sol, String modifyId) throws Exception {
        JsonObject b = null;
        if (modifyId != null) {
            b = find("bookings", "bookingId", modifyId);
            if (b == null || !b.get("userId").equals(user.get("id")) || !"OPEN".equals(str(b, "state"))) return fail(400, "NOT_FOUND");
        }
        long start = parseIso(str(sol, "dataInizio")), end = parseIso(str(sol, "dataFine"));
        JsonObject v = find("vehicles", "vehicleId", str(sol, "idVeicolo"));
        if (v == null || end <= start) return fail(400, "BAD_REQUEST");
        if (!carFree(v, start, end, modifyId)) return fail(400, "VEHICLE_NOT_AVAILABLE");
        if (b == null) {
            b = new JsonObject();
            b.addProperty("bookingId", nextId++);
            b.add("userId", user.get("id"));
            b.addProperty("state", "OPEN");
            b.addProperty("approvalMode", "AUTOMATIC");
            b.addProperty("delay", 0);
            b.addProperty("ztl", false);
            data.getAsJsonArray("bookings").add(b);
        }
        JsonObject lot = sol.has("deposito") && sol.get("deposito").isJsonObject() ? sol.getAsJsonObject("deposito") : null;
        JsonObject dest = sol.has("destinazione") && sol.get("destinazione").isJsonObject() ? sol.getAsJsonObject("destinazione") : null;
        b.addProperty("startDate", format(start));
        b.addProperty("endDate", format(end));
        b.add("parkingLotId", lot != null ? lot.get("id") : v.get("parkingLotId"));
        b.add("destinationParkingLotId", sol.has("destinationParkingLotId") ? sol.get("destinationParkingLotId") : b.get("parkingLotId"));
        b.add("destinationId", dest != null ? dest.get("id") : new JsonPrimitive(1));
        b.add("vehicleId", v.get("vehicleId"));
        b.add("vehicleType", typeOf(v));
        return ok(bookingJson(b));
    }

    /**
     * The portal's booking page for the app's web view (PickupBookingWebview): GET or POST /portal/booking?csLoginToken=
     * &parkingLotId=&startDate=&endDate=[&destinationParkingLotId=][&vehicleType=][&modifyBookingId=] shows the car found
     * with a "book" link to /portal/booking/confirm (same query) and a close link "ubiest:carsharing.close"; confirm makes
     * (or changes) the booking and sends the page to /portal/booking/done?bookingId=N, the URL the app waits for.
     */
    private Res bookingPortal(String path, Req r) throws Exception {
        Map<String, String> q = new HashMap<>(r.query);
        q.putAll(parseForm(r.body));
        Session s = null;
        try {
            JsonObject login = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(q.getOrDefault("csLoginToken", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            s = session("Bearer " + str(login, "access_token"));
        } catch (RuntimeException e) {
            // no or bad login token
        }
        if (path.equals("/portal/booking/done")) return html("Prenotazione effettuata", "<p id=\"booking\">" + q.get("bookingId") + "</p>");
        if (s == null) return html("Accesso", "<p id=\"error\">Sessione non valida</p><a id=\"close\" href=\"ubiest:carsharing.close\">Chiudi</a>");
        String modify = q.get("modifyBookingId");
        JsonObject old = modify == null ? null : find("bookings", "bookingId", modify);
        JsonObject c = new JsonObject();
        c.addProperty("dataInizio", q.containsKey("startDate") && !q.get("startDate").isEmpty() ? q.get("startDate") : old == null ? "" : str(old, "startDate"));
        c.addProperty("dataFine", q.containsKey("endDate") && !q.get("endDate").isEmpty() ? q.get("endDate") : old == null ? "" : str(old, "endDate"));
        c.addProperty("idDeposito", q.containsKey("parkingLotId") && !"null".equals(q.get("parkingLotId")) ? q.get("parkingLotId") : old == null ? null : str(old, "parkingLotId"));
        if (q.containsKey("vehicleType")) c.add("tipologiaVeicolo", JsonParser.parseString(q.get("vehicleType")));
        if (modify != null) c.addProperty("idPrenotazione", modify);
        Req search = new Req();
        search.body = c.toString();
        Res found = searchSolutions(search);
        JsonArray sols = found.status == 200 ? JsonParser.parseString(found.body).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("listaSoluzioni") : new JsonArray();
        String close = "<a id=\"close\" href=\"ubiest:carsharing.close\">Chiudi</a>";
        if (sols.size() == 0) return html("Nessuna soluzione", "<p id=\"error\">" + str(data.getAsJsonObject("companySettings"), "solutionNotFoundMessage") + "</p>" + close);
        JsonObject sol = sols.get(0).getAsJsonObject();
        if (q.containsKey("destinationParkingLotId")) sol.addProperty("destinationParkingLotId", Long.parseLong(q.get("destinationParkingLotId")));
        if (path.equals("/portal/booking/confirm")) {
            Res made = bookSolution(s.user, sol, modify);
            if (made.status != 200) return html("Errore", "<p id=\"error\">" + made.body + "</p>" + close);
            String done = "/portal/booking/done?bookingId=" + JsonParser.parseString(made.body).getAsJsonObject().get("bookingId").getAsString();
            return html("Prenotazione", "<meta http-equiv=\"refresh\" content=\"0; url=" + done + "\"><a id=\"done\" href=\"" + done + "\">OK</a>");
        }
        JsonObject v = find("vehicles", "vehicleId", str(sol, "idVeicolo"));
        return html("Prenota", "<p id=\"solution\">" + str(v, "plate") + " " + str(sol.getAsJsonObject("deposito"), "name") + " "
                + str(sol, "dataInizio") + " - " + str(sol, "dataFine") + "</p><a id=\"book\" href=\"/portal/booking/confirm?"
                + (r.rawQuery != null ? r.rawQuery : r.body).replace("&", "&amp;") + "\">Prenota</a>" + close);
    }

    private static Res html(String title, String body) {
        Res res = new Res(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>");
        res.contentType = "text/html; charset=utf-8";
        return res;
    }

    /** The app's ISO dates (Joda's "+01:00" offsets or the server's "+0000"). */
    private static long parseIso(String s) throws Exception {
        if (s.endsWith("Z")) s = s.substring(0, s.length() - 1) + "+0000";
        return new SimpleDateFormat(s.matches(".*[+-]\\d\\d:\\d\\d$") ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : DATE_FORMAT).parse(s).getTime();
    }

    // ---------------------------------------------------------------- state, rentals, bookings

    private Res userState(Req r) {
        JsonArray rentals = new JsonArray();
        JsonObject active = null;
        // the user's open bike rental: the bike is picked up
        for (JsonObject bike : userItems("bikeRentals", r.user)) {
            if (!"OPEN".equals(bike.get("state").getAsString())) continue;
            JsonObject item = new JsonObject();
            item.addProperty("state", "PICKUP");
            item.add("rentalId", bike.get("rentalId"));
            item.addProperty("serviceType", "ONDEMAND_BIKE");
            rentals.add(item);
        }
        for (JsonObject rental : userItems("rentals", r.user)) {
            if (!isActive(rental)) continue;
            JsonObject item = new JsonObject();
            item.add("state", rental.get("state"));
            item.add("rentalId", rental.get("rentalId"));
            item.add("serviceType", rental.get("serviceType"));
            rentals.add(item);
            active = rental;
        }
        JsonObject out = new JsonObject();
        out.add("rentals", rentals);
        out.add("idBooking", active != null && active.has("bookingId") ? active.get("bookingId") : JsonNull.INSTANCE);
        // without a rental, the user's next open booking is the one to pick up
        JsonObject next = null;
        for (JsonObject b : userItems("bookings", r.user)) {
            if ("OPEN".equals(str(b, "state")) && (next == null || str(b, "startDate").compareTo(str(next, "startDate")) < 0)) next = b;
        }
        if (active == null && next != null) out.add("idBooking", next.get("bookingId"));
        out.addProperty("serverTime", now());
        if (active != null) out.add("idRental", active.get("rentalId"));
        // the user's running charge, which a new start comes back to
        JsonObject charge = userSession(r, "status", "ACTIVE");
        if (charge != null) out.add("idPersonalChargeSession", charge.get("sessionId"));
        return ok(out);
    }

    private Res listRentals(Req r) {
        String state = r.query.get("state");
        JsonArray out = new JsonArray();
        for (JsonObject rental : userItems("rentals", r.user)) {
            String s = rental.get("state").getAsString();
            if (state == null || state.equals(s) || (state.equals("CLOSED") && s.equals("DROPOFF"))) out.add(rentalJson(rental));
        }
        return ok(out);
    }

    /** POST users/self/rentals {plate|qrCode, state PRE_PICKUP|PICKUP, latitude, longitude, accuracy}. */
    private Res createRental(Req r, JsonObject booking) {
        JsonObject body = r.json();
        for (JsonObject rental : userItems("rentals", r.user)) {
            if (isActive(rental)) return fail(400, "RENTAL_ALREADY_ACTIVE");
        }
        JsonObject v = booking != null ? find("vehicles", "vehicleId", booking.get("vehicleId").getAsString())
                : body.has("qrCode") && !body.get("qrCode").isJsonNull() ? find("vehicles", "qrCode", str(body, "qrCode"))
                : find("vehicles", "plate", str(body, "plate"));
        if (v == null) return fail(400, "VEHICLE_NOT_FOUND");
        if (booking != null && body.has("qrCode") && !body.get("qrCode").isJsonNull() && !str(body, "qrCode").equals(str(v, "qrCode"))) return fail(400, "QRCODE_ERRATO"); // not the booked car's code
        if (booking == null && !v.get("available").getAsBoolean()) return fail(400, "VEHICLE_NOT_AVAILABLE");
        String state = booking != null || "PICKUP".equals(str(body, "state")) ? "PICKUP" : "PRE_PICKUP";
        long prePickupMinutes = data.getAsJsonObject("companySettings").get("prePickupDuration").getAsLong();

        JsonObject rental = new JsonObject();
        rental.addProperty("rentalId", nextId++);
        rental.add("userId", r.user.get("id"));
        rental.addProperty("vehicleId", v.get("vehicleId").getAsString());
        rental.add("plate", v.get("plate"));
        rental.addProperty("state", state);
        rental.add("serviceType", booking != null ? new JsonPrimitive("BOOKING_CAR") : v.get("serviceType"));
        if (booking != null) rental.add("bookingId", booking.get("bookingId"));
        rental.add("parkingLotId", v.get("parkingLotId"));
        rental.add("pickupIdParkingLot", v.get("parkingLotId"));
        rental.addProperty("prePickupExpirationDate", format(System.currentTimeMillis() + prePickupMinutes * 60000L));
        rental.addProperty("startDate", now()); // the reservation's start, from which the app counts down
        if (state.equals("PICKUP")) startRental(rental, v);
        v.addProperty("available", false);
        data.getAsJsonArray("rentals").add(rental);
        return ok(rentalJson(rental));
    }

    /** PUT users/self/rentals/{id} {state PICKUP|DROPOFF|CANCELLED, latitude, longitude, ...}. */
    private Res moveRental(Req r, String id) {
        JsonObject rental = ownRental(r, id);
        if (rental == null) return fail(400, "NOLEGGIO_INESISTENTE");
        JsonObject body = r.json();
        String from = rental.get("state").getAsString(), to = str(body, "state");
        JsonObject v = find("vehicles", "vehicleId", rental.get("vehicleId").getAsString());
        if (to == null || to.equals(from)) return ok(rentalJson(rental)); // a repeated call (e.g. an offline replay)
        if (body.has("qrCode") && !body.get("qrCode").isJsonNull() && !str(body, "qrCode").equals(str(v, "qrCode"))) return fail(400, "QRCODE_ERRATO"); // not the reserved car's code
        if (from.equals("PRE_PICKUP") && to.equals("PICKUP")) {
            startRental(rental, v);
        } else if (from.equals("PRE_PICKUP") && to.equals("CANCELLED")) {
            rental.addProperty("endDate", now());
            v.addProperty("available", true);
        } else if (from.equals("PICKUP") && to.equals("DROPOFF")) {
            endRental(rental, v, body);
        } else {
            return fail(400, "INVALID_STATE_TRANSITION");
        }
        rental.addProperty("state", to);
        if (body.has("unpluggedReason")) rental.add("unpluggedReason", body.get("unpluggedReason"));
        return ok(rentalJson(rental));
    }

    private void startRental(JsonObject rental, JsonObject v) {
        rental.addProperty("startDate", now());
        rental.addProperty("startMillis", System.currentTimeMillis());
        rental.add("startOdometer", v.getAsJsonObject("currentVehicleStatus").get("odometer"));
        // the car stays where it is until the drop-off, which sets the rental's distance and CO2
        rental.addProperty("distance", 0);
        rental.addProperty("savedCO2", 0);
    }

    private void endRental(JsonObject rental, JsonObject v, JsonObject body) {
        JsonObject status = v.getAsJsonObject("currentVehicleStatus");
        double lat = parseDouble(str(body, "latitude"), 0), lon = parseDouble(str(body, "longitude"), 0);
        long km = 0, metres = 0;
        if (lat != 0 || lon != 0) {
            metres = Math.round(distanceMetres(status.get("latitude").getAsDouble(), status.get("longitude").getAsDouble(), lat, lon));
            km = Math.round(metres / 1000.0);
            status.addProperty("latitude", lat);
            status.addProperty("longitude", lon);
            status.addProperty("odometer", status.get("odometer").getAsLong() + km);
            JsonObject lot = parkingLotAt(lat, lon);
            if (lot != null) v.add("parkingLotId", lot.get("id"));
        }
        rental.addProperty("endDate", now());
        runningFigures(rental);
        rental.addProperty("distance", metres);
        rental.addProperty("savedCO2", 0);
        rental.add("dropoffIdParkingLot", v.get("parkingLotId"));
        rental.add("parkingLotId", v.get("parkingLotId"));
        v.addProperty("available", true);
    }

    /** Duration (ms) and cost (per started minute) of a rental from its start to now. */
    private void runningFigures(JsonObject rental) {
        long millis = Math.max(0, System.currentTimeMillis() - rental.get("startMillis").getAsLong());
        double minuteCost = find("vehicleModels", "id", find("vehicles", "vehicleId", rental.get("vehicleId").getAsString())
                .get("modelId").getAsString()).getAsJsonObject("rentalCostParameters").get("minuteCost").getAsDouble();
        rental.addProperty("duration", millis);
        rental.addProperty("cost", Math.round(Math.ceil(millis / 60000.0) * minuteCost * 100) / 100.0);
    }

    /** A PRE_PICKUP whose time is up is cancelled and its vehicle freed. */
    private void expirePrePickups() throws Exception {
        long now = System.currentTimeMillis();
        for (JsonObject rental : list("rentals")) {
            if (rental.get("state").getAsString().equals("PRE_PICKUP")
                    && parseDate(rental.get("prePickupExpirationDate").getAsString()) <= now) {
                rental.addProperty("state", "CANCELLED");
                rental.addProperty("endDate", now());
                find("vehicles", "vehicleId", rental.get("vehicleId").getAsString()).addProperty("available", true);
            }
        }
    }

    private Res addRentalReport(Req r) {
        JsonObject rental = ownRental(r, r.group(1));
        if (rental == null) return fail(400, "NOLEGGIO_INESISTENTE");
        if (!rental.has(r.group(2))) rental.add(r.group(2), new JsonArray());
        rental.getAsJsonArray(r.group(2)).add(r.json());
        return noContent();
    }

    /** Command bytes for the car's BLE box: the box of this stand-in answers to the words OPEN and CLOSE. */
    private Res bluetoothTokens(Req r) {
        JsonObject owner = r.group(1).equals("rentals") ? ownRental(r, r.group(2)) : ownBooking(r, r.group(2));
        if (owner == null) return fail(400, r.group(1).equals("rentals") ? "NOLEGGIO_INESISTENTE" : "NOT_FOUND");
        JsonObject v = find("vehicles", "vehicleId", owner.get("vehicleId").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("open", Base64.getEncoder().encodeToString(("OPEN " + v.get("plate").getAsString()).getBytes(StandardCharsets.UTF_8)));
        o.addProperty("close", Base64.getEncoder().encodeToString(("CLOSE " + v.get("plate").getAsString()).getBytes(StandardCharsets.UTF_8)));
        o.addProperty("idBLE", "CS-" + v.get("plate").getAsString());
        o.addProperty("serviceUUID", "0000ffe0-0000-1000-8000-00805f9b34fb");
        o.addProperty("characteristicUUID", "0000ffe1-0000-1000-8000-00805f9b34fb");
        return ok(o);
    }

    /** POST noleggi/{id}/ritardo {minuti, motivazione, commento}: a delay on the user's running rental, kept under "ritardi". */
    private Res reportDelay(Req r) {
        JsonObject rental = ownRental(r, r.group(1));
        if (rental == null || !isActive(rental)) return fail(400, "NOLEGGIO_INESISTENTE");
        JsonObject delay = r.json();
        if (!rental.has("ritardi")) rental.add("ritardi", new JsonArray());
        rental.getAsJsonArray("ritardi").add(delay);
        return noContent();
    }

    private JsonObject rentalJson(JsonObject rental) {
        if (rental.get("state").getAsString().equals("PICKUP") && rental.has("startMillis")) runningFigures(rental);
        JsonObject o = rental.deepCopy();
        o.remove("userId");
        o.remove("startMillis");
        o.remove("startOdometer");
        o.addProperty("serverTime", now());
        return o;
    }

    private Res listBookings(Req r) {
        String state = match(decode(r.rawQuery), "state==([A-Za-z_]+)");
        JsonArray out = new JsonArray();
        for (JsonObject b : userItems("bookings", r.user)) {
            if (state == null || state.equals(b.get("state").getAsString())) out.add(bookingJson(b));
        }
        return ok(out);
    }

    private JsonObject bookingJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("userId");
        o.add("deposito", find("parkingLots", "id", b.get("parkingLotId").getAsString()));
        o.add("destination", find("destinations", "id", b.get("destinationId").getAsString()));
        JsonObject v = find("vehicles", "vehicleId", b.get("vehicleId").getAsString());
        o.add("vehicle", v == null ? JsonNull.INSTANCE : vehicleJson(v));
        o.addProperty("serverTime", now());
        return o;
    }

    // ---------------------------------------------------------------- notifications

    /** The app sends "?query=type==X&isRead==false", which arrives as query=type==X plus a param isRead="=false". */
    private Res listNotifications(Req r) {
        String q = decode(r.rawQuery);
        String type = match(q, "type==([A-Za-z_]+)");
        String isRead = match(q, "isRead=+(true|false)");
        JsonArray out = new JsonArray();
        for (JsonObject n : userItems("notifications", r.user)) {
            if (type != null && !type.equals(n.get("type").getAsString())) continue;
            if (isRead != null && Boolean.parseBoolean(isRead) != n.get("isRead").getAsBoolean()) continue;
            JsonObject copy = n.deepCopy();
            copy.remove("userId");
            out.add(copy);
        }
        return ok(out);
    }

    private Res markNotification(Req r) {
        JsonObject n = find("notifications", "idNotification", r.group(1));
        if (n == null || !n.get("userId").equals(r.user.get("id"))) return fail(400, "NOT_FOUND");
        boolean value = r.json().has("value") && r.json().get("value").getAsBoolean();
        n.addProperty("isRead", value);
        n.addProperty("read", value);
        n.add("readDate", value ? new JsonPrimitive(now()) : JsonNull.INSTANCE);
        return noContent();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject ownRental(Req r, String id) {
        JsonObject rental = find("rentals", "rentalId", id);
        return rental != null && rental.get("userId").equals(r.user.get("id")) ? rental : null;
    }

    private JsonObject ownBooking(Req r, String id) {
        JsonObject b = find("bookings", "bookingId", id);
        return b != null && b.get("userId").equals(r.user.get("id")) ? b : null;
    }

    private static boolean isActive(JsonObject rental) {
        String s = rental.get("state").getAsString();
        return s.equals("PRE_PICKUP") || s.equals("PICKUP");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> userItems(String key, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(key)) {
            if (o.get("userId").equals(user.get("id"))) out.add(o);
        }
        return out;
    }

    /** The element of data[key] whose field equals value (compared as text), or null. */
    private JsonObject find(String key, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(key)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** The parking lot whose polygon holds the point, else the nearest one within 300 m. */
    private JsonObject parkingLotAt(double lat, double lon) {
        JsonObject nearest = null;
        double best = 300;
        for (JsonObject lot : list("parkingLots")) {
            JsonObject shape = JsonParser.parseString(lot.get("shape").getAsString()).getAsJsonObject();
            JsonArray ring = shape.getAsJsonArray("coordinates").get(0).getAsJsonArray();
            if (shape.get("type").getAsString().equals("Polygon") && inside(ring, lon, lat)) return lot;
            double d = distanceMetres(lat, lon, lot.get("latitude").getAsDouble(), lot.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                nearest = lot;
            }
        }
        return nearest;
    }

    private static boolean inside(JsonArray ring, double x, double y) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static long parseDate(String s) throws Exception {
        return new SimpleDateFormat(DATE_FORMAT).parse(s).getTime();
    }

    private static double parseDouble(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        return s == null ? "" : URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private JsonObject loadData() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            String text = in != null ? readAll(in)
                    : new String(Files.readAllBytes(Paths.get("stubs/resources/stubserver/data.json")), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubserver/data.json not found", e);
        }
    }

    private Res ok(JsonElement body) {
        return new Res(200, gson.toJson(body));
    }

    private static Res noContent() {
        return new Res(204, null);
    }

    private Res fail(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", code);
        return new Res(status, gson.toJson(o));
    }

    // ---------------------------------------------------------------- plumbing types

    private interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean anonymous;
        final Handler handler;

        Route(String method, Pattern pattern, boolean anonymous, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.anonymous = anonymous;
            this.handler = handler;
        }
    }

    private static final class Req {
        String method, rawQuery, body;
        Map<String, String> query;
        Matcher matcher;
        JsonObject user;

        String group(int i) {
            return matcher.group(i);
        }

        /** The body as a JSON object; empty when there is none or it is not JSON. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body == null ? "" : body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    private static final class Res {
        final int status;
        final String body;
        String contentType = "application/json; charset=utf-8";

        Res(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Session {
        JsonObject user;
        String access, refresh;
        long expiresAt;
    }
}
