// Local stand-in for the app's web API: the calls, each doing its work on the in-memory state,
// and the token scheme (Authenticate/AuthenticateToken issue tokens, every other call checks them).
package localserver;

import static localserver.Store.bool;
import static localserver.Store.byNum;
import static localserver.Store.copy;
import static localserver.Store.num;
import static localserver.Store.nums;
import static localserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {
    interface Handler {
        JsonElement handle(Call c);
    }

    /** One request: its JSON body, the signed-in user (null on public calls), the path segments after the name. */
    static final class Call {
        JsonObject body;
        JsonObject user;
        String[] args;
        /** The server's base URL as the client reached it, for links to its own files. */
        String base;
        com.sun.net.httpserver.Headers headers;
        /** The userMessage of a successful answer. */
        String message = "";
    }

    /** A business failure: answered with HTTP 200, success false and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** Calls the app makes before anybody signs in (start-up theme, languages, countries) and the sign-in calls. */
    private static final Set<String> PUBLIC = Set.of("authenticate", "authenticatetoken", "getactivemobiletheme", "getlanguages", "getcountriesandstates");
    private static final String[] USER_HIDDEN = {"Password", "Profile"};

    final Store s;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> clientTokens = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    Api(Store store) {
        s = store;
        auth();
        startCalls();
        homeCalls();
        leadCalls();
        groupCalls();
        moreCalls();
        leadDetailCalls();
        actionPathCalls();
        shareCalls();
        videoSampleCalls();
        eventCalls();
        statsCalls();
        messageCalls();
    }

    Handler handler(String name) {
        return handlers.get(name.toLowerCase());
    }

    boolean isPublic(String name) {
        return PUBLIC.contains(name.toLowerCase());
    }

    /** The user whose session the token headers carry, or null (then the call answers 401). */
    JsonObject userFor(String authenticationToken, String clientToken) {
        Long pk = authenticationToken == null ? null : sessions.get(authenticationToken);
        JsonObject user = pk == null ? null : s.find("users", "MainPK", pk);
        return user != null && (clientToken == null || clientToken.equals(str(user, "ClientToken"))) ? user : null;
    }

    /** The user with this name (any letter case) and password, or null. */
    JsonObject credentials(String userName, String password) {
        for (JsonObject u : s.all("users")) {
            if (userName != null && userName.equalsIgnoreCase(str(u, "UserName")) && password != null && password.equals(str(u, "Password"))) return u;
        }
        return null;
    }

    void expireTokens() {
        sessions.clear();
    }

    private void on(String name, Handler h) {
        handlers.put(name.toLowerCase(), h);
    }

    /** Dates as the app reads them: always with seconds, which LocalDateTime.toString() drops at a whole minute. */
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(SECONDS);
    }

    private static long me(Call c) {
        return num(c.user, "MainPK");
    }

    private List<JsonObject> mine(String entity, Call c) {
        return s.where(entity, o -> num(o, "MainFK") == me(c));
    }

    private JsonObject mineOne(String entity, String key, long pk, Call c, String missing) {
        JsonObject o = s.find(entity, key, pk);
        if (o == null || num(o, "MainFK") != me(c)) throw new Fail(missing);
        return o;
    }

    /** Items in the asked culture, else in en-US (the server's default culture). */
    private List<JsonObject> localized(String entity, String culture) {
        String want = culture == null ? "en-us" : culture.replace('_', '-').toLowerCase();
        List<JsonObject> items = s.where(entity, o -> want.equalsIgnoreCase(str(o, "CultureName")));
        return items.isEmpty() ? s.where(entity, o -> "en-US".equalsIgnoreCase(str(o, "CultureName"))) : items;
    }

    private static JsonArray list(List<JsonObject> items, Comparator<JsonObject> order, String... hidden) {
        return Store.array(items, order, hidden);
    }

    // region Sign-in

    private void auth() {
        on("Authenticate", c -> {
            JsonObject user = credentials(str(c.body, "UserName"), str(c.body, "Password"));
            if (user == null) throw new Fail("The user name or password is incorrect.");
            String clientToken = UUID.randomUUID().toString();
            clientTokens.put(clientToken, num(user, "MainPK"));
            return signIn(user, clientToken);
        });
        on("AuthenticateToken", c -> {
            Long pk = clientTokens.get(str(c.body, "ClientToken"));
            if (pk == null) throw new Fail("The sign-in link is not valid any more.");
            return signIn(s.find("users", "MainPK", pk), str(c.body, "ClientToken"));
        });
    }

    private JsonElement signIn(JsonObject user, String clientToken) {
        String token = UUID.randomUUID().toString();
        sessions.values().remove(num(user, "MainPK"));
        sessions.put(token, num(user, "MainPK"));
        user.addProperty("Token", token);
        user.addProperty("ClientToken", clientToken);
        user.addProperty("SignatureToken", UUID.randomUUID().toString());
        return copy(user, USER_HIDDEN);
    }

    // endregion

    // region Start-up: theme, menu, lookups, profile, badges, stats

    private void startCalls() {
        on("GetActiveMobileTheme", c -> {
            JsonObject theme = s.where("themes", t -> bool(t, "IsActive")).stream().findFirst().orElse(null);
            if (theme == null) throw new Fail("No theme is active.");
            String since = str(c.body, "LastUpdateDate");
            boolean unchanged = str(theme, "ThemeKey").equals(str(c.body, "PreviousThemeKey")) && since != null && since.compareTo(str(theme, "DateModified")) >= 0;
            return unchanged ? JsonNull.INSTANCE : copy(theme, "IsActive");
        });
        on("GetMobileMenuActions", c -> list(localized("menuActions", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetLeadContactTypes", c -> list(localized("contactTypes", str(c.body, "DeviceCultureName")), byNum("ContactTypeID")));
        on("GetLeadStatuses", c -> {
            JsonArray out = list(localized("leadStatuses", str(c.body, "DeviceCultureName")), byNum("SortOrder"));
            // The status chips' art (the seed names none): a plain disc per status, served by file().
            for (JsonElement e : out) {
                JsonObject status = e.getAsJsonObject();
                if (str(status, "Image") == null) status.addProperty("Image", c.base + "files/statuses/" + str(status, "StatusKey") + ".png");
            }
            return out;
        });
        on("GetLanguages", c -> list(s.all("languages"), byNum("LanguagePK")));
        on("GetCountriesAndStates", c -> {
            boolean activeOnly = bool(c.body, "FilterActive");
            return list(s.where("countries", o -> !activeOnly || bool(o, "IsActive")), Comparator.comparing(o -> str(o, "Name")), "IsActive");
        });
        on("GetMobileProfile", c -> profile(c.user).deepCopy());
        on("SaveMobileProfile", c -> {
            JsonObject profile = profile(c.user);
            for (String key : c.body.keySet()) {
                String to = key.equals("ShowPhone") ? "ShouldShowPhone" : key.equals("ShowEmail") ? "ShouldShowEmail" : key;
                profile.add(to, c.body.get(key));
                if (Set.of("FirstName", "LastName", "Email", "Phone").contains(key)) c.user.add(key, c.body.get(key));
            }
            return profile.deepCopy();
        });
        on("UpdateUserTOSAcceptanceStatus", c -> {
            c.user.addProperty("AcceptedTermsOfService", bool(c.body, "AcceptanceStatus"));
            return JsonNull.INSTANCE;
        });
        on("UpdateShouldShowWelcomeVideos", c -> {
            c.user.addProperty("ShouldShowWelcomeVideos", bool(c.body, "ShouldShowWelcomeVideos"));
            return JsonNull.INSTANCE;
        });
        // A badge is achieved when the user holds at least Min items of its Entity; achieved
        // badges are assigned once.
        on("ProcessUserBadges", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject badge : s.all("badges")) {
                boolean achieved = mine(str(badge, "Entity"), c).size() >= num(badge, "Min");
                long badgePK = num(badge, "BadgePK");
                if (achieved && s.where("userBadges", b -> num(b, "MainFK") == me(c) && num(b, "BadgePK") == badgePK).isEmpty()) {
                    JsonObject assigned = new JsonObject();
                    assigned.addProperty("MainFK", me(c));
                    assigned.addProperty("BadgePK", badgePK);
                    assigned.addProperty("DateAssigned", now());
                    s.insert("userBadges", "UserBadgePK", assigned);
                }
                JsonObject r = new JsonObject();
                r.add("Name", badge.get("Name"));
                r.add("Qualification", badge.get("Qualification"));
                r.addProperty("Achieved", achieved ? 1 : 0);
                r.addProperty("BadgePK", badgePK);
                out.add(r);
            }
            return out;
        });
        on("ChangeStat", c -> record("stats", c));
        on("LogEventStat", c -> record("eventStats", c));
        on("GetUserAppStats", c -> {
            String from = str(c.body, "StartDate"), to = str(c.body, "EndDate");
            Map<String, Long> counts = new LinkedHashMap<>();
            for (JsonObject stat : mine("stats", c)) {
                String date = str(stat, "DateLogged");
                if ((from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0)) {
                    counts.merge(str(stat, "StatKey"), num(stat, "Value"), Long::sum);
                }
            }
            JsonArray out = new JsonArray();
            counts.forEach((key, count) -> {
                JsonObject r = new JsonObject();
                r.addProperty("StatKey", key);
                r.addProperty("DisplayName", key.replace('_', ' '));
                r.addProperty("StatCount", count);
                out.add(r);
            });
            return out;
        });
    }

    private static JsonObject profile(JsonObject user) {
        if (!user.has("Profile")) user.add("Profile", new JsonObject());
        return user.getAsJsonObject("Profile");
    }

    private JsonElement record(String entity, Call c) {
        JsonObject stat = c.body.deepCopy();
        stat.addProperty("MainFK", me(c));
        stat.addProperty("DateLogged", now());
        s.insert(entity, "StatPK", stat);
        return JsonNull.INSTANCE;
    }

    // endregion

    // region Home tab: counters, news, optimisms, actions, samples, events, welcome videos, alerts

    private void homeCalls() {
        on("GetUnreadUserAlertCount", c -> new JsonPrimitive(mine("alerts", c).stream().filter(a -> !bool(a, "IsRead")).count()));
        on("GetUnreadMessagesCount", c -> new JsonPrimitive(s.where("messages", m -> num(m, "memberID") == me(c) && !bool(m, "isRead")).size()));
        on("GetUserAlerts", c -> list(mine("alerts", c), Comparator.comparing((JsonObject a) -> str(a, "DateToSend")).reversed()));
        on("MarkUserAlertsAsRead", c -> markAlerts(c, nums(c.body, "AlertPKs")));
        on("MarkAllUserAlertsAsRead", c -> markAlerts(c, null));
        on("DeleteUserAlerts", c -> {
            List<Long> pks = nums(c.body, "AlertPKs");
            s.all("alerts").removeIf(a -> num(a, "MainFK") == me(c) && pks.contains(num(a, "AlertPK")));
            return JsonNull.INSTANCE;
        });
        on("GetSmartNewsFeed", c -> {
            String now = now(), title = str(c.body, "Title");
            List<String> categories = strings(c.body.get("CategoryKeys"));
            List<JsonObject> news = s.where("news", n -> (str(n, "ExpireDate") == null || str(n, "ExpireDate").compareTo(now) > 0)
                    && (title == null || String.valueOf(str(n, "Title")).toLowerCase().contains(title.toLowerCase()))
                    && (categories.isEmpty() || strings(n.get("CategoryKeys")).stream().anyMatch(categories::contains)));
            news.sort(Comparator.comparing((JsonObject n) -> !bool(n, "IsPinned")).thenComparing(byNum("PinPriority"))
                    .thenComparing(Comparator.comparing((JsonObject n) -> str(n, "PublishDate")).reversed()));
            int start = 0;
            if (c.body.has("LastArticleFK")) {
                for (int i = 0; i < news.size(); i++) if (num(news.get(i), "ArticlePK") == num(c.body, "LastArticleFK")) start = i + 1;
            }
            long length = c.body.has("Length") ? num(c.body, "Length") : 30;
            return list(news.subList(start, (int) Math.min(news.size(), start + length)), null);
        });
        on("GetOptimismLibrary", c -> list(s.all("optimisms"), byNum("Order")));
        on("GetLeadSampleOrders", c -> {
            JsonArray out = list(mine("sampleOrders", c), Comparator.comparing((JsonObject o) -> str(o, "DateRequested")).reversed());
            for (JsonElement order : out) {
                JsonObject lead = s.find("leads", "LeadPK", num(order.getAsJsonObject(), "LeadFK"));
                if (lead != null) order.getAsJsonObject().add("Lead", lead.deepCopy());
            }
            return out;
        });
        on("GetMyEvents", c -> tickets(mine("myEvents", c), c));
        // The registered events that start from today to DayRange days ahead.
        on("GetRegisteredEvents", c -> {
            LocalDate today = LocalDate.now();
            return tickets(inRange(mine("myEvents", c), "startDate", today.toString(), today.plusDays(num(c.body, "DayRange")) + "T23:59:59"), c);
        });
        on("GetWelcomeVideos", c -> list(s.all("welcomeVideos"), null));
    }

    private static JsonArray tickets(List<JsonObject> events, Call c) {
        JsonArray out = list(events, Comparator.comparing(e -> str(e, "startDate")), "MainFK");
        // The ticket's QR image is served by the events service: a stored path gets this server's URL.
        out.forEach(e -> e.getAsJsonObject().addProperty("qRcodeURL", c.base + String.valueOf(str(e.getAsJsonObject(), "qRcodeURL"))));
        return out;
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) array.getAsJsonArray().forEach(k -> out.add(k.getAsString()));
        return out;
    }

    private JsonElement markAlerts(Call c, List<Long> pks) {
        for (JsonObject a : mine("alerts", c)) if (pks == null || pks.contains(num(a, "AlertPK"))) a.addProperty("IsRead", true);
        return JsonNull.INSTANCE;
    }

    // endregion

    // region Leads

    private void leadCalls() {
        on("GetUserLeads", c -> {
            List<Long> types = nums(c.body, "ContactTypes"), statuses = nums(c.body, "StatusFK");
            String search = str(c.body, "SearchString") == null ? "" : str(c.body, "SearchString").toLowerCase();
            List<JsonObject> leads = s.where("leads", l -> num(l, "MainFK") == me(c)
                    && (types.isEmpty() || types.contains(num(l, "LeadTypeFK")))
                    && (statuses.isEmpty() || statuses.contains(num(l, "StatusFK")))
                    && (str(l, "FirstName") + " " + str(l, "LastName") + " " + str(l, "Email") + " " + str(l, "Phone1")).toLowerCase().contains(search));
            leads.sort(Comparator.comparing((JsonObject l) -> String.valueOf(str(l, "LastName")).toLowerCase())
                    .thenComparing(l -> String.valueOf(str(l, "FirstName")).toLowerCase()));
            int offset = (int) Math.min(leads.size(), num(c.body, "Offset"));
            int rows = c.body.has("Rows") ? (int) num(c.body, "Rows") : leads.size();
            JsonArray out = new JsonArray();
            for (JsonObject l : leads.subList(offset, Math.min(leads.size(), offset + rows))) out.add(bool(c.body, "ShouldGetShortLeads") ? shortLead(l) : l.deepCopy());
            return out;
        });
        on("GetUserLead", c -> {
            JsonObject lead = mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found.");
            return bool(c.body, "ShouldGetShortLead") ? shortLead(lead) : lead.deepCopy();
        });
        on("AddUpdateUserLead", c -> {
            JsonObject lead;
            if (num(c.body, "LeadPK") != 0) {
                lead = mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found.");
            } else {
                lead = new JsonObject();
                lead.addProperty("MainFK", me(c));
                lead.addProperty("DateCreated", now());
                JsonObject type = s.where("contactTypes", t -> bool(t, "IsDefault")).stream().findFirst().orElse(null);
                lead.addProperty("LeadTypeFK", type == null ? 1 : num(type, "ContactTypeID"));
                s.insert("leads", "LeadPK", lead);
                // An entity of its own, as the seeded leads are: the email calls name it by its LeadPK.
                lead.addProperty("EntityFK", num(lead, "LeadPK"));
            }
            for (String key : c.body.keySet()) if (!key.equals("LeadPK")) lead.add(key, c.body.get(key));
            return lead.deepCopy();
        });
        on("DeleteUserLead", c -> {
            mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found.");
            deleteLeads(c, List.of(num(c.body, "LeadPK")));
            return JsonNull.INSTANCE;
        });
        on("DeleteUserLeads", c -> {
            deleteLeads(c, nums(c.body, "LeadPKs"));
            return JsonNull.INSTANCE;
        });
    }

    private static byte[] dot(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(argb, true));
        g.fillOval(0, 0, 32, 32);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The outside chart service's QR (chart?cht=qr&chs=WxH&chl=TEXT): a PNG of the text at that size, drawn by ZXing. */
    static byte[] chart(String query) {
        java.util.Map<String, String> q = new java.util.HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length == 2 ? java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8) : "");
        }
        if (!"qr".equals(q.get("cht")) || !q.getOrDefault("chs", "").matches("\\d+x\\d+")) return null;
        String[] size = q.get("chs").split("x");
        // Only cht, chs and chl are read here; any other parameter, such as chld (the
        // error-correction level and margin, which the outside chart service applies), is ignored,
        // so the code is always drawn with ZXing's defaults.
        return qr(q.getOrDefault("chl", ""), Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /** A QR code of [text] as a black-on-white PNG of that size, drawn by ZXing; null when it can't be encoded. */
    static byte[] qr(String text, int width, int height) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, width, height);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (com.google.zxing.WriterException | java.io.IOException e) {
            return null;
        }
    }

    private static JsonObject shortLead(JsonObject lead) {
        JsonObject out = new JsonObject();
        for (String key : List.of("LeadPK", "FirstName", "LastName", "Email", "Phone1", "PictureURL", "StatusFK", "LeadTypeFK", "EntityFK", "ContactKey")) {
            if (lead.has(key)) out.add(key, lead.get(key));
        }
        return out;
    }

    private void deleteLeads(Call c, List<Long> pks) {
        s.all("leads").removeIf(l -> num(l, "MainFK") == me(c) && pks.contains(num(l, "LeadPK")));
        for (JsonObject g : mine("groups", c)) g.add("LeadPKs", pkArray(nums(g, "LeadPKs"), pks, false));
    }

    // endregion

    // region Lead groups

    private void groupCalls() {
        on("GetLeadGroups", c -> groups(mine("groups", c)));
        on("GetLeadGroup", c -> group(mineOne("groups", "GroupPK", num(c.body, "GroupPK"), c, "The group was not found.")));
        on("GetGroupsForLead", c -> groups(s.where("groups", g -> num(g, "MainFK") == me(c) && nums(g, "LeadPKs").contains(num(c.body, "LeadPK")))));
        on("AddUpdateLeadGroup", c -> {
            JsonObject g;
            if (num(c.body, "GroupPK") != 0) {
                g = mineOne("groups", "GroupPK", num(c.body, "GroupPK"), c, "The group was not found.");
            } else {
                if (str(c.body, "Name") == null || str(c.body, "Name").isBlank()) throw new Fail("The group needs a name.");
                g = new JsonObject();
                g.addProperty("MainFK", me(c));
                g.add("LeadPKs", new JsonArray());
                s.insert("groups", "GroupPK", g);
            }
            if (c.body.has("Name")) g.add("Name", c.body.get("Name"));
            if (c.body.has("Description")) g.add("Description", c.body.get("Description"));
            return group(g);
        });
        on("DeleteLeadGroup", c -> {
            mineOne("groups", "GroupPK", num(c.body, "GroupPK"), c, "The group was not found.");
            s.delete("groups", "GroupPK", num(c.body, "GroupPK"));
            return JsonNull.INSTANCE;
        });
        on("DeleteLeadGroups", c -> {
            List<Long> pks = nums(c.body, "GroupPKs");
            s.all("groups").removeIf(g -> num(g, "MainFK") == me(c) && pks.contains(num(g, "GroupPK")));
            return JsonNull.INSTANCE;
        });
        on("AddLeadsToLeadGroup", c -> changeMembers(c, true));
        on("RemoveLeadsFromLeadGroup", c -> changeMembers(c, false));
    }

    private JsonElement changeMembers(Call c, boolean add) {
        JsonObject g = mineOne("groups", "GroupPK", num(c.body, "GroupPK"), c, "The group was not found.");
        List<Long> pks = new ArrayList<>();
        for (long pk : nums(c.body, "LeadPKs")) if (!add || num(s.find("leads", "LeadPK", pk), "MainFK") == me(c)) pks.add(pk);
        g.add("LeadPKs", pkArray(nums(g, "LeadPKs"), pks, add));
        return group(g);
    }

    private static JsonArray pkArray(List<Long> current, List<Long> change, boolean add) {
        Set<Long> pks = new LinkedHashSet<>(current);
        if (add) pks.addAll(change); else pks.removeAll(change);
        JsonArray out = new JsonArray();
        pks.forEach(out::add);
        return out;
    }

    private JsonArray groups(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.stream().sorted(Comparator.comparing(g -> String.valueOf(str(g, "Name")))).forEach(g -> out.add(group(g)));
        return out;
    }

    private JsonObject group(JsonObject g) {
        JsonObject out = copy(g, "LeadPKs");
        JsonArray leads = new JsonArray();
        for (long pk : nums(g, "LeadPKs")) {
            JsonObject lead = s.find("leads", "LeadPK", pk);
            if (lead != null) leads.add(lead.deepCopy());
        }
        out.add("Leads", leads);
        return out;
    }

    // endregion

    // region More tab: smart cloud

    private void moreCalls() {
        // One cloud directory ("" is the root): the path to it, its parent, its sub-folders and files; with Search,
        // the files anywhere below it whose name holds the text. Files link to this server's files/ path.
        on("GetA3Items", c -> {
            String dir = str(c.body, "Directory") == null ? "" : str(c.body, "Directory");
            String search = str(c.body, "Search");
            boolean searching = search != null && !search.isBlank();
            JsonObject out = new JsonObject();
            out.addProperty("CloudName", "Smart Cloud");
            out.addProperty("CurrentFolder", dir.isEmpty() ? "Smart Cloud" : dir.substring(dir.lastIndexOf('/') + 1));
            out.addProperty("CurrentDirectory", dir);
            out.add("ParentDirectory", dir.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(parentOf(dir)));
            JsonArray path = new JsonArray();
            String at = "";
            path.add(cloudDirectory("Smart Cloud", ""));
            for (String part : dir.isEmpty() ? new String[0] : dir.split("/")) {
                at = at.isEmpty() ? part : at + "/" + part;
                path.add(cloudDirectory(part, at));
            }
            out.add("Directory", path);
            JsonArray folders = new JsonArray();
            if (!searching) for (JsonObject f : s.all("cloudFolders")) if (dir.equals(parentOf(str(f, "Key")))) folders.add(f.deepCopy());
            out.add("Folders", folders);
            JsonArray files = new JsonArray();
            for (JsonObject f : s.all("cloudFiles")) {
                String key = str(f, "Key");
                boolean shown = searching
                        ? (dir.isEmpty() || key.startsWith(dir + "/")) && str(f, "FileName").toLowerCase().contains(search.toLowerCase())
                        : dir.equals(parentOf(key));
                if (!shown) continue;
                JsonObject file = copy(f, "Content");
                file.addProperty("FileLink", c.base + "files/" + key);
                file.addProperty("Size", str(f, "Content").length());
                files.add(file);
            }
            out.add("Files", files);
            return out;
        });
        // The FAQ in its groups, each group's questions by SortOrder.
        on("GetFAQs", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : localized("faqGroups", str(c.body, "DeviceCultureName"))) {
                JsonObject group = copy(g, "FAQs");
                List<JsonObject> faqs = new ArrayList<>();
                g.getAsJsonArray("FAQs").forEach(f -> faqs.add(f.getAsJsonObject()));
                group.add("FAQs", list(faqs, byNum("SortOrder")));
                out.add(group);
            }
            return out;
        });
        on("GetNewsFeedCategories", c -> list(localized("newsCategories", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetTrainingVideoCategories", c -> list(localized("trainingVideoCategories", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetTrainingVideos", c -> list(localized("trainingVideos", str(c.body, "DeviceCultureName")), byNum("TrainingVideoPK")));
        // Every badge, and the collections with their badges; a badge the user was assigned (ProcessUserBadges)
        // carries its DateAssigned, the others none.
        on("GetBadgesAndCollections", c -> {
            Map<Long, JsonObject> badges = new LinkedHashMap<>();
            for (JsonObject b : s.all("badges")) {
                JsonObject badge = copy(b, "Entity", "Min", "Qualification");
                badge.addProperty("BadgeKey", "badge_" + num(b, "BadgePK"));
                badge.add("Description", b.get("Qualification"));
                for (String image : new String[] {"BadgeIcon", "BadgeSilhouetteIcon", "BadgeImage"}) {
                    badge.addProperty(image, c.base + "files/badges/" + num(b, "BadgePK") + "-" + image + ".png");
                }
                s.where("userBadges", u -> num(u, "MainFK") == me(c) && num(u, "BadgePK") == num(b, "BadgePK"))
                        .forEach(u -> badge.add("DateAssigned", u.get("DateAssigned")));
                badges.put(num(b, "BadgePK"), badge);
            }
            JsonArray collections = new JsonArray();
            for (JsonObject col : s.all("badgeCollections")) {
                JsonObject collection = copy(col, "BadgePKs");
                JsonArray in = new JsonArray();
                for (long pk : nums(col, "BadgePKs")) if (badges.containsKey(pk)) in.add(badges.get(pk).deepCopy());
                collection.add("CollectionBadges", in);
                collections.add(collection);
            }
            JsonObject out = new JsonObject();
            out.add("Badges", list(new ArrayList<>(badges.values()), byNum("BadgePK")));
            out.add("Collections", collections);
            return out;
        });
        // The picture is kept and served under files/; the profile links to it.
        on("UploadMobileProfilePicture", c -> {
            String data = str(c.body, "Base64ImageData");
            if (data == null || data.isEmpty()) throw new Fail("No picture was sent.");
            String key = "pictures/" + me(c) + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(key, java.util.Base64.getMimeDecoder().decode(data));
            String url = c.base + "files/" + key;
            profile(c.user).addProperty("ProfilePictureURL", url);
            return new JsonPrimitive(url);
        });
        on("DeleteMobileProfilePicture", c -> {
            profile(c.user).addProperty("ProfilePictureURL", "");
            return JsonNull.INSTANCE;
        });
    }

    /** The bytes of the cloud file or uploaded picture under this key, or null. */
    byte[] file(String key) {
        if (pictures.containsKey(key)) return pictures.get(key);
        for (JsonObject f : s.all("cloudFiles")) if (key.equals(str(f, "Key"))) return str(f, "Content").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (key.matches("badges/\\d+-\\w+\\.png") && s.find("badges", "BadgePK", Long.parseLong(key.substring(7, key.indexOf('-')))) != null) return dot(0xFFD4A017); // a badge's icon or image: one solid disc
        for (JsonObject status : s.all("leadStatuses")) {
            if (key.equals("statuses/" + str(status, "StatusKey") + ".png")) return dot(java.awt.Color.HSBtoRGB(num(status, "StatusID") * 0.27f, 0.7f, 0.8f));
        }
        return null;
    }

    private static String parentOf(String key) {
        return key.contains("/") ? key.substring(0, key.lastIndexOf('/')) : "";
    }

    private static JsonObject cloudDirectory(String name, String directory) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("Directory", directory);
        return o;
    }

    // endregion

    // region Lead detail: notes, logs, orders, reminders, running campaigns, stats, picture, opt-in

    private void leadDetailCalls() {
        on("GetClientContacts", c -> {
            // Leads added since the user last asked (by the website or the app): the app reloads its list when any are.
            String since = str(c.user, "ContactsCheckedDate");
            c.user.addProperty("ContactsCheckedDate", now());
            JsonObject out = new JsonObject();
            out.addProperty("ContactsAdded", since == null ? 0 : mine("leads", c).stream().filter(l -> String.valueOf(str(l, "DateCreated")).compareTo(since) > 0).count());
            out.addProperty("ContactsUpdated", 0);
            out.addProperty("ContactsConverted", 0);
            out.addProperty("ContactsDeleted", 0);
            return out;
        });
        on("GetOptOutEmailHtml", c -> {
            JsonObject lead = myLead(c, "LeadPK");
            String link = "https://" + str(c.user, "SiteUrl") + ".brand.example/preferences?lead=" + num(lead, "LeadPK");
            JsonObject out = new JsonObject();
            out.addProperty("Subject", "Your email and text message preferences");
            out.addProperty("OptOutEmailHtml", "<p>Hi " + str(lead, "FirstName") + ",</p><p>Choose the messages you want from "
                    + str(c.user, "FirstName") + ": <a href=\"" + link + "\">Preferences</a></p><p>Questions? <a href=\"mailto:"
                    + str(c.user, "Email") + "\">Write to me</a></p>");
            return out;
        });
        on("UploadLeadProfilePicture", c -> {
            JsonObject lead = myLead(c, "LeadPK");
            String data = str(c.body, "Base64ImageData");
            if (data == null || data.isBlank()) throw new Fail("The picture is empty.");
            // The picture is kept and served under files/; the lead links to it.
            String key = "pictures/lead-" + num(lead, "LeadPK") + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(key, java.util.Base64.getMimeDecoder().decode(data));
            lead.addProperty("PictureURL", c.base + "files/" + key);
            return new JsonPrimitive(str(lead, "PictureURL"));
        });
        on("DeleteLeadProfilePicture", c -> {
            myLead(c, "LeadPK").add("PictureURL", JsonNull.INSTANCE);
            return JsonNull.INSTANCE;
        });
        on("GetPelleVel", c -> list(s.where("leadNotes", n -> num(n, "MainLeadFK") == num(myLead(c, "LeadPK"), "LeadPK")),
                Comparator.comparing((JsonObject n) -> str(n, "DateEntered")).reversed()));
        on("AddUpdateLeadNote", c -> {
            JsonObject lead = myLead(c, "LeadPK");
            String text = str(c.body, "Content");
            if (text == null || text.isBlank()) throw new Fail("The note is empty.");
            JsonObject note = s.find("leadNotes", "MainLead_NotesPK", num(c.body, "NotePK"));
            if (note == null || num(note, "MainLeadFK") != num(lead, "LeadPK")) {
                if (num(c.body, "NotePK") != 0) throw new Fail("The note was not found.");
                note = new JsonObject();
                note.addProperty("MainLeadFK", num(lead, "LeadPK"));
                note.addProperty("EnterMainFK", me(c));
                s.insert("leadNotes", "MainLead_NotesPK", note);
            }
            note.addProperty("Note", text);
            note.addProperty("DateEntered", now());
            return note.deepCopy();
        });
        on("DeleteLeadNote", c -> {
            long lead = num(myLead(c, "LeadPK"), "LeadPK"), pk = num(c.body, "NotePK");
            if (!s.all("leadNotes").removeIf(n -> num(n, "MainLeadFK") == lead && num(n, "MainLead_NotesPK") == pk)) throw new Fail("The note was not found.");
            return JsonNull.INSTANCE;
        });
        on("GetLeadLogs", c -> {
            long lead = num(myLead(c, "LeadPK"), "LeadPK");
            JsonArray out = list(s.where("leadLogs", l -> num(l, "LeadFK") == lead), Comparator.comparing((JsonObject l) -> str(l, "DateLogged")).reversed(), "LeadFK");
            for (JsonElement log : out) {
                JsonObject type = s.find("leadLogTypes", "LogType", num(log.getAsJsonObject(), "LogType"));
                log.getAsJsonObject().addProperty("LogTypeLabel", type == null ? "Activity" : str(type, "Label"));
                log.getAsJsonObject().addProperty("IconUrl", type == null ? null : str(type, "IconUrl"));
            }
            return out;
        });
        on("AddLeadLog", c -> {
            JsonObject log = new JsonObject();
            log.addProperty("LeadFK", num(myLead(c, "LeadPK"), "LeadPK"));
            log.addProperty("LogType", num(c.body, "LogType"));
            log.addProperty("Content", str(c.body, "ContentKey"));
            log.addProperty("DateLogged", now());
            s.insert("leadLogs", "LeadLogPK", log);
            return JsonNull.INSTANCE;
        });
        on("GetContactOrderHistory", c -> {
            long lead = num(myLead(c, "MainLeadFK"), "LeadPK");
            return list(s.where("leadOrders", o -> num(o, "LeadFK") == lead), Comparator.comparing((JsonObject o) -> str(o, "Date")).reversed(), "LeadFK");
        });
        on("ScheduleLeadReminder", c -> {
            JsonObject lead = myLead(c, "LeadPK");
            String title = str(c.body, "Title"), date = str(c.body, "DateToSend");
            if (title == null || title.isBlank() || date == null || date.isBlank()) throw new Fail("A reminder needs a title and a date.");
            JsonObject r = new JsonObject();
            r.addProperty("MainFK", me(c));
            r.addProperty("LeadFK", num(lead, "LeadPK"));
            r.addProperty("Title", title);
            r.addProperty("Description", str(c.body, "Message"));
            r.addProperty("DateToSend", date);
            s.insert("reminders", "ReminderPK", r);
            return JsonNull.INSTANCE;
        });
        on("GetReminders", c -> {
            long lead = num(myLead(c, "LeadFK"), "LeadPK");
            JsonArray out = list(s.where("reminders", r -> num(r, "LeadFK") == lead), Comparator.comparing(r -> str(r, "DateToSend")), "MainFK");
            for (JsonElement r : out) r.getAsJsonObject().add("Lead", s.find("leads", "LeadPK", lead).deepCopy());
            return out;
        });
        on("DeleteReminders", c -> {
            List<Long> pks = nums(c.body, "ReminderPKs");
            s.all("reminders").removeIf(r -> num(r, "MainFK") == me(c) && pks.contains(num(r, "ReminderPK")));
            return JsonNull.INSTANCE;
        });
        on("GetOngoingEmailCampaigns", c -> {
            long lead = num(myLead(c, "LeadFK"), "LeadPK");
            return list(s.where("runningCampaigns", r -> num(r, "LeadFK") == lead), Comparator.comparing(r -> str(r, "DateStarted")), "MainFK");
        });
        on("StopEmailCampaignForContact", c -> {
            JsonObject lead = s.where("leads", l -> num(l, "MainFK") == me(c) && num(l, "EntityFK") == num(c.body, "EntityFK")
                    && num(l, "LeadTypeFK") == num(c.body, "ContactTypeFK")).stream().findFirst().orElseThrow(() -> new Fail("The lead was not found."));
            long campaign = num(c.body, "EmailCampaignFK");
            if (!s.all("runningCampaigns").removeIf(r -> num(r, "LeadFK") == num(lead, "LeadPK") && num(r, "EmailCampaignPK") == campaign)) {
                throw new Fail("The campaign is not running for this lead.");
            }
            return JsonNull.INSTANCE;
        });
        on("GetLeadVideoStats", c -> leadStats(c, "leadVideoStats"));
        on("GetLeadRenmeNex", c -> leadStats(c, "leadEmailStats"));
    }

    /** The signed-in user's lead whose key the body carries under key. */
    private JsonObject myLead(Call c, String key) {
        return mineOne("leads", "LeadPK", num(c.body, key), c, "The lead was not found.");
    }

    private JsonArray leadStats(Call c, String entity) {
        JsonObject lead = myLead(c, "LeadPK");
        JsonArray out = list(s.where(entity, x -> num(x, "LeadFK") == num(lead, "LeadPK")), Comparator.comparing((JsonObject x) -> String.valueOf(str(x, "DateCreated") == null ? str(x, "DateSent") : str(x, "DateCreated"))).reversed(), "LeadFK");
        for (JsonElement x : out) x.getAsJsonObject().add("Lead", lead.deepCopy());
        return out;
    }

    // endregion

    // region Action paths: the paths (templates with child paths), each lead's items on its path

    /** A lead's path items materialize one step at a time: assigning creates the first, completing one creates the next. */
    private void actionPathCalls() {
        on("GetActionPaths", c -> list(localized("actionPaths", culture(c)), byNum("ActionPathPK")));
        on("GetAllLeadRecommendedActionItems", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject lead : mine("leads", c)) {
                JsonArray items = list(pending(num(lead, "LeadPK")), Comparator.comparing(a -> str(a, "ActionDate")));
                if (items.size() == 0) continue;
                JsonObject info = new JsonObject();
                for (String key : List.of("LeadPK", "FirstName", "LastName", "Email")) info.add(key, lead.get(key));
                info.add("Phone", lead.get("Phone1"));
                info.add("ActionPathItems", items);
                out.add(info);
            }
            return out;
        });
        on("GetLeadRecommendedActionItems", c -> {
            mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found.");
            return list(pending(num(c.body, "LeadPK")), Comparator.comparing(a -> str(a, "ActionDate")));
        });
        on("GetPelraTecPath", c -> {
            long lead = num(mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found."), "LeadPK");
            long instance = s.where("actionItems", a -> num(a, "LeadFK") == lead && !bool(a, "Abandoned")).stream()
                    .mapToLong(a -> num(a, "PelraTecPathFK")).max().orElse(0);
            if (instance == 0) return JsonNull.INSTANCE;
            List<JsonObject> items = s.where("actionItems", a -> num(a, "PelraTecPathFK") == instance);
            JsonObject root = s.all("actionPaths").stream().filter(p -> pathOf(p, num(items.get(0), "ActionPathFK")) != null).findFirst().orElseThrow();
            return renderPath(root, items, instance);
        });
        on("AssignLeadToActionPath", c -> {
            long lead = num(mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found."), "LeadPK");
            JsonObject path = s.find("actionPaths", "ActionPathPK", num(c.body, "ActionPathPK"));
            if (path == null) throw new Fail("The action path was not found.");
            abandon(lead);
            long instance = s.all("actionItems").stream().mapToLong(a -> num(a, "PelraTecPathFK")).max().orElse(0) + 1;
            addItem(lead, instance, path, 0);
            return JsonNull.INSTANCE;
        });
        on("AbandonPelraTecPath", c -> {
            abandon(num(mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found."), "LeadPK"));
            return JsonNull.INSTANCE;
        });
        // Answers whether the lead's path is now finished.
        on("MarkActionPathItemCompleted", c -> {
            long lead = num(mineOne("leads", "LeadPK", num(c.body, "LeadPK"), c, "The lead was not found."), "LeadPK");
            JsonObject item = s.find("actionItems", "PelraTecPathItemPK", num(c.body, "PelraTecPathItemPK"));
            if (item == null || num(item, "LeadFK") != lead || bool(item, "Abandoned")) throw new Fail("The action was not found.");
            if (str(item, "CompletedDate") != null) throw new Fail("The action is already completed.");
            item.addProperty("CompletedDate", now());
            long instance = num(item, "PelraTecPathFK");
            JsonObject path = s.all("actionPaths").stream().map(p -> pathOf(p, num(item, "ActionPathFK"))).filter(p -> p != null).findFirst().orElseThrow();
            JsonArray steps = path.getAsJsonArray("ActionPathItems");
            int at = 0;
            while (at < steps.size() && num(steps.get(at).getAsJsonObject(), "ActionPathItemFK") != num(item, "ActionPathItemFK")) at++;
            if (at + 1 < steps.size()) {
                addItem(lead, instance, path, at + 1);
            } else {
                for (JsonElement child : path.getAsJsonArray("ChildActionPaths")) addItem(lead, instance, child.getAsJsonObject(), 0);
            }
            return new JsonPrimitive(s.where("actionItems", a -> num(a, "PelraTecPathFK") == instance && str(a, "CompletedDate") == null).isEmpty());
        });
    }

    private List<JsonObject> pending(long lead) {
        return s.where("actionItems", a -> num(a, "LeadFK") == lead && !bool(a, "Abandoned") && str(a, "CompletedDate") == null);
    }

    private void abandon(long lead) {
        for (JsonObject a : pending(lead)) a.addProperty("Abandoned", true);
    }

    /** The path with this key: the given one or one of its child paths, or null. */
    private static JsonObject pathOf(JsonObject path, long pk) {
        if (num(path, "ActionPathPK") == pk) return path;
        for (JsonElement child : path.getAsJsonArray("ChildActionPaths")) {
            JsonObject found = pathOf(child.getAsJsonObject(), pk);
            if (found != null) return found;
        }
        return null;
    }

    /** The lead's item for step `at` of the path, due IntervalHours after now. */
    private void addItem(long lead, long instance, JsonObject path, int at) {
        JsonObject item = path.getAsJsonArray("ActionPathItems").get(at).getAsJsonObject().deepCopy();
        item.addProperty("PelraTecPathFK", instance);
        item.addProperty("ActionPathFK", num(path, "ActionPathPK"));
        item.addProperty("LeadFK", lead);
        item.addProperty("Abandoned", false);
        item.add("CompletedDate", JsonNull.INSTANCE);
        item.addProperty("Priority", at + 1);
        item.addProperty("ActionDate", LocalDateTime.now(java.time.ZoneOffset.UTC).plusHours(num(item, "IntervalHours")).format(SECONDS) + "Z");
        s.insert("actionItems", "PelraTecPathItemPK", item);
    }

    /** The path as the lead walks it: each step is the lead's item where one exists, else the step as planned. */
    private static JsonObject renderPath(JsonObject path, List<JsonObject> items, long instance) {
        JsonObject out = copy(path, "ActionPathItems", "ChildActionPaths");
        out.addProperty("PelraTecPathPK", instance);
        out.add("ActionPathFK", path.get("ActionPathPK"));
        JsonArray steps = new JsonArray();
        for (JsonElement step : path.getAsJsonArray("ActionPathItems")) {
            long fk = num(step.getAsJsonObject(), "ActionPathItemFK");
            steps.add(items.stream().filter(a -> num(a, "ActionPathItemFK") == fk).findFirst().orElse(step.getAsJsonObject()).deepCopy());
        }
        out.add("ActionPathItems", steps);
        JsonArray children = new JsonArray();
        for (JsonElement child : path.getAsJsonArray("ChildActionPaths")) children.add(renderPath(child.getAsJsonObject(), items, instance));
        out.add("ChildActionPaths", children);
        return out;
    }

    // endregion

    // region Share: email messages and campaigns, optimism categories

    private void shareCalls() {
        // A lead that names no other entity is an entity of its own: the email calls name it by its LeadPK.
        for (JsonObject l : s.all("leads")) if (!l.has("EntityFK")) l.addProperty("EntityFK", num(l, "LeadPK"));
        on("GetEmailMessageCategories", c -> list(localized("emailMessageCategories", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetEmailCampaignCategories", c -> list(localized("emailCampaignCategories", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetOptimismCategories", c -> list(s.all("optimismCategories"), byNum("SortOrder")));
        // With a lead, a message already sent to that lead comes marked Completed.
        on("GetEmailMessages", c -> {
            long lead = num(c.body, "LeadFK");
            JsonArray out = list(s.all("emailMessages"), byNum("SortOrder"));
            for (JsonElement m : out) {
                long pk = num(m.getAsJsonObject(), "EmailMessagePK");
                m.getAsJsonObject().addProperty("Completed", lead != 0 && !s.where("emailSends", x -> num(x, "MainFK") == me(c)
                        && num(x, "LeadFK") == lead && num(x, "EmailMessagePK") == pk).isEmpty());
            }
            return out;
        });
        // Each campaign with its messages in order; with a lead, DateStarted tells when it was started for that lead
        // (the lead's running campaigns).
        on("GetEmailCampaigns", c -> {
            long lead = num(c.body, "LeadFK");
            JsonArray out = list(s.all("emailCampaigns"), byNum("EmailCampaignPK"));
            for (JsonElement e : out) {
                JsonObject campaign = e.getAsJsonObject();
                long pk = num(campaign, "EmailCampaignPK");
                campaign.add("Messages", list(s.where("emailMessages", m -> num(m, "EmailCampaignFK") == pk), byNum("SortOrder")));
                JsonObject started = campaignStart(c, lead, pk);
                campaign.addProperty("LeadFK", lead);
                campaign.add("DateStarted", started == null ? JsonNull.INSTANCE : started.get("DateStarted"));
            }
            return out;
        });
        on("SendEmailMessageToContact", c -> {
            JsonObject message = s.find("emailMessages", "EmailMessagePK", num(c.body, "EmailMessageFK"));
            if (message == null) throw new Fail("The email message was not found.");
            JsonObject lead = emailContact(c);
            JsonObject sent = new JsonObject();
            sent.addProperty("MainFK", me(c));
            sent.addProperty("LeadFK", num(lead, "LeadPK"));
            sent.addProperty("EmailMessagePK", num(message, "EmailMessagePK"));
            sent.addProperty("DateToSend", str(c.body, "DateToSend") == null ? now() : str(c.body, "DateToSend"));
            s.insert("emailSends", "EmailSendPK", sent);
            return JsonNull.INSTANCE;
        });
        on("StartEmailCampaignForContact", c -> {
            JsonObject campaign = s.find("emailCampaigns", "EmailCampaignPK", num(c.body, "EmailCampaignFK"));
            if (campaign == null) throw new Fail("The email campaign was not found.");
            JsonObject lead = emailContact(c);
            if (campaignStart(c, num(lead, "LeadPK"), num(campaign, "EmailCampaignPK")) != null) throw new Fail("This campaign is already running for " + str(lead, "FirstName") + ".");
            JsonObject start = copy(campaign, "Categories");
            start.addProperty("MainFK", me(c));
            start.addProperty("LeadFK", num(lead, "LeadPK"));
            start.addProperty("DateStarted", now());
            s.all("runningCampaigns").add(start);
            return JsonNull.INSTANCE;
        });
    }

    private JsonObject campaignStart(Call c, long lead, long campaign) {
        return s.where("runningCampaigns", x -> num(x, "MainFK") == me(c) && num(x, "LeadFK") == lead && num(x, "EmailCampaignPK") == campaign)
                .stream().findFirst().orElse(null);
    }

    /** The user's contact that EntityFK and ContactTypeFK name, who must be reachable by email. */
    private JsonObject emailContact(Call c) {
        long entity = num(c.body, "EntityFK"), type = num(c.body, "ContactTypeFK");
        JsonObject lead = s.where("leads", l -> num(l, "MainFK") == me(c) && num(l, "EntityFK") == entity && num(l, "LeadTypeFK") == type)
                .stream().findFirst().orElse(null);
        if (lead == null) throw new Fail("The contact was not found.");
        if (str(lead, "Email") == null || str(lead, "Email").isBlank()) throw new Fail(str(lead, "FirstName") + " has no email address.");
        if (bool(lead, "IsEmailOptedOut")) throw new Fail(str(lead, "FirstName") + " has opted out of email.");
        return lead;
    }

    // endregion

    // region Videos, playlists, YouTube videos, sample pages and sample requests

    private static final java.util.regex.Pattern YOUTUBE_LINK = java.util.regex.Pattern.compile("https?://(www\\.)?youtube\\.com/embed/[A-Za-z0-9_-]{11}");

    /** The culture of the app's chosen language (header preferredLanguage), else the user's. */
    private String culture(Call c) {
        String pk = c.headers == null ? null : c.headers.getFirst("preferredLanguage");
        JsonObject language = pk == null || !pk.matches("\\d+") ? null : s.find("languages", "LanguagePK", Long.parseLong(pk));
        return language != null ? str(language, "CultureName") : str(c.user, "CultureName");
    }

    private JsonObject playlist(JsonObject p) {
        JsonObject out = p.deepCopy();
        JsonArray videos = new JsonArray();
        for (String key : strings(p.get("VideoKeys"))) {
            s.where("videos", v -> key.equals(str(v, "VideoKey"))).stream().findFirst().ifPresent(v -> videos.add(v.deepCopy()));
        }
        out.add("Videos", videos);
        return out;
    }

    private JsonObject sampleOrder(JsonObject order) {
        JsonObject out = order.deepCopy();
        JsonObject lead = s.find("leads", "LeadPK", num(order, "LeadFK"));
        if (lead != null) out.add("Lead", lead.deepCopy());
        return out;
    }

    private void videoSampleCalls() {
        on("GetVideoCategories", c -> list(localized("videoCategories", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
        on("GetVideos", c -> list(localized("videos", culture(c)), byNum("SortOrder")));
        Handler playlists = c -> {
            JsonArray out = new JsonArray();
            mine("playlists", c).stream().sorted(byNum("PlaylistPK")).forEach(p -> out.add(playlist(p)));
            return out;
        };
        on("GetUserVideoPlaylists", playlists);
        on("GetUserVideoPlaylist", playlists);
        on("AddUpdateUserVideoPlaylist", c -> {
            String name = str(c.body, "PlaylistName");
            if (name == null || name.isBlank()) throw new Fail("The playlist needs a name.");
            JsonObject p;
            if (num(c.body, "PlaylistPK") != 0) {
                p = mineOne("playlists", "PlaylistPK", num(c.body, "PlaylistPK"), c, "The playlist was not found.");
            } else {
                p = new JsonObject();
                p.addProperty("MainFK", me(c));
                s.insert("playlists", "PlaylistPK", p);
            }
            p.addProperty("Name", name);
            JsonArray keys = new JsonArray();
            for (String key : strings(c.body.get("VideoKeys"))) if (s.where("videos", v -> key.equals(str(v, "VideoKey"))).size() > 0) keys.add(key);
            p.add("VideoKeys", keys);
            return playlist(p);
        });
        on("DeleteUserVideoPlaylists", c -> {
            List<Long> pks = nums(c.body, "PlaylistPKs");
            s.all("playlists").removeIf(p -> num(p, "MainFK") == me(c) && pks.contains(num(p, "PlaylistPK")));
            return JsonNull.INSTANCE;
        });
        on("GetYouTubeVideos", c -> list(mine("youTubeVideos", c), byNum("VideoPK"), "MainFK"));
        on("AddUpdateYouTubeVideo", c -> {
            for (String key : List.of("PageName", "PageTitle", "VideoName", "VideoDescription")) {
                if (str(c.body, key) == null || str(c.body, key).isBlank()) throw new Fail("The video needs a " + key + ".");
            }
            if (str(c.body, "VideoLink") == null || !YOUTUBE_LINK.matcher(str(c.body, "VideoLink")).matches()) throw new Fail("The link is not a YouTube video.");
            JsonObject v;
            if (num(c.body, "VideoPK") != 0) {
                v = mineOne("youTubeVideos", "VideoPK", num(c.body, "VideoPK"), c, "The video was not found.");
            } else {
                v = new JsonObject();
                v.addProperty("MainFK", me(c));
                s.insert("youTubeVideos", "VideoPK", v);
            }
            for (String key : List.of("PageName", "PageTitle", "VideoName", "VideoDescription", "VideoLink")) v.add(key, c.body.get(key));
            return copy(v, "MainFK");
        });
        on("DeleteYouTubeVideo", c -> {
            mineOne("youTubeVideos", "VideoPK", num(c.body, "VideoPK"), c, "The video was not found.");
            s.delete("youTubeVideos", "VideoPK", num(c.body, "VideoPK"));
            return JsonNull.INSTANCE;
        });
        on("GetGaldeRex", c -> list(localized("samplePages", culture(c)), byNum("SortOrder")));
        on("GetLeadSampleOrder", c -> sampleOrder(mineOne("sampleOrders", "SamplePageLeadOrderPK", num(c.body, "SamplePageLeadOrderPK"), c, "The sample request was not found.")));
        on("MarkLeadSampleOrderFulfilled", c -> {
            JsonObject order = mineOne("sampleOrders", "SamplePageLeadOrderPK", num(c.body, "SamplePageLeadOrderPK"), c, "The sample request was not found.");
            if (str(order, "DateFulfilled") != null) throw new Fail("The sample request is already fulfilled.");
            order.addProperty("DateFulfilled", now());
            return JsonNull.INSTANCE;
        });
    }

    // endregion

    // region Events: the event app (agenda, speakers, sponsors, surveys, resources, announcements, venue, tickets, badges)

    private void eventCalls() {
        on("GetUpcomingEvents", c -> list(s.all("upcomingEvents"), Comparator.comparing(e -> str(e, "StartDate"))));
        on("GetTalteTix", c -> agenda(s.where("agendaItems", a -> eventOf(a, c) && str(a, "ParentAgendaFK") == null), c));
        on("GetMyEventSchedule", c -> agenda(s.where("agendaItems", a -> eventOf(a, c) && follows(a, c)), c));
        on("GetCurrentAgendaItems", c -> {
            String t = String.valueOf(str(c.body, "CurrentTime"));
            String at = t.length() >= 19 ? t.substring(0, 19) : now();
            return agenda(s.where("agendaItems", a -> eventOf(a, c) && str(a, "StartDate").compareTo(at) <= 0 && str(a, "EndDate").compareTo(at) >= 0), c);
        });
        on("GetEventLiveAgendaItem", c -> s.where("agendaItems", a -> eventOf(a, c) && bool(a, "IsLive")).stream()
                .findFirst().map(a -> (JsonElement) agendaItem(a, c, true)).orElse(JsonNull.INSTANCE));
        on("GetTalteTixItem", c -> {
            JsonObject a = agendaItemOf(str(c.body, "TalteTixItemKey"));
            JsonObject out = agendaItem(a, c, true);
            for (String part : List.of("Venue:VenueLandmark", "Categories:Categories", "Speakers:Speakers", "Resources:Resources", "Surveys:Polls")) {
                String[] p = part.split(":");
                if (!bool(c.body, "Include" + p[0])) out.remove(p[1]);
            }
            return out;
        });
        on("GetTalteTixItemSpeakers", c -> speakers(nums(agendaItemOf(str(c.body, "AgendaItemFK")), "SpeakerKeys"), c));
        on("GetTalteTixItemResources", c -> resources(nums(agendaItemOf(str(c.body, "AgendaItemFK")), "ResourceKeys")));
        on("GetEventSpeakerAgendaItems", c -> agenda(s.where("agendaItems", a -> eventOf(a, c)
                && nums(a, "SpeakerKeys").contains(num(speakerOf(str(c.body, "SpeakerFK")), "SpeakerPK"))), c));
        on("SetEventFollowAgendaItemStatus", c -> mark("agendaFollows", agendaItemOf(str(c.body, "AgendaItemFK")), "TalteTixItemKey", c));
        on("GetAllEventSpeakers", c -> speakers(s.where("eventSpeakers", o -> eventOf(o, c)).stream().map(o -> num(o, "SpeakerPK")).toList(), c));
        on("SetEventFavoriteSpeaker", c -> mark("speakerFavorites", speakerOf(str(c.body, "SpeakerFK")), "Key", c));
        on("GetEventSponsors", c -> list(s.where("eventSponsors", o -> eventOf(o, c)), byNum("SortOrder"), "EventFK", "SortOrder"));
        on("GetEventResources", c -> list(s.where("eventResources", o -> eventOf(o, c)), Comparator.comparing(o -> str(o, "Filename")), "EventFK", "ResourcePK"));
        on("GetEventAnnouncements", c -> list(s.where("eventAnnouncements", o -> eventOf(o, c) && str(o, "StartDate").compareTo(now()) <= 0
                && (str(o, "EndDate") == null || str(o, "EndDate").compareTo(now()) >= 0)), Comparator.comparing(o -> str(o, "StartDate")), "EventFK"));
        on("GetEventSurveys", c -> surveys(s.where("eventSurveys", o -> eventOf(o, c)), c));
        on("GetAgendaItemSurveys", c -> surveys(s.where("eventSurveys", o -> String.valueOf(str(c.body, "AgendaItemFK")).equals(str(o, "AgendaItemFK"))), c));
        // One answer per user and question: a new answer replaces the user's earlier one.
        on("SetEventUserPollAnswer", c -> {
            JsonObject survey = s.where("eventSurveys", o -> String.valueOf(str(c.body, "SurveyFK")).equals(str(o, "Key"))).stream().findFirst()
                    .orElseThrow(() -> new Fail("The survey was not found."));
            JsonObject question = child(survey, "Questions", str(c.body, "QuestionFK"), "The question is not part of this survey.");
            child(question, "Answers", str(c.body, "AnswerFK"), "The answer is not part of this question.");
            s.all("pollAnswers").removeIf(a -> num(a, "MainFK") == me(c) && str(question, "Key").equals(str(a, "QuestionFK")));
            JsonObject answer = new JsonObject();
            answer.addProperty("MainFK", me(c));
            for (String key : List.of("SurveyFK", "QuestionFK", "AnswerFK")) answer.add(key, c.body.get(key));
            answer.addProperty("DateAnswered", now());
            s.insert("pollAnswers", "PollAnswerPK", answer);
            return JsonNull.INSTANCE;
        });
        on("GetEventVenue", c -> s.where("eventVenues", o -> eventOf(o, c)).stream().findFirst().map(o -> (JsonElement) copy(o, "EventFK"))
                .orElseThrow(() -> new Fail("The event has no venue.")));
        on("GetEventTicketInfo", c -> copy(ticket(c, str(c.body, "ClientEventID")), "MainFK", "ClientEventID"));
        on("ValidateEventVideoStreamKey", c -> {
            JsonObject ticket = s.where("eventTickets", t -> num(t, "MainFK") == me(c) && String.valueOf(str(c.body, "ClientEventID")).equals(str(t, "ClientEventID")))
                    .stream().findFirst().orElse(null);
            JsonObject out = new JsonObject();
            out.add("ClientEventID", c.body.get("ClientEventID"));
            out.add("VideoStreamKey", c.body.get("VideoStreamKey"));
            out.addProperty("IsActive", ticket != null && !String.valueOf(str(ticket, "VideoStreamKey")).isEmpty()
                    && str(ticket, "VideoStreamKey").equals(str(c.body, "VideoStreamKey")));
            return out;
        });
        // A scanned code is the key of an event badge; each badge is added to a user once.
        on("AddUserBadge", c -> {
            String key = String.valueOf(str(c.body, "BadgeKey"));
            JsonObject badge = s.where("eventBadges", b -> key.equals(str(b, "BadgeKey"))).stream().findFirst()
                    .orElseThrow(() -> new Fail("This code is not an event badge."));
            if (!s.where("eventBadgeScans", b -> num(b, "MainFK") == num(c.body, "UserValue") && key.equals(str(b, "BadgeKey"))).isEmpty()) {
                throw new Fail("You already have the badge " + str(badge, "Name") + ".");
            }
            JsonObject scan = new JsonObject();
            scan.addProperty("MainFK", num(c.body, "UserValue"));
            scan.addProperty("BadgeKey", key);
            scan.addProperty("DateScanned", now());
            s.insert("eventBadgeScans", "ScanPK", scan);
            c.message = "You have the badge " + str(badge, "Name") + ".";
            return JsonNull.INSTANCE;
        });
    }

    private static boolean eventOf(JsonObject o, Call c) {
        return String.valueOf(str(c.body, "EventFK")).equals(str(o, "EventFK"));
    }

    private boolean follows(JsonObject agendaItem, Call c) {
        return !s.where("agendaFollows", f -> num(f, "MainFK") == me(c) && str(agendaItem, "TalteTixItemKey").equals(str(f, "Key"))).isEmpty();
    }

    private JsonObject agendaItemOf(String key) {
        return s.where("agendaItems", a -> str(a, "TalteTixItemKey").equals(key)).stream().findFirst()
                .orElseThrow(() -> new Fail("The session was not found."));
    }

    private JsonObject speakerOf(String key) {
        return s.where("eventSpeakers", o -> str(o, "Key").equals(key)).stream().findFirst()
                .orElseThrow(() -> new Fail("The speaker was not found."));
    }

    /** Follows (agendaFollows) or favourites (speakerFavorites) one item for the user, or takes that back. */
    private JsonElement mark(String entity, JsonObject item, String keyField, Call c) {
        String key = str(item, keyField);
        s.all(entity).removeIf(f -> num(f, "MainFK") == me(c) && key.equals(str(f, "Key")));
        if (bool(c.body, "ShouldFavorite")) {
            JsonObject f = new JsonObject();
            f.addProperty("MainFK", me(c));
            f.addProperty("Key", key);
            s.all(entity).add(f);
        }
        return JsonNull.INSTANCE;
    }

    private JsonArray agenda(List<JsonObject> items, Call c) {
        JsonArray out = new JsonArray();
        items.stream().sorted(Comparator.comparing(a -> str(a, "StartDate"))).forEach(a -> out.add(agendaItem(a, c, false)));
        return out;
    }

    /** A session as the app reads it: follow state, sessions nested under it, and with details its speakers, materials and surveys. */
    private JsonObject agendaItem(JsonObject a, Call c, boolean details) {
        JsonObject out = copy(a, "SpeakerKeys", "ResourceKeys");
        out.addProperty("IsFollowed", follows(a, c));
        out.add("ChildItems", agenda(s.where("agendaItems", x -> str(a, "TalteTixItemKey").equals(str(x, "ParentAgendaFK"))), c));
        if (details) {
            out.add("Speakers", speakers(nums(a, "SpeakerKeys"), c));
            out.add("Resources", resources(nums(a, "ResourceKeys")));
            out.add("Polls", surveys(s.where("eventSurveys", o -> str(a, "TalteTixItemKey").equals(str(o, "AgendaItemFK"))), c));
        }
        return out;
    }

    private JsonArray speakers(List<Long> pks, Call c) {
        JsonArray out = new JsonArray();
        s.where("eventSpeakers", o -> pks.contains(num(o, "SpeakerPK"))).stream().sorted(Comparator.comparing(o -> str(o, "Name"))).forEach(o -> {
            JsonObject speaker = copy(o, "SpeakerPK", "EventFK", "ResourceKeys");
            speaker.addProperty("IsFavorite", !s.where("speakerFavorites", f -> num(f, "MainFK") == me(c) && str(o, "Key").equals(str(f, "Key"))).isEmpty());
            speaker.add("Resources", resources(nums(o, "ResourceKeys")));
            out.add(speaker);
        });
        return out;
    }

    private JsonArray resources(List<Long> pks) {
        return list(s.where("eventResources", o -> pks.contains(num(o, "ResourcePK"))), byNum("ResourcePK"), "EventFK", "ResourcePK");
    }

    /** Surveys with each answer's vote count, the user's own answers, and whether the user answered every question. */
    private JsonArray surveys(List<JsonObject> items, Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject survey : items) {
            JsonObject copy = copy(survey, "EventFK");
            boolean answeredAll = true;
            for (JsonElement q : copy.getAsJsonArray("Questions")) {
                boolean answered = false;
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
                    String key = str(a.getAsJsonObject(), "Key");
                    List<JsonObject> votes = s.where("pollAnswers", v -> key.equals(str(v, "AnswerFK")));
                    boolean mine = votes.stream().anyMatch(v -> num(v, "MainFK") == me(c));
                    a.getAsJsonObject().addProperty("UserVotes", votes.size());
                    a.getAsJsonObject().addProperty("MyAnswer", mine);
                    answered |= mine;
                }
                answeredAll &= answered;
            }
            copy.addProperty("UserHasAnswered", answeredAll);
            out.add(copy);
        }
        return out;
    }

    private static JsonObject child(JsonObject parent, String listName, String key, String missing) {
        for (JsonElement e : parent.getAsJsonArray(listName)) if (str(e.getAsJsonObject(), "Key").equals(key)) return e.getAsJsonObject();
        throw new Fail(missing);
    }

    private JsonObject ticket(Call c, String clientEventID) {
        return s.where("eventTickets", t -> num(t, "MainFK") == me(c) && String.valueOf(clientEventID).equals(str(t, "ClientEventID"))).stream()
                .findFirst().orElseThrow(() -> new Fail("You have no ticket for this event."));
    }

    // endregion
    // region Stats: email stats, video stats, legacy reports

    private void statsCalls() {
        on("GetUserRenmeNex", c -> withLeads(inRange(mine("emailStats", c), "DateSent", c), "DateSent"));
        on("GetUserVideoStats", c -> withLeads(inRange(mine("videoStats", c), "DateCreated", c), "DateCreated"));
        on("GetReports", c -> list(reportsFor(c), byNum("distributorReportID"), "parameters"));
        on("GetReportDetails", c -> {
            String id = c.args.length > 0 ? c.args[0] : str(c.body, "reportid");
            JsonObject report = reportsFor(c).stream().filter(r -> String.valueOf(num(r, "distributorReportID")).equals(id)).findFirst().orElse(null);
            if (report == null) throw new Fail("The report was not found.");
            return report.has("parameters") ? report.get("parameters").deepCopy() : new JsonArray();
        });
    }

    /** The records whose date field lies in the body's StartDate..EndDate (ISO strings, either may be left out). */
    private static List<JsonObject> inRange(List<JsonObject> items, String field, Call c) {
        return inRange(items, field, str(c.body, "StartDate"), str(c.body, "EndDate"));
    }

    private static List<JsonObject> inRange(List<JsonObject> items, String field, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            String date = str(o, field);
            if (date != null && (from == null || from.isEmpty() || date.compareTo(from) >= 0) && (to == null || to.isEmpty() || date.compareTo(to) <= 0)) out.add(o);
        }
        return out;
    }

    /** Copies, newest first, each with the lead its LeadFK names (when it still exists). */
    private JsonArray withLeads(List<JsonObject> items, String dateField) {
        JsonArray out = new JsonArray();
        items.stream().sorted(Comparator.comparing((JsonObject o) -> str(o, dateField)).reversed()).forEach(o -> {
            JsonObject copy = copy(o, "LeadFK");
            JsonObject lead = s.find("leads", "LeadPK", num(o, "LeadFK"));
            if (lead != null) copy.add("Lead", lead.deepCopy());
            out.add(copy);
        });
        return out;
    }

    /** Legacy reports are for administrators and customer service only. */
    private List<JsonObject> reportsFor(Call c) {
        long role = num(c.user, "RoleFK");
        if (role != 3 && role != 6) throw new Fail("Reports are only available to administrators and customer service.");
        return s.all("reports");
    }

    // endregion
    // region Mailbox, alerts and support requests

    private static final long INBOX = 1, DELETED = 2, FAVORITES = 3;

    private void messageCalls() {
        on("GetFolders", c -> {
            JsonArray out = new JsonArray();
            out.add(mailFolder(INBOX, "Inbox", c));
            out.add(mailFolder(FAVORITES, "Favorites", c));
            out.add(mailFolder(DELETED, "Deleted", c));
            for (JsonObject f : s.where("mailFolders", f -> num(f, "memberID") == me(c))) out.add(mailFolder(num(f, "folderID"), str(f, "name"), c));
            return out;
        });
        on("CreateFolder", c -> {
            JsonObject f = new JsonObject();
            f.addProperty("memberID", me(c));
            f.addProperty("name", folderName(c));
            f.addProperty("parentFolderID", num(c.body, "ParentFolderId"));
            s.insert("mailFolders", "folderID", f);
            JsonObject out = new JsonObject();
            out.addProperty("folderID", num(f, "folderID"));
            return out;
        });
        on("RenameFolder", c -> {
            String name = folderName(c);
            customFolder(c).addProperty("name", name);
            return done();
        });
        on("DeleteFolder", c -> {
            JsonObject f = customFolder(c);
            for (JsonObject m : inFolder(num(f, "folderID"), c)) trash(m);
            s.all("mailFolders").remove(f);
            return done();
        });
        on("GetUserMessages", c -> {
            long folder = bool(c.body, "IsFavorite") ? FAVORITES : arg(c, 0);
            String term = str(c.body, "SearchTerm") == null ? "" : str(c.body, "SearchTerm").toLowerCase();
            List<JsonObject> found = inFolder(folder, c).stream()
                    .filter(m -> (str(m, "from") + " " + str(m, "subject") + " " + str(m, "body")).toLowerCase().contains(term))
                    .sorted(Comparator.comparing((JsonObject m) -> str(m, "date")).reversed()).toList();
            int size = c.body.has("PageSize") ? (int) num(c.body, "PageSize") : 20;
            int from = Math.min(found.size(), Math.max(0, (int) num(c.body, "PageNumber") - 1) * size);
            JsonObject out = new JsonObject();
            out.add("messages", list(found.subList(from, Math.min(found.size(), from + size)), null, "body", "prevFolderID"));
            return out;
        });
        on("GetUserMessage", c -> copy(mailMessage(c, Long.parseLong(c.args[1])), "prevFolderID"));
        on("UpdateMessages", c -> {
            for (long pk : nums(c.body, "MessagePKs")) {
                JsonObject m = mailMessage(c, pk);
                if (c.body.has("IsRead")) m.addProperty("isRead", bool(c.body, "IsRead"));
                if (c.body.has("IsFavorite")) m.addProperty("isFavorite", bool(c.body, "IsFavorite"));
                if (bool(c.body, "IsDeleted")) trash(m);
                else if (c.body.has("IsDeleted") && num(m, "folderID") == DELETED) {
                    // Back to the folder it was deleted from, or to the inbox when that folder is gone.
                    long back = num(m, "prevFolderID");
                    m.addProperty("folderID", s.where("mailFolders", f -> num(f, "folderID") == back && num(f, "memberID") == me(c)).isEmpty() ? INBOX : back);
                    m.remove("prevFolderID");
                }
            }
            return done();
        });
        on("MoveMessages", c -> {
            long to = arg(c, 0);
            if (to != INBOX && s.where("mailFolders", f -> num(f, "folderID") == to && num(f, "memberID") == me(c)).isEmpty()) throw new Fail("The folder was not found.");
            for (long pk : nums(c.body, "MessagePKs")) {
                JsonObject m = mailMessage(c, pk);
                m.addProperty("folderID", to);
                m.remove("prevFolderID");
            }
            return done();
        });
        on("DeleteAllMessages", c -> {
            inFolder(arg(c, 0), c).forEach(this::trash);
            return done();
        });
        on("MarkAllMessagesAsRead", c -> {
            inFolder(arg(c, 0), c).forEach(m -> m.addProperty("isRead", true));
            return done();
        });

        on("GetAlertTypes", c -> list(localized("alertTypes", str(c.body, "DeviceCultureName")), byNum("AlertTypePK"), "CultureName"));
        // The badge an alert names, by its key or number, with the date the user was given it.
        on("GetUserBadge", c -> {
            String key = str(c.body, "BadgeKey");
            JsonObject badge = s.where("badges", b -> String.valueOf(key).equals(str(b, "BadgeKey")) || String.valueOf(key).equals(str(b, "BadgePK")))
                    .stream().findFirst().orElseThrow(() -> new Fail("The badge was not found."));
            JsonObject out = copy(badge, "Entity", "Min");
            s.where("userBadges", b -> num(b, "MainFK") == me(c) && num(b, "BadgePK") == num(badge, "BadgePK")).forEach(b -> out.add("DateAssigned", b.get("DateAssigned")));
            return out;
        });
        on("GetContactOrder", c -> {
            JsonObject lead = mineOne("leads", "LeadPK", num(c.body, "ContactId"), c, "The order was not found.");
            return copy(s.where("leadOrders", o -> num(o, "LeadFK") == num(lead, "LeadPK") && String.valueOf(num(o, "Order")).equals(str(c.body, "OrderID")))
                    .stream().findFirst().orElseThrow(() -> new Fail("The order was not found.")), "LeadFK");
        });

        on("GetSupportRequests", c -> list(mine("supportRequests", c), Comparator.comparing((JsonObject r) -> str(r, "DateLogged")).reversed()));
        on("GetSupportRequest", c -> mineOne("supportRequests", "SupportRequestPK", num(c.body, "SupportRequestPK"), c, "The support request was not found.").deepCopy());
        on("GetSupportResponses", c -> {
            long pk = num(mineOne("supportRequests", "SupportRequestPK", arg(c, 0), c, "The support request was not found."), "SupportRequestPK");
            return list(s.where("supportResponses", r -> num(r, "MobileApp_SupportRequestFK") == pk), Comparator.comparing((JsonObject r) -> str(r, "CreatedDT")).reversed());
        });
        on("AddSupportRequest", c -> {
            if (str(c.body, "Message") == null || str(c.body, "Message").isBlank()) throw new Fail("Please describe your request.");
            JsonObject r = new JsonObject();
            r.addProperty("MainFK", me(c));
            r.addProperty("MobileApp_SupportRequestStatusFK", 1);
            for (String key : List.of("Message", "DeviceModel", "DeviceOS", "AppVersion", "Username")) r.add(key, c.body.get(key));
            r.addProperty("DateLogged", now());
            return s.insert("supportRequests", "SupportRequestPK", r).deepCopy();
        });
        on("AddResponseToSupportRequest", c -> {
            JsonObject request = mineOne("supportRequests", "SupportRequestPK", num(c.body, "MobileApp_SupportRequestFK"), c, "The support request was not found.");
            if (num(request, "MobileApp_SupportRequestStatusFK") >= 3) throw new Fail("This support request is closed.");
            if (str(c.body, "Message") == null || str(c.body, "Message").isBlank()) throw new Fail("Please write a message.");
            JsonObject r = new JsonObject();
            r.addProperty("MainFK", me(c));
            r.addProperty("MobileApp_SupportRequestFK", num(request, "SupportRequestPK"));
            r.addProperty("CreatedDT", now() + "Z");
            r.add("Message", c.body.get("Message"));
            r.addProperty("UserPictureUrl", "");
            return s.insert("supportResponses", "MobileApp_SupportResponsePK", r).deepCopy();
        });
        on("DeleteSupportRequest", c -> {
            long pk = num(mineOne("supportRequests", "SupportRequestPK", arg(c, 0), c, "The support request was not found."), "SupportRequestPK");
            s.delete("supportRequests", "SupportRequestPK", pk);
            s.all("supportResponses").removeIf(r -> num(r, "MobileApp_SupportRequestFK") == pk);
            return JsonNull.INSTANCE;
        });
    }

    private static long arg(Call c, int i) {
        try {
            return Long.parseLong(c.args[i]);
        } catch (RuntimeException e) {
            throw new Fail("The request names no valid item.");
        }
    }

    private static JsonObject done() {
        JsonObject out = new JsonObject();
        out.addProperty("actionSuccess", true);
        return out;
    }

    private static String folderName(Call c) {
        String name = str(c.body, "Name");
        if (name == null || name.isBlank()) throw new Fail("The folder needs a name.");
        return name.trim();
    }

    /** The user's messages in a folder; favourites are the starred ones outside the deleted folder. */
    private List<JsonObject> inFolder(long folder, Call c) {
        return s.where("messages", m -> num(m, "memberID") == me(c)
                && (folder == FAVORITES ? bool(m, "isFavorite") && num(m, "folderID") != DELETED : num(m, "folderID") == folder));
    }

    private JsonObject mailFolder(long id, String name, Call c) {
        JsonObject f = new JsonObject();
        f.addProperty("folderID", id);
        f.addProperty("name", name);
        f.addProperty("unreadCount", inFolder(id, c).stream().filter(m -> !bool(m, "isRead")).count());
        return f;
    }

    private JsonObject customFolder(Call c) {
        long id = arg(c, 0);
        return s.where("mailFolders", f -> num(f, "folderID") == id && num(f, "memberID") == me(c)).stream().findFirst()
                .orElseThrow(() -> new Fail("The folder was not found."));
    }

    private JsonObject mailMessage(Call c, long pk) {
        JsonObject m = s.find("messages", "mailboxID", pk);
        if (m == null || num(m, "memberID") != me(c)) throw new Fail("The message was not found.");
        return m;
    }

    /** Moves a message to the deleted folder, remembering where it was; one already there is removed for good. */
    private void trash(JsonObject m) {
        if (num(m, "folderID") == DELETED) {
            s.all("messages").remove(m);
        } else {
            m.addProperty("prevFolderID", num(m, "folderID"));
            m.addProperty("folderID", DELETED);
        }
    }

    // endregion
}
