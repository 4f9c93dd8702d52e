package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorbeza.common.ProtocolCipher;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's endpoints. Each method takes the request's form fields and returns the reply object;
 * Server encrypts it for the endpoints the app reads through core.ResponseDecoder. Refusals are
 * {"error":code,"message":...} (never 403 except for an unknown access token), which the app
 * shows as a toast or dialog.
 */
final class Api {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter HASH_DAY = DateTimeFormatter.ofPattern("ddMMyyyy", Locale.ENGLISH);

    private final State state;
    private final ProtocolCipher cipher = new ProtocolCipher();
    private final String baseUrl;

    Api(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    // ------------------------------------------------------------------ replies

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject expired() {
        return error(403, "Your session has expired. Please log in again.");
    }

    private static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("message", message);
        return o;
    }

    /** The account that owns the request's access_token, or null. */
    State.Account auth(Map<String, String> p) {
        return state.byToken.get(text(p, "access_token"));
    }

    // ------------------------------------------------------------------ update_check (GET)

    JsonObject updateCheck() {
        JsonObject o = new JsonObject();
        o.addProperty("version_code", state.versionCode);
        o.addProperty("version_pkg", state.versionPkg);
        return o;
    }

    // ------------------------------------------------------------------ login

    JsonObject login(Map<String, String> p) {
        String mobile = text(p, "mobile").trim();
        if (!mobile.matches("\\d{6,15}")) {
            return error(400, "Enter a valid mobile number.");
        }
        if (!hashMatches(mobile, text(p, "hash"))) {
            return error(401, "This login could not be verified. Please try again.");
        }
        boolean isNew = !state.byMobile.containsKey(mobile);
        State.Account a = state.account(mobile);
        a.code = text(p, "code");
        if (!text(p, "firebase_token").isEmpty()) a.firebaseToken = text(p, "firebase_token");
        String token = state.newToken(a);

        JsonObject o = success(isNew ? "Welcome! Your account is ready." : "Welcome back!");
        o.addProperty("access_token", token);
        o.addProperty("is_bus_exist", a.businesses.isEmpty() ? 0 : 1);
        o.add("result", businesses(a));
        o.addProperty("user_referral_url", baseUrl + "refer_earn?code=" + referralCode(a));
        return o;
    }

    /** hash = encrypt(mobile) + encrypt(ddMMyyyy); the date part is one block (32 hex digits). */
    private boolean hashMatches(String mobile, String hash) {
        try {
            if (hash.length() <= 32) return false;
            String mobilePart = hash.substring(0, hash.length() - 32);
            String datePart = hash.substring(hash.length() - 32);
            String m = new String(cipher.decrypt(mobilePart), StandardCharsets.UTF_8).trim();
            String d = new String(cipher.decrypt(datePart), StandardCharsets.UTF_8).trim();
            LocalDate today = LocalDate.now();
            boolean dayOk = d.equals(today.format(HASH_DAY)) || d.equals(today.minusDays(1).format(HASH_DAY))
                    || d.equals(today.plusDays(1).format(HASH_DAY));
            return m.equals(mobile) && dayOk;
        } catch (Exception e) {
            return false;
        }
    }

    private static String referralCode(State.Account a) {
        return String.format("LB%05d", a.id);
    }

    // ------------------------------------------------------------------ home / guest_home

