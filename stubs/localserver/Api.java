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
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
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

    Api(Store store) {
        s = store;
        auth();
        startCalls();
        homeCalls();
        leadCalls();
        groupCalls();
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

    static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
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
        on("GetLeadStatuses", c -> list(localized("leadStatuses", str(c.body, "DeviceCultureName")), byNum("SortOrder")));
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
        on("GetAllLeadRecommendedActionItems", c -> {
            List<Long> leads = mine("leads", c).stream().map(l -> num(l, "LeadPK")).toList();
            return list(s.where("actionItems", a -> leads.contains(num(a, "LeadFK")) && !bool(a, "Abandoned") && str(a, "CompletedDate") == null),
                    Comparator.comparing(a -> str(a, "ActionDate")));
        });
        on("GetLeadSampleOrders", c -> {
            JsonArray out = list(mine("sampleOrders", c), Comparator.comparing((JsonObject o) -> str(o, "DateRequested")).reversed());
            for (JsonElement order : out) {
                JsonObject lead = s.find("leads", "LeadPK", num(order.getAsJsonObject(), "LeadFK"));
                if (lead != null) order.getAsJsonObject().add("Lead", lead.deepCopy());
            }
            return out;
        });
        on("GetMyEvents", c -> list(mine("myEvents", c), Comparator.comparing(e -> str(e, "startDate"))));
        on("GetWelcomeVideos", c -> list(s.all("welcomeVideos"), null));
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
