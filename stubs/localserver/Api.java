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
        /** This server's URL as the caller reached it, e.g. http://127.0.0.1:PORT/. */
        String base;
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

    Api(Store store) {
        s = store;
        auth();
        startCalls();
        homeCalls();
        leadCalls();
        groupCalls();
        eventCalls();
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
        on("GetMyEvents", c -> {
            JsonArray out = list(mine("myEvents", c), Comparator.comparing(e -> str(e, "startDate")), "MainFK");
            // The ticket's QR image is served by the events service: a stored path gets this server's URL.
            out.forEach(e -> e.getAsJsonObject().addProperty("qRcodeURL", c.base + String.valueOf(str(e.getAsJsonObject(), "qRcodeURL"))));
            return out;
        });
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
}