    JsonObject home(State.Account a, Map<String, String> p) {
        if (!text(p, "firebase_token").isEmpty()) a.firebaseToken = text(p, "firebase_token");
        // The business the app switched to becomes the default one.
        State.Business chosen = findBusiness(a, number(p, "business_id"));
        if (chosen != null) makeDefault(a, chosen);

        int typeId = number(p, "b_type_id");
        if (chosen != null) typeId = chosen.typeId;
        if (state.type(typeId) == null) {
            State.Business def = defaultBusiness(a);
            typeId = def != null ? def.typeId : 0;
        }
        state.expireIfDue(a);

        JsonObject r = new JsonObject();
        r.addProperty("rewarded_time", state.rewardedTime);
        r.add("current_plan", currentPlan(a));
        r.add("my_business", businesses(a));

        JsonArray trending = new JsonArray();
        for (State.Festival f : state.festivals) {
            if (!f.trending) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", f.id);
            t.addProperty("name", f.name);
            t.addProperty("img", State.festivalImage(f.id));
            t.addProperty("is_festival", true);
            t.addProperty("is_festival_for_free_user", f.free);
            trending.add(t);
        }
        for (State.Category c : state.categories) {
            if (!c.trending) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("name", c.name);
            t.addProperty("img", State.categoryImage(c.id));
            t.addProperty("is_category", true);
            trending.add(t);
        }
        for (State.Promo pr : state.promos) {
            JsonObject t = new JsonObject();
            t.addProperty("id", pr.id);
            t.addProperty("name", pr.name);
            t.addProperty("img", State.promoImage(pr.id));
            t.addProperty("is_plan", true);
            trending.add(t);
        }
        r.add("trending_data", trending);

        JsonArray images = new JsonArray();
        int firstLang = state.languages.isEmpty() ? 0 : state.languages.get(0).code;
        for (State.Poster po : state.posters) {
            if (typeId != 0 && po.type == typeId && po.lang == firstLang) images.add(posterJson(po));
        }
        r.add("my_business_images", images);

        JsonArray cats = new JsonArray();
        for (State.Category c : state.categories) {
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("name", c.name);
            t.addProperty("img", State.categoryImage(c.id));
            cats.add(t);
        }
        r.add("all_category", cats);

        JsonArray fests = new JsonArray();
        for (State.Festival f : state.festivals) {
            JsonObject t = new JsonObject();
            t.addProperty("id", f.id);
            t.addProperty("name", f.name);
            t.addProperty("img", State.festivalImage(f.id));
            t.addProperty("festival_date", LocalDate.now().plusDays(f.inDays).format(DAY));
            t.addProperty("is_open", f.inDays <= state.festivalOpenDays);
            t.addProperty("is_festival_for_free_user", f.free);
            fests.add(t);
        }
        r.add("all_festival", fests);

        JsonArray langs = new JsonArray();
        for (State.Lang l : state.languages) langs.add(l.name);
        r.add("languages", langs);

        r.addProperty("is_first_user", a.welcomePending);
        a.welcomePending = false;

        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", r);
        return o;
    }

    /** HomeActivity's plain home: the image path is folder field + file field, folders empty. */
    JsonObject guestHome() {
        JsonObject r = new JsonObject();
        JsonArray trending = new JsonArray();
        for (State.Festival f : state.festivals) {
            if (!f.trending) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", f.id);
            t.addProperty("name", f.name);
            t.addProperty("is_festival", true);
            t.addProperty("is_festival_for_free_user", f.free);
            t.addProperty("ffp", "");
            t.addProperty("fcp", State.festivalImage(f.id));
            trending.add(t);
        }
        for (State.Category c : state.categories) {
            if (!c.trending) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("name", c.name);
            t.addProperty("is_category", true);
            t.addProperty("pcfp", "");
            t.addProperty("pccp", State.categoryImage(c.id));
            trending.add(t);
        }
        for (State.Promo pr : state.promos) {
            JsonObject t = new JsonObject();
            t.addProperty("id", pr.id);
            t.addProperty("name", pr.name);
            t.addProperty("is_plan", true);
            t.addProperty("bifp", "");
            t.addProperty("bi", State.promoImage(pr.id));
            trending.add(t);
        }
        r.add("trending_data", trending);

        JsonArray cats = new JsonArray();
        for (State.Category c : state.categories) {
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("name", c.name);
            t.addProperty("pcfp", "");
            t.addProperty("pcip", State.categoryImage(c.id));
            cats.add(t);
        }
        r.add("all_category", cats);

        JsonArray fests = new JsonArray();
        for (State.Festival f : state.festivals) {
            JsonObject t = new JsonObject();
            t.addProperty("id", f.id);
            t.addProperty("name", f.name);
            t.addProperty("ffp", "");
            t.addProperty("fip", State.festivalImage(f.id));
            t.addProperty("festival_date", LocalDate.now().plusDays(f.inDays).format(DAY));
            t.addProperty("is_open", f.inDays <= state.festivalOpenDays);
            t.addProperty("is_festival_for_free_user", f.free);
            fests.add(t);
        }
        r.add("all_festival", fests);

        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", r);
        return o;
    }

