package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's memory: the seed catalogue (read from server/seed.json) and everything the app
 * creates (accounts, businesses, logos, saved posters, orders, coins). Callers lock on the
 * instance.
 */
final class State {

    // ---- catalogue ----

    static final class Lang { int code; String name; }

    static final class BType { int id; String name, topic; }

    static final class Category { int id; String name; boolean trending; }

    static final class Festival { int id; String name; int inDays; boolean free, trending; }

    static final class Promo { int id; String name; }

    static final class Poster {
        int id, lang, category, festival, type;
        String bg, txt;
    }

    static final class Plan {
        int id, credit, perImage, perCustom, validityDays, coins;
        String name, discountType;
        double amount, discount;
        boolean free, enquiry, disabled;
        List<String> features = new ArrayList<>();
    }

    // ---- what the app creates ----

    static final class Business {
        int id, typeId;
        String name = "", tagline = "", socialPage = "", phone = "", phoneAlternate = "",
                email = "", website = "", address = "", description = "", logo = "";
        boolean isDefault;
    }

    static final class Order {
        String id, planName, currency;
        int planId, validityDays;
        double amount;
        LocalDateTime date;
        String status; // "1" pending, "2" paid, "3" cancelled, other: failed
    }

    static final class CoinEntry {
        String referUser, details;
        int received, redeemed;
        LocalDate date;
    }

    static final class Account {
        int id;
        String mobile, code = "", token, firebaseToken = "", password;
        boolean welcomePending = true;
        // the plan and its credits
        String planName;
        int planId, totalCredits, remaining, perImage, perCustom;
        boolean paid;
        LocalDate validTill;
        int coins;
        final List<CoinEntry> coinHistory = new ArrayList<>();
        final List<Business> businesses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    static final class Upload {
        String fileName, token, mobile;
        int posterId, businessId, imageType;
        byte[] png;
    }

    // seed settings
    int versionCode, rewardedTime, pageSize, festivalOpenDays, freePlanId;
    String versionPkg, currency, countryCode;
    final List<Lang> languages = new ArrayList<>();
    final List<BType> types = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Festival> festivals = new ArrayList<>();
    final List<Promo> promos = new ArrayList<>();
    final List<Poster> posters = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final List<Plan> referPlans = new ArrayList<>();

    // runtime data
    final Map<String, Account> byMobile = new LinkedHashMap<>();
    final Map<String, Account> byToken = new HashMap<>();
    final Map<String, byte[]> logos = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Upload> uploadsByToken = new HashMap<>();
    int nextAccountId = 1, nextBusinessId = 1, nextOrderNo = 1001, nextUpload = 1, nextLogo = 1;

    State() {
        loadSeed();
    }

    // ---- image names (placeholders are drawn from these names) ----

    static String categoryImage(int id) { return "category_" + id + ".png"; }
    static String festivalImage(int id) { return "festival_" + id + ".png"; }
    static String promoImage(int id) { return "promo_" + id + ".png"; }
    static String posterImage(int id) { return "poster_" + id + ".png"; }
    static String typeImage(int id) { return "btype_" + id + ".png"; }

    /** Every catalogue image name in a fixed order; each gets its own placeholder colour. */
    List<String> catalogueImages() {
        List<String> names = new ArrayList<>();
        for (BType t : types) names.add(typeImage(t.id));
        for (Category c : categories) names.add(categoryImage(c.id));
        for (Festival f : festivals) names.add(festivalImage(f.id));
        for (Promo p : promos) names.add(promoImage(p.id));
        for (Poster p : posters) names.add(posterImage(p.id));
        return names;
    }

    // ---- look-ups ----

    BType type(int id) {
        for (BType t : types) if (t.id == id) return t;
        return null;
    }

    Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Festival festival(int id) {
        for (Festival f : festivals) if (f.id == id) return f;
        return null;
    }

    Poster poster(int id) {
        for (Poster p : posters) if (p.id == id) return p;
        return null;
    }

