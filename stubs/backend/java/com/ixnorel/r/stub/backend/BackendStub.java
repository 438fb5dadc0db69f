/*
 * Stand-in for the app's REST backend (the real one can't be had), for tests and local runs only.
 * Plain JDK HttpServer + org.json, all state in memory; the only seed data are the lookup lists in
 * stubs/backend/lookups.json. It matches on the request path and ignores the host.
 * JSON keys are the app's datamodel bean property names; every answer carries "status" and "message".
 */
package com.ixnorel.r.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    static final String XMPP_DOMAIN = "xmpp.backend.example";
    /** Paths the app calls through sendNoAuthHttpPost (plus /api/lookup/*): no token needed. */
    static final Set<String> NO_AUTH = new LinkedHashSet<>(Arrays.asList("/api/login", "/api/signup/validate/user",
            "/api/signup/create/lite", "/api/settings/forgot/password", "/api/settings/password/reset"));
    /** Profile fields the app may send (SaveProfileDetailsDeltaService's keys). */
    static final List<String> PROFILE_KEYS = Arrays.asList("firstName", "lastName", "fullName", "degree",
            "registrationNumber", "title", "department", "speciality", "superSpeciality", "residencyTraining",
            "hospitalAffiliation", "emailAddress", "forwardEmailAddress", "cellPhoneNumber", "workPhoneNumber",
            "faxNumber", "streetAddress1", "streetAddress2", "city", "state", "postalCode", "country",
            "medicalSchoolAttended", "graduationYear", "gender", "licensureNumber", "licensureState", "description",
            "insuranceAccepted", "patientAppointmentHotline", "statusMessage");
    /** Fields a full save (/api/profile/update) always sets (one left out is cleared): all but these five. */
    static final List<String> FULL_SAVE_KEYS = new ArrayList<>(PROFILE_KEYS);
    static {
        FULL_SAVE_KEYS.removeAll(Arrays.asList("firstName", "lastName", "emailAddress", "insuranceAccepted", "patientAppointmentHotline"));
    }
    static final List<String> REFERRAL_KEYS = Arrays.asList("patientName", "patientContactPhone", "patientContactEmail",
            "patientContactAddress", "reason");
    static final List<String> STATUSES = Arrays.asList("REFERRAL_CREATED", "REFERRAL_EMAIL_SENT", "REFERRAL_EMAIL_OPENED",
            "REFERRAL_VIEWED", "REFERRAL_ACCEPTED", "REFERRAL_FORWARDED", "REFERRAL_ARCHIVED", "REFERRAL_SENT",
            "BOUNCED", "REFERRAL_REJECTED");
    /** Paths after whose success the chat account is (re)registered with the account's password. */
    static final Set<String> CHAT_PATHS = Set.of("/api/signup/create/lite", "/api/settings/password/reset",
            "/api/settings/password/update");
    static final Comparator<Ref> NEWEST_FIRST = Comparator.comparingLong((Ref r) -> r.createdOn).thenComparingLong(r -> r.id).reversed();

    static final class Account {
        long id;
        String username, password, image;
        int pushRegistrations;
        final JSONObject profile = new JSONObject();
        final List<Long> favorites = new ArrayList<>();
    }

    static final class Ref {
        long id, from, to, createdOn, updatedOn;
        String status = "REFERRAL_SENT";
        JSONObject details = new JSONObject();
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final JSONObject lookups;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String[]> verifications = new HashMap<>(); // verificationId -> {username, code}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Long, Ref> referrals = new LinkedHashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextUserId = 1001, nextReferralId = 5001;
    private String baseUrl;

    private BackendStub(int port) throws IOException {
        try {
            lookups = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/lookups.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad JSON in stubs/backend/lookups.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port);
        stub.server.start();
        stub.baseUrl = "http://127.0.0.1:" + stub.server.getAddress().getPort();
        System.out.println("[backend] stand-in listening on " + stub.baseUrl);
        return stub;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- test API ----------------------------------------------------------------------------

    /** The last reset code "sent by SMS" to username, or null. */
    public synchronized String lastCode(String username) {
        return lastCodes.get(username);
    }

    /** The last request body (JSON text) posted to path, e.g. "/api/referrals/create", or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The status of referral id (e.g. "REFERRAL_ACCEPTED"), or null if there is none. */
    public synchronized String referralStatus(long id) {
        Ref r = referrals.get(id);
        return r == null ? null : r.status;
    }

    /** The referral as the app sees it (JSON text), or null. */
    public synchronized String referral(long id) {
        Ref r = referrals.get(id);
        return r == null ? null : referralJson(r).toString();
    }

    /** Ids of all referrals, oldest first. */
    public synchronized List<Long> referralIds() {
        return new ArrayList<>(referrals.keySet());
    }

    /** How many times the user registered for push notifications. */
    public synchronized int pushRegistrationCount(long enrollmentId) {
        Account a = users.get(enrollmentId);
        return a == null ? 0 : a.pushRegistrations;
    }

    /** The user's profile (JSON text, Physician properties), or null. */
    public synchronized String user(String username) {
        Account a = byUsername(username);
        return a == null ? null : physicianJson(a).toString();
    }

    /** The user's current password, or null. */
    public synchronized String password(String username) {
        Account a = byUsername(username);
        return a == null ? null : a.password;
    }

    /** Creates a user as /api/signup/create/lite does; returns the enrollment id. */
    public long addUser(String username, String password, String firstName, String lastName, long specialityId) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username).put("password", password).put("firstName", firstName)
                    .put("lastName", lastName).put("speciality", specialityId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        long id;
        synchronized (this) {
            id = createUser(body).id;
        }
        registerChat(id, password);
        return id;
    }

    /** Creates a referral from one user to another as /api/referrals/create does; returns its id. */
    public synchronized long addReferral(long fromId, long toId, String patientName, String reason) {
        Ref r = newReferral(fromId, toId);
        try {
            r.details.put("patientName", patientName).put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return r.id;
    }

    public synchronized void addFavorite(long userEnrollmentId, long physicianEnrollmentId) {
        List<Long> favorites = users.get(userEnrollmentId).favorites;
        if (!favorites.contains(physicianEnrollmentId)) {
            favorites.add(physicianEnrollmentId);
        }
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                serveImage(ex, path);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.toLowerCase().startsWith("multipart/");
            String text = new String(raw, StandardCharsets.UTF_8);
            JSONObject body = multipart ? new JSONObject() : new JSONObject(text);
            int code = 200;
            JSONObject out;
            Account chat = null;
            String chatPassword = null;
            synchronized (this) {
                lastBodies.put(path, multipart ? "<multipart " + raw.length + " bytes>" : text);
                boolean open = NO_AUTH.contains(path) || path.startsWith("/api/lookup/");
                Account caller = open ? null : caller(ex.getRequestHeaders().getFirst("Authorization"));
                if (!open && caller == null) {
                    code = 401;
                    out = error("Invalid or missing token");
                } else {
                    out = route(path, body, caller, multipart ? multipartFile(raw, type) : null);
                    if (out == null) {
                        code = 404;
                        out = error("No such endpoint: " + path);
                    } else if (CHAT_PATHS.contains(path) && "SUCCESS".equals(out.optString("status"))) {
                        chat = caller != null ? caller : byUsername(body.optString("username").trim());
                        chatPassword = chat.password;
                    }
                }
            }
            if (chat != null) {
                registerChat(chat.id, chatPassword);
            }
            send(ex, code, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error("Backend stand-in failed: " + e));
        }
    }

    private JSONObject route(String path, JSONObject b, Account caller, Object[] file) throws JSONException {
        switch (path) {
            case "/api/signup/validate/user": return validateUser(b);
            case "/api/signup/create/lite": return signup(b);
            case "/api/login": return login(b);
            case "/api/settings/forgot/password": return forgotPassword(b);
            case "/api/settings/password/reset": return resetPassword(b);
            case "/api/settings/password/update": return changePassword(b, caller);
            case "/api/settings/register/notification": return registerPush(b, caller);
            case "/api/profile/get": return profile(b);
            case "/api/profile/update": return updateProfile(b, caller, true);
            case "/api/profile/update/delta": return updateProfile(b, caller, false);
            case "/api/profile/image": return uploadImage(file, caller);
            case "/api/profile/getFavorite": return favorites(b);
            case "/api/physicians/search": return search(b);
            case "/api/referrals/create": return createReferral(b, caller);
            case "/api/referrals/list": return listReferrals(b, caller);
            case "/api/referrals/accept": return changeStatus(b.optLong("referralId"), "REFERRAL_ACCEPTED", caller, true);
            case "/api/referrals/reject": return changeStatus(b.optLong("referralId"), "REFERRAL_REJECTED", caller, true);
            case "/api/referrals/status/update": return changeStatus(b.optLong("referralId"), b.optString("status"), caller, false);
            case "/api/referrals/forward": return forward(b, caller);
            case "/api/referrals/recent/physicians": return recentPhysicians(b, caller);
            case "/api/referrals/analytics": return analytics(b, caller);
            default:
                if (path.startsWith("/api/lookup/")) {
                    return lookup(path.substring("/api/lookup/".length()));
                }
                return null;
        }
    }

    // ---- sign-up, sign-in, passwords ---------------------------------------------------------

    private JSONObject validateUser(JSONObject b) throws JSONException {
        String username = b.optString("username").trim();
        if (username.isEmpty()) {
            return error("Please enter a username");
        }
        return byUsername(username) != null ? error("User " + username + " already exists") : ok("Username is available");
    }

    private JSONObject signup(JSONObject b) throws JSONException {
        JSONObject check = validateUser(b);
        if (!"SUCCESS".equals(check.getString("status"))) {
            return check;
        }
        if (b.optString("password").isEmpty()) {
            return error("Please enter a password");
        }
        createUser(b);
        return ok("User created");
    }

    private Account createUser(JSONObject b) {
        Account a = new Account();
        a.id = nextUserId++;
        a.username = b.optString("username").trim();
        a.password = b.optString("password");
        JSONObject p = a.profile;
        try {
            for (String key : new String[]{"firstName", "lastName", "registrationNumber"}) {
                if (!b.isNull(key)) {
                    p.put(key, b.optString(key));
                }
            }
            p.put("fullName", (b.optString("firstName") + " " + b.optString("lastName")).trim());
            setLookup(p, "speciality", b.opt("speciality"));
            p.put(a.username.contains("@") ? "emailAddress" : "cellPhoneNumber", a.username);
            for (int i = 0; !b.optString("countryCode").isEmpty() && i < lookups.getJSONArray("countries").length(); i++) {
                JSONObject c = lookups.getJSONArray("countries").getJSONObject(i);
                if (c.optString("isd").equals(b.optString("countryCode").replace("+", ""))) {
                    setLookup(p, "country", c.getLong("id"));
                    break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        users.put(a.id, a);
        System.out.println("[backend] created physician " + a.id + " for " + a.username);
        return a;
    }

    private JSONObject login(JSONObject b) throws JSONException {
        Account a = byUsername(b.optString("username").trim());
        if (a == null || !a.password.equals(b.optString("password"))) {
            return error("Invalid username or password");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, a.id);
        JSONObject out = ok("Signed in").put("token", token).put("enrollmentId", a.id).put("username", a.username)
                .put("fullName", a.profile.optString("fullName")).put("imageUrlPrefix", imageUrlPrefix());
        return a.image == null ? out : out.put("profileImage", a.image);
    }

    private JSONObject forgotPassword(JSONObject b) throws JSONException {
        Account a = byUsername(b.optString("username").trim());
        if (a == null) {
            // ForgotPasswordTask reads verificationId even from an ERROR answer
            return error("No user " + b.optString("username")).put("verificationId", "");
        }
        String verificationId = Long.toHexString(random.nextLong());
        String code = String.format("%06d", random.nextInt(1000000));
        verifications.put(verificationId, new String[]{a.username, code});
        lastCodes.put(a.username, code);
        // No SMS is sent here, though the answer says one was: the code is only printed and kept
        // in lastCodes, where lastCode returns it.
        System.out.println("[backend] SMS to " + a.username + ": your password reset code is " + code);
        return ok("A reset code was sent to " + a.username).put("verificationId", verificationId);
    }

    private JSONObject resetPassword(JSONObject b) throws JSONException {
        String[] v = verifications.get(b.optString("verificationId"));
        if (v == null || !v[0].equalsIgnoreCase(b.optString("username").trim())) {
            return error("Invalid verification request");
        }
        if (!v[1].equals(b.optString("code").trim())) {
            return error("Invalid reset code");
        }
        if (b.optString("password").isEmpty()) {
            return error("Please enter a password");
        }
        verifications.remove(b.optString("verificationId"));
        byUsername(v[0]).password = b.optString("password");
        return ok("Password reset");
    }

    private JSONObject changePassword(JSONObject b, Account a) throws JSONException {
        if (!a.password.equals(b.optString("oldPassword"))) {
            return error("Old password is incorrect");
        }
        if (b.optString("password").isEmpty() || !b.optString("password").equals(b.optString("confirmPassword"))) {
            return error("New password and confirmation do not match");
        }
        a.password = b.optString("password");
        return ok("Password changed");
    }

    /** Creates (or re-sets) the chat account: prosodyctl register, when ixnorel.prosody.cfg is set. */
    private static void registerChat(long id, String password) {
        String cfg = System.getProperty("ixnorel.prosody.cfg");
        if (cfg == null || cfg.isEmpty()) {
            return;
        }
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg, "register", String.valueOf(id), XMPP_DOMAIN, password)
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int rc = p.waitFor();
            System.out.println("[backend] prosodyctl register " + id + "@" + XMPP_DOMAIN + ": exit " + rc + (output.isEmpty() ? "" : " " + output));
        } catch (IOException | InterruptedException e) {
            System.out.println("[backend] prosodyctl register failed: " + e);
        }
    }

    private JSONObject registerPush(JSONObject b, Account a) throws JSONException {
        if (b.optString("registrationId").isEmpty()) {
            return error("registrationId is required");
        }
        a.pushRegistrations++;
        return ok("Registered for notifications");
    }

    // ---- lookups and profiles ----------------------------------------------------------------

    private JSONObject lookup(String type) throws JSONException {
        String key = type.equalsIgnoreCase("countries") ? "countries" : type.equalsIgnoreCase("specialities") ? "specialities"
                : type.equalsIgnoreCase("superspecialities") ? "superSpecialities" : null;
        return key == null ? null : ok("").put(key, lookups.getJSONArray(key));
    }

    private JSONObject profile(JSONObject b) throws JSONException {
        Account a = users.get(b.optLong("enrollmentId"));
        return a == null ? error("No physician " + b.optLong("enrollmentId"))
                : physicianJson(a).put("status", "SUCCESS").put("message", "");
    }

    private JSONObject updateProfile(JSONObject b, Account a, boolean full) throws JSONException {
        JSONObject p = a.profile;
        for (String key : full ? FULL_SAVE_KEYS : PROFILE_KEYS) {
            if (!b.has(key) || b.isNull(key)) {
                if (full) {
                    setValue(p, key, null);
                }
            } else {
                setValue(p, key, b.get(key));
            }
        }
        if (!b.has("fullName") && (b.has("firstName") || b.has("lastName"))) {
            p.put("fullName", (p.optString("firstName") + " " + p.optString("lastName")).trim());
        }
        return ok("Profile saved");
    }

    private void setValue(JSONObject p, String key, Object value) throws JSONException {
        if (key.equals("speciality") || key.equals("superSpeciality") || key.equals("country")) {
            setLookup(p, key, value);
        } else if (value == null) {
            p.remove(key);
        } else {
            p.put(key, String.valueOf(value));
        }
    }

    /** Keeps the lookup id under key and its name under key + "Name"; an unknown or 0 id clears both. */
    private void setLookup(JSONObject p, String key, Object value) throws JSONException {
        String array = key.equals("country") ? "countries" : key.equals("speciality") ? "specialities" : "superSpecialities";
        String nameKey = key.equals("country") ? "name" : key + "Name";
        JSONObject item = findLookup(array, value);
        p.remove(key);
        p.remove(key + "Name");
        if (item != null) {
            p.put(key, item.getLong("id"));
            p.put(key + "Name", item.getString(nameKey));
        }
    }

    /** The lookup entry whose id (a number or its digits) is value, or null. */
    private JSONObject findLookup(String array, Object value) throws JSONException {
        JSONArray items = lookups.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getLong("id")).equals(String.valueOf(value).trim())) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject uploadImage(Object[] file, Account a) throws JSONException {
        if (file == null) {
            return error("No file part named \"file\"");
        }
        String name = a.id + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + file[1];
        images.put(name, (byte[]) file[0]);
        a.image = name;
        return ok("Profile image saved");
    }

    /** GET /images/<name>; any folder in between (e.g. the app's "2x") is ignored. */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = images.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private String imageUrlPrefix() {
        return baseUrl + "/images/";
    }

    /** Physician properties (as ExtractFromJsonServiceUtil.extractPhysician reads them) plus the stored ids. */
    private JSONObject physicianJson(Account a) {
        try {
            JSONObject p = new JSONObject(a.profile.toString());
            p.put("id", a.id).put("location", location(a)).put("imageBaseUrl", imageUrlPrefix());
            p.putOpt("imageFileName", a.image);
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SimpleEnrollment properties: id, fullName, profileImageUrl, location, speciality (its name). */
    private JSONObject enrollmentJson(Account a) throws JSONException {
        JSONObject e = new JSONObject().put("id", a.id).put("fullName", a.profile.optString("fullName"))
                .put("location", location(a)).put("speciality", a.profile.optString("specialityName"));
        return a.image == null ? e : e.put("profileImageUrl", imageUrlPrefix() + a.image);
    }

    private static String location(Account a) {
        StringBuilder s = new StringBuilder();
        for (String key : new String[]{"city", "state", "countryName"}) {
            String v = a.profile.optString(key).trim();
            if (!v.isEmpty()) {
                s.append(s.length() > 0 ? ", " : "").append(v);
            }
        }
        return s.toString();
    }

    private JSONObject favorites(JSONObject b) throws JSONException {
        Account a = users.get(b.optLong("enrollmentId"));
        if (a == null) {
            return error("No physician " + b.optLong("enrollmentId"));
        }
        JSONArray out = new JSONArray();
        for (Long fav : a.favorites) {
            if (users.containsKey(fav)) {
                out.put(enrollmentJson(users.get(fav)).put("favId", true));
            }
        }
        return ok("").put("favorites", out);
    }

    // ---- physician search --------------------------------------------------------------------

    private JSONObject search(JSONObject b) throws JSONException {
        String term = b.optString("searchTerm").trim().toLowerCase();
        long speciality = b.optLong("speciality"), superSpeciality = b.optLong("superSpeciality"), country = b.optLong("country");
        String state = b.optString("state").trim();
        List<Account> found = new ArrayList<>();
        for (Account a : users.values()) {
            JSONObject p = a.profile;
            if ((term.isEmpty() || p.optString("fullName").toLowerCase().contains(term))
                    && (speciality == 0 || p.optLong("speciality") == speciality)
                    && (superSpeciality == 0 || p.optLong("superSpeciality") == superSpeciality)
                    && (country == 0 || p.optLong("country") == country)
                    && (state.isEmpty() || p.optString("state").trim().equalsIgnoreCase(state))) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((Account a) -> a.profile.optString("fullName").toLowerCase()).thenComparingLong(a -> a.id));
        JSONArray page = new JSONArray();
        for (Account a : page(found, b)) {
            page.put(enrollmentJson(a));
        }
        return ok("").put("totalCount", found.size()).put("physicians", page);
    }

    /** The part of all that the request's offset and limit ask for. */
    private static <T> List<T> page(List<T> all, JSONObject b) {
        int from = Math.min(all.size(), b.optInt("offset"));
        return all.subList(from, Math.min(all.size(), from + b.optInt("limit")));
    }

    // ---- referrals ---------------------------------------------------------------------------

    private Ref newReferral(long from, long to) {
        Ref r = new Ref();
        r.id = nextReferralId++;
        r.from = from;
        r.to = to;
        r.createdOn = r.updatedOn = System.currentTimeMillis();
        referrals.put(r.id, r);
        return r;
    }

    private JSONObject createReferral(JSONObject b, Account caller) throws JSONException {
        if (b.optString("patientName").trim().isEmpty()) {
            return error("Patient name is required");
        }
        Account to = users.get(b.optLong("referringTo"));
        if (to == null || to == caller) {
            return error("Unknown physician " + b.optLong("referringTo"));
        }
        Ref r = newReferral(caller.id, to.id);
        for (String key : REFERRAL_KEYS) {
            if (!b.isNull(key)) {
                r.details.put(key, b.optString(key));
            }
        }
        return ok("Referral created").put("referralId", r.id);
    }

    private JSONObject listReferrals(JSONObject b, Account caller) throws JSONException {
        boolean incoming = !"OUTGOING".equalsIgnoreCase(b.optString("type"));
        List<Ref> found = new ArrayList<>();
        for (Ref r : referrals.values()) {
            if ((incoming ? r.to : r.from) == caller.id) {
                found.add(r);
            }
        }
        found.sort(NEWEST_FIRST);
        JSONArray page = new JSONArray();
        for (Ref r : page(found, b)) {
            page.put(referralJson(r));
        }
        return ok("").put("totalCount", found.size()).put("referrals", page);
    }

    private JSONObject referralJson(Ref r) {
        try {
            JSONObject o = new JSONObject(r.details.toString());
            o.put("id", r.id).put("status", r.status).put("createdOn", r.createdOn).put("updatedOn", r.updatedOn);
            o.put("referringFrom", enrollmentJson(users.get(r.from)));
            o.put("referringTo", enrollmentJson(users.get(r.to)));
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accept/reject: only the recipient; status update: sender or recipient. */
    private JSONObject changeStatus(long id, String status, Account caller, boolean recipientOnly) throws JSONException {
        Ref r = referrals.get(id);
        if (r == null || (r.to != caller.id && (recipientOnly || r.from != caller.id))) {
            return error("No referral " + id + " for this physician");
        }
        if (!STATUSES.contains(status)) {
            return error("Unknown status " + status);
        }
        r.status = status;
        r.updatedOn = System.currentTimeMillis();
        return ok("Referral updated").put("referralId", r.id);
    }

    private JSONObject forward(JSONObject b, Account caller) throws JSONException {
        Ref original = referrals.get(b.optLong("referralId"));
        if (original == null || original.to != caller.id) {
            return error("No referral " + b.optLong("referralId") + " for this physician");
        }
        Account to = users.get(b.optLong("referringTo"));
        if (to == null || to == caller) {
            return error("Unknown physician " + b.optLong("referringTo"));
        }
        Ref copy = newReferral(caller.id, to.id);
        copy.details = new JSONObject(original.details.toString());
        original.status = "REFERRAL_FORWARDED";
        original.updatedOn = copy.createdOn;
        return ok("Referral forwarded").put("referralId", copy.id);
    }

    private JSONObject recentPhysicians(JSONObject b, Account caller) throws JSONException {
        int limit = b.optInt("limit");
        List<Ref> sent = new ArrayList<>();
        for (Ref r : referrals.values()) {
            if (r.from == caller.id) {
                sent.add(r);
            }
        }
        sent.sort(NEWEST_FIRST);
        Set<Long> seen = new LinkedHashSet<>();
        for (Ref r : sent) {
            if (seen.size() < limit) {
                seen.add(r.to);
            }
        }
        JSONArray out = new JSONArray();
        for (Long id : seen) {
            out.put(enrollmentJson(users.get(id)));
        }
        return ok("").put("physicians", out);
    }

    private JSONObject analytics(JSONObject b, Account caller) throws JSONException {
        long start, end;
        try {
            start = parseDate(b.optString("startDate"), false);
            end = parseDate(b.optString("endDate"), true);
        } catch (ParseException e) {
            return error("Unreadable date: " + e.getMessage());
        }
        int in = 0, accepted = 0, forwarded = 0, rejected = 0, out = 0;
        for (Ref r : referrals.values()) {
            if (r.createdOn < start || r.createdOn > end) {
                continue;
            }
            if (r.from == caller.id) {
                out++;
            }
            if (r.to == caller.id) {
                in++;
                accepted += r.status.equals("REFERRAL_ACCEPTED") ? 1 : 0;
                forwarded += r.status.equals("REFERRAL_FORWARDED") ? 1 : 0;
                rejected += r.status.equals("REFERRAL_REJECTED") ? 1 : 0;
            }
        }
        return ok("").put("inboundCount", in).put("acceptedCount", accepted).put("forwardedCount", forwarded)
                .put("rejectedCount", rejected).put("outboundCount", out);
    }

    /** A yyyy-MM-dd date in local time; an end date means its last ms. */
    static long parseDate(String text, boolean endOfDay) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        long day = format.parse(text.trim()).getTime();
        return endOfDay ? day + 24L * 3600 * 1000 - 1 : day;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Account byUsername(String username) {
        for (Account a : users.values()) {
            if (a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    private Account caller(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Long id = tokens.get(authorization.substring("Bearer ".length()).trim());
        return id == null ? null : users.get(id);
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", "SUCCESS").put("message", message);
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("status", "ERROR", "message", message));
    }

    private static void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** {bytes, ".ext"} of the multipart part named "file", or null. */
    private static Object[] multipartFile(byte[] raw, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(raw, delimiter, 0); pos >= 0; ) {
            int start = pos + delimiter.length;
            int next = indexOf(raw, delimiter, start);
            int headerEnd = indexOf(raw, blank, start);
            if (next < 0 || headerEnd < 0) {
                return null;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            if (headerEnd < next && headers.contains("name=\"file\"")) {
                String ext = headers.toLowerCase().matches("(?s).*filename=\"[^\"]*\\.png\".*") ? ".png" : ".jpg";
                return new Object[]{Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2)), ext};
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