    // ------------------------------------------------------------------ business types / save_business

    JsonObject businessTypes() {
        JsonArray list = new JsonArray();
        for (State.BType t : state.types) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("img", State.typeImage(t.id));
            o.addProperty("image", State.typeImage(t.id));
            o.addProperty("type_topic", t.topic);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", list);
        return o;
    }

    JsonObject saveBusiness(State.Account a, Map<String, String> p) {
        State.BType type = state.type(number(p, "business_type_id"));
        if (type == null) {
            return error(400, "Choose a business type.");
        }
        String name = text(p, "business_name").trim();
        if (name.isEmpty()) {
            return error(400, "Business name is required.");
        }
        boolean edit = p.containsKey("business_id");
        State.Business b;
        if (edit) {
            b = findBusiness(a, number(p, "business_id"));
            if (b == null) return error(404, "That business was not found.");
        } else {
            b = new State.Business();
        }

        byte[] logo = null;
        String logoText = text(p, "logo").trim();
        if (!logoText.isEmpty()) {
            try {
                logo = Base64.getMimeDecoder().decode(logoText);
            } catch (IllegalArgumentException e) {
                logo = null;
            }
            if (!Images.isImage(logo)) return error(400, "The logo is not a readable image.");
        }

        if (!edit) {
            b.id = state.nextBusinessId++;
            a.businesses.add(b);
        }
        b.typeId = type.id;
        b.name = name;
        if (p.containsKey("business_tagline")) b.tagline = text(p, "business_tagline").trim();
        if (p.containsKey("social_page")) b.socialPage = text(p, "social_page").trim();
        if (p.containsKey("phone")) b.phone = text(p, "phone").trim();
        if (p.containsKey("phone_alternate")) b.phoneAlternate = text(p, "phone_alternate").trim();
        if (p.containsKey("email")) b.email = text(p, "email").trim();
        if (p.containsKey("website")) b.website = text(p, "website").trim();
        if (p.containsKey("address")) b.address = text(p, "address").trim();
        if (p.containsKey("business_desc")) b.description = text(p, "business_desc").trim();

        if (logo != null) {
            dropLogo(b);
            b.logo = "logo_" + b.id + "_" + (state.nextLogo++) + ".png";
            state.logos.put(b.logo, logo);
        } else if ("true".equalsIgnoreCase(text(p, "is_remove_logo"))) {
            dropLogo(b);
        }

        if ("1".equals(text(p, "default")) || defaultBusiness(a) == null) {
            makeDefault(a, b);
        }

        JsonObject o = success(edit ? "Business updated." : "Business saved.");
        o.add("result", businesses(a));
        return o;
    }

    private void dropLogo(State.Business b) {
        if (!b.logo.isEmpty()) state.logos.remove(b.logo);
        b.logo = "";
    }

    // ------------------------------------------------------------------ get_images