    Plan plan(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    Plan referPlan(int id) {
        for (Plan p : referPlans) if (p.id == id) return p;
        return null;
    }

    Lang language(int code) {
        for (Lang l : languages) if (l.code == code) return l;
        return null;
    }

    // ---- accounts and plans ----

    /** The account for a mobile number, created on first use with the free plan. */
    Account account(String mobile) {
        Account a = byMobile.get(mobile);
        if (a == null) {
            a = new Account();
            a.id = nextAccountId++;
            a.mobile = mobile;
            applyFreePlan(a, plan(freePlanId), true);
            byMobile.put(mobile, a);
        }
        return a;
    }

    /** Gives the account a fresh access token, dropping the old one. */
    String newToken(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = randomHex(16);
        byToken.put(a.token, a);
        return a.token;
    }

    private void applyFreePlan(Account a, Plan free, boolean grantCredits) {
        a.planId = free.id;
        a.planName = free.name;
        a.perImage = free.perImage;
        a.perCustom = free.perCustom;
        a.paid = false;
        a.validTill = null;
        if (grantCredits) {
            a.totalCredits = free.credit;
            a.remaining = free.credit;
        }
    }

    /** Activates a bought or redeemed plan: its credits are added to what remains. */
    void activatePlan(Account a, Plan p) {
        a.planId = p.id;
        a.planName = p.name;
        a.totalCredits = p.credit;
        a.remaining += p.credit;
        a.perImage = p.perImage;
        a.perCustom = p.perCustom;
        a.paid = !p.free;
        a.validTill = p.validityDays > 0 ? LocalDate.now().plusDays(p.validityDays) : null;
    }

    /** A paid plan past its date falls back to the free plan's terms (credits stay). */
    void expireIfDue(Account a) {
        if (a.paid && a.validTill != null && LocalDate.now().isAfter(a.validTill)) {
            applyFreePlan(a, plan(freePlanId), false);
        }
    }

    // ---- seed ----

    private void loadSeed() {
        JsonObject seed = readSeed();
        versionCode = seed.get("version_code").getAsInt();
        versionPkg = seed.get("version_pkg").getAsString();
        rewardedTime = seed.get("rewarded_time").getAsInt();
        pageSize = seed.get("page_size").getAsInt();
        festivalOpenDays = seed.get("festival_open_days").getAsInt();
        currency = seed.get("currency").getAsString();
        countryCode = seed.get("country_code").getAsString();
        freePlanId = seed.get("free_plan_id").getAsInt();

        for (JsonElement e : seed.getAsJsonArray("languages")) {
            JsonObject o = e.getAsJsonObject();
            Lang l = new Lang();
            l.code = o.get("code").getAsInt();
            l.name = o.get("name").getAsString();
            languages.add(l);
        }
        for (JsonElement e : seed.getAsJsonArray("business_types")) {
            JsonObject o = e.getAsJsonObject();
            BType t = new BType();
            t.id = o.get("id").getAsInt();
            t.name = o.get("name").getAsString();
            t.topic = o.get("topic").getAsString();
            types.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsInt();
            c.name = o.get("name").getAsString();
            c.trending = bool(o, "trending");
            categories.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("festivals")) {
            JsonObject o = e.getAsJsonObject();
            Festival f = new Festival();
            f.id = o.get("id").getAsInt();
            f.name = o.get("name").getAsString();
            f.inDays = o.get("in_days").getAsInt();
            f.free = bool(o, "free");
            f.trending = bool(o, "trending");
            festivals.add(f);
        }
        for (JsonElement e : seed.getAsJsonArray("promos")) {
            JsonObject o = e.getAsJsonObject();
            Promo p = new Promo();
            p.id = o.get("id").getAsInt();
            p.name = o.get("name").getAsString();
            promos.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("posters")) {
            JsonObject o = e.getAsJsonObject();
            Poster p = new Poster();
            p.id = o.get("id").getAsInt();
            p.lang = o.get("lang").getAsInt();
            p.category = num(o, "category");
            p.festival = num(o, "festival");
            p.type = num(o, "type");
            p.bg = o.get("bg").getAsString();
            p.txt = o.get("txt").getAsString();
            posters.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) plans.add(plan(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("refer_plans")) referPlans.add(plan(e.getAsJsonObject()));
    }

    private static Plan plan(JsonObject o) {
        Plan p = new Plan();
        p.id = o.get("id").getAsInt();
        p.name = o.get("name").getAsString();
        p.free = bool(o, "free");
        p.enquiry = bool(o, "enquiry");
        p.disabled = bool(o, "disabled");
        p.amount = o.has("amount") ? o.get("amount").getAsDouble() : 0;
        p.discount = o.has("discount") ? o.get("discount").getAsDouble() : 0;
        p.discountType = o.has("discount_type") ? o.get("discount_type").getAsString() : "1";
        p.credit = num(o, "credit");
        p.perImage = num(o, "credit_per_image");
        p.perCustom = num(o, "credit_per_custom_image");
        p.validityDays = num(o, "validity_days");
        p.coins = num(o, "coins");
        if (o.has("features")) {
            for (JsonElement f : o.getAsJsonArray("features")) p.features.add(f.getAsString());
        }
        return p;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    @SuppressWarnings("deprecation")
    private static JsonObject readSeed() {
        try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
            String text;
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                // Run from the repository root without the test resources on the class path.
                text = new String(Files.readAllBytes(
                        new File("stubs/server/resources/server/seed.json").toPath()), StandardCharsets.UTF_8);
            }
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("server/seed.json could not be read", e);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static JsonArray strings(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }
}