    JsonObject getImages(State.Account a, Map<String, String> p) {
        boolean festival = "1".equals(text(p, "is_festival"));
        int id = number(p, "id");
        String what;
        int kind; // 1 type, 2 festival, 3 category
        int setId;
        if (festival) {
            State.Festival f = state.festival(id);
            if (f == null) return message(2, "No posters were found for this festival.");
            kind = 2; setId = f.id; what = f.name;
        } else if (p.containsKey("id") && state.category(id) != null) {
            kind = 3; setId = id; what = state.category(id).name;
        } else {
            // A topic (id = business type id) or business-type mode (no id).
            int typeId = p.containsKey("id") ? id : number(p, "b_type_id");
            State.BType t = state.type(typeId);
            if (t == null) return message(2, "Add a business to see posters for your business type.");
            kind = 1; setId = t.id; what = t.name;
        }

        boolean firstTime = "1".equals(text(p, "is_first_time_init"));
        int lang;
        if (firstTime || state.language(number(p, "selected_lang")) == null) {
            // The app checks the first language chip on the first call.
            lang = state.languages.isEmpty() ? 0 : state.languages.get(0).code;
        } else {
            lang = number(p, "selected_lang");
        }

        List<Integer> seen = new ArrayList<>();
        for (String s : text(p, "id_list").split(",")) {
            try {
                if (!s.trim().isEmpty()) seen.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // skip
            }
        }

        JsonArray page = new JsonArray();
        int inSet = 0;
        for (State.Poster po : state.posters) {
            boolean member = (kind == 1 && po.type == setId) || (kind == 2 && po.festival == setId)
                    || (kind == 3 && po.category == setId);
            if (!member || po.lang != lang) continue;
            inSet++;
            if (seen.contains(po.id) || page.size() >= state.pageSize) continue;
            page.add(posterJson(po));
        }

        boolean firstPage = seen.isEmpty();
        if (page.size() == 0 && !(firstPage && firstTime)) {
            if (inSet == 0 && firstPage) {
                return message(2, "No " + state.language(lang).name + " posters for " + what + " yet.");
            }
            return message(0, "No more posters.");
        }

        JsonObject r = new JsonObject();
        r.add("image_list", page);
        if (firstPage && firstTime) {
            JsonArray langs = new JsonArray();
            for (State.Lang l : state.languages) {
                JsonObject lo = new JsonObject();
                lo.addProperty("code", l.code);
                lo.addProperty("lang", l.name);
                langs.add(lo);
            }
            r.add("language", langs);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", r);
        return o;
    }

    private static JsonObject message(int success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject posterJson(State.Poster po) {
        JsonObject o = new JsonObject();
        o.addProperty("id", po.id);
        o.addProperty("img", State.posterImage(po.id));
        o.addProperty("bg_color", po.bg);
        o.addProperty("txt_color", po.txt);
        return o;
    }

    // ------------------------------------------------------------------ store_photo / store_custom_image

    JsonObject store(State.Account a, Map<String, String> p, boolean custom) {
        String imageText = text(p, "image").trim();
        if (imageText.isEmpty()) return error(400, "No poster image was received.");
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(imageText);
        } catch (IllegalArgumentException e) {
            png = null;
        }
        if (!Images.isImage(png)) return error(400, "The poster image could not be read.");

        int imageType = custom ? 4 : number(p, "image_type");
        int posterId = 0;
        if (!custom) {
            if (imageType < 1 || imageType > 3) return error(400, "Unknown poster type.");
            posterId = number(p, "id");
            if (state.poster(posterId) == null) return error(400, "Choose a poster first.");
        }
        int businessId = number(p, "business_id");
        if (businessId > 0 && findBusiness(a, businessId) == null) return error(400, "Unknown business.");

        state.expireIfDue(a);
        boolean rewarded = "true".equalsIgnoreCase(text(p, "is_rewarded"));
        int cost = rewarded ? 0 : (custom ? a.perCustom : a.perImage);
        if (a.remaining < cost) {
            return error(402, "Not enough credits: this poster needs " + cost + " and you have "
                    + a.remaining + ". Choose a plan or watch an ad to save it.");
        }
        a.remaining -= cost;

        State.Upload u = new State.Upload();
        u.fileName = "saved_" + (state.nextUpload++) + ".png";
        u.token = State.randomHex(16);
        u.mobile = a.mobile;
        u.posterId = posterId;
        u.businessId = businessId;
        u.imageType = imageType;
        u.png = png;
        state.uploads.put(u.fileName, u);
        state.uploadsByToken.put(u.token, u);

        JsonObject o = success(rewarded ? "Poster saved with your ad reward." : "Poster saved.");
        o.add("current_plan", currentPlan(a));
        o.addProperty("file_name", u.fileName);
        o.addProperty("file_token", u.token);
        return o;
    }

    // ------------------------------------------------------------------ orders, plans, checkout

    JsonObject hisOrder(State.Account a) {
        JsonArray list = new JsonArray();
        for (int i = a.orders.size() - 1; i >= 0; i--) list.add(orderJson(a.orders.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", list);
        return o;
    }

    JsonObject plans(State.Account a) {
        state.expireIfDue(a);
        JsonArray list = new JsonArray();
        for (State.Plan pl : state.plans) {
            if (!pl.free) list.add(planItem(pl, false));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", list);
        o.add("current_plan", currentPlan(a));
        return o;
    }

    JsonObject checkout(State.Account a, Map<String, String> p) {
        State.Plan pl = state.plan(number(p, "plan_id"));
        if (pl == null || pl.free) return error(404, "That plan is not available.");
        if (pl.disabled) return error(400, "The " + pl.name + " plan cannot be bought right now.");
        if (pl.enquiry) {
            JsonObject o = success("Thank you! Our team will contact you about the " + pl.name + " plan.");
            o.addProperty("is_enquiry", true);
            return o;
        }
        State.Order order = newOrder(a, pl, "1");
        JsonObject o = success("Order " + order.id + " is placed. Its payment is pending.");
        o.addProperty("is_enquiry", false);
        o.add("order", orderJson(order));
        return o;
    }

    /** Records an order; a paid one ("2") activates its plan as a completed payment would. */
    State.Order newOrder(State.Account a, State.Plan pl, String status) {
        State.Order order = new State.Order();
        order.id = "ORD" + (state.nextOrderNo++);
        order.planId = pl.id;
        order.planName = pl.name;
        order.amount = payable(pl);
        order.currency = state.currency;
        order.date = LocalDateTime.now();
        order.validityDays = pl.validityDays;
        order.status = status;
        a.orders.add(order);
        if ("2".equals(status)) state.activatePlan(a, pl);
        return order;
    }

    private double payable(State.Plan pl) {
        double pay = pl.amount;
        if (pl.discount > 0) {
            pay = "2".equals(pl.discountType) ? pl.amount - pl.amount * (pl.discount / 100) : pl.amount - pl.discount;
        }
        if ("91".equals(state.countryCode)) pay = Math.round(pay);
        return Math.max(0, pay);
    }

    private JsonObject orderJson(State.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("plan", order.planName);
        o.addProperty("plan_id", order.planId);
        o.addProperty("amount", money(order.amount));
        o.addProperty("currency_code", order.currency);
        o.addProperty("date", order.date.format(STAMP));
        o.addProperty("status", order.status);
        boolean expired = "2".equals(order.status) && order.validityDays > 0
                && LocalDate.now().isAfter(order.date.toLocalDate().plusDays(order.validityDays));
        o.addProperty("is_expired", expired);
        return o;
    }

    private JsonObject planItem(State.Plan pl, boolean coins) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pl.id);
        o.addProperty("name", pl.name);
        o.addProperty("validity", pl.validityDays > 0 ? pl.validityDays + " Days" : "Lifetime");
        if (coins) {
            o.addProperty("amount", pl.coins);
            o.addProperty("currency", "Coins");
            o.addProperty("coins", pl.coins);
            o.addProperty("discount", 0);
        } else {
            o.addProperty("amount", pl.amount);
            o.addProperty("currency", state.currency);
            o.addProperty("discount", pl.discount);
        }
        o.addProperty("discount_type", pl.discountType);
        o.addProperty("country_code", state.countryCode);
        o.addProperty("enquiry_status", pl.enquiry ? "2" : "1");
        o.addProperty("credit", pl.credit);
        o.addProperty("credit_per_image", pl.perImage);
        o.addProperty("credit_per_custom_image", pl.perCustom);
        o.addProperty("is_disabled", pl.disabled);
        o.add("features", State.strings(pl.features));
        return o;
    }

    // ------------------------------------------------------------------ coins

    JsonObject referHistory(State.Account a) {
        JsonArray list = new JsonArray();
        for (int i = a.coinHistory.size() - 1; i >= 0; i--) {
            State.CoinEntry e = a.coinHistory.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("refer_user", e.referUser);
            o.addProperty("sc_receive", String.valueOf(e.received));
            o.addProperty("sc_redeem", String.valueOf(e.redeemed));
            o.addProperty("sc_date", e.date.format(DAY));
            o.addProperty("details", e.details);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("coin_balance", a.coins);
        r.addProperty("is_redeem", canRedeem(a));
        r.add("coin_history", list);
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("result", r);
        return o;
    }

    private boolean canRedeem(State.Account a) {
        for (State.Plan pl : state.referPlans) if (!pl.disabled && a.coins >= pl.coins) return true;
        return false;
    }

    JsonObject referPlans(State.Account a) {
        JsonArray list = new JsonArray();
        for (State.Plan pl : state.referPlans) list.add(planItem(pl, true));
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("coin_balance", a.coins);
        o.add("result", list);
        return o;
    }

    JsonObject redeem(State.Account a, Map<String, String> p) {
        State.Plan pl = state.referPlan(number(p, "plan_id"));
        if (pl == null || pl.disabled) return error(404, "That plan cannot be redeemed.");
        if (a.coins < pl.coins) {
            return error(402, "Not enough super coins: " + pl.name + " needs " + pl.coins
                    + " and you have " + a.coins + ".");
        }
        a.coins -= pl.coins;
        addCoinEntry(a, "-", 0, pl.coins, "Redeemed for the " + pl.name + " plan");
        state.activatePlan(a, pl);
        JsonObject o = success("The " + pl.name + " plan is active. " + pl.credit + " credits were added.");
        o.addProperty("coin_balance", a.coins);
        o.add("current_plan", currentPlan(a));
        return o;
    }

    static void addCoinEntry(State.Account a, String referUser, int received, int redeemed, String details) {
        State.CoinEntry e = new State.CoinEntry();
        e.referUser = referUser;
        e.received = received;
        e.redeemed = redeemed;
        e.details = details;
        e.date = LocalDate.now();
        a.coinHistory.add(e);
    }

    // ------------------------------------------------------------------ create_password (plain)

    JsonObject createPassword(State.Account a, Map<String, String> p) {
        String password = text(p, "passwd");
        if (password.trim().length() < 6) {
            return message(0, "The password needs at least 6 characters.");
        }
        a.password = password;
        return message(1, "Your password is saved.");
    }

    // ------------------------------------------------------------------ shared pieces

    JsonObject currentPlan(State.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("plan_name", a.planName);
        o.addProperty("tot_cr", String.valueOf(a.totalCredits));
        o.addProperty("extra_plan_msg", a.paid && a.validTill != null
                ? "Valid till " + a.validTill.format(DAY)
                : "Upgrade to unlock premium posters and footers");
        o.addProperty("cr_rem", a.remaining);
        o.addProperty("credit_per_image", a.perImage);
        o.addProperty("credit_per_custom_image", a.perCustom);
        o.addProperty("is_paid_user", a.paid);
        return o;
    }

    /** The fields BusinessPrefs.parseBusiness and the login read; the logo name is cipher text. */
    private JsonArray businesses(State.Account a) {
        JsonArray list = new JsonArray();
        for (State.Business b : a.businesses) {
            State.BType t = state.type(b.typeId);
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("name", b.name);
            o.addProperty("business_tagline", b.tagline);
            o.addProperty("social_page", b.socialPage);
            o.addProperty("logo", b.logo.isEmpty() ? "" : encrypt(b.logo));
            o.addProperty("phone", b.phone);
            o.addProperty("phone_alternate", b.phoneAlternate);
            o.addProperty("email", b.email);
            o.addProperty("website", b.website);
            o.addProperty("address", b.address);
            o.addProperty("business_desc", b.description);
            o.addProperty("default", b.isDefault ? "1" : "0");
            o.addProperty("b_type_name", t != null ? t.name : "");
            o.addProperty("type_topic", t != null ? t.topic : "");
            o.addProperty("b_type_id", b.typeId);
            list.add(o);
        }
        return list;
    }

    private static State.Business findBusiness(State.Account a, int id) {
        for (State.Business b : a.businesses) if (b.id == id) return b;
        return null;
    }

    private static State.Business defaultBusiness(State.Account a) {
        for (State.Business b : a.businesses) if (b.isDefault) return b;
        return null;
    }

    private static void makeDefault(State.Account a, State.Business chosen) {
        for (State.Business b : a.businesses) b.isDefault = (b == chosen);
    }

    String encrypt(String text) {
        try {
            return cipher.encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double amount) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
    }

    static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(text(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
