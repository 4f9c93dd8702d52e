package server;

import java.util.Map;

/** The three web pages the app opens: privacy, help and refer-and-earn. */
final class Pages {

    private Pages() {
    }

    static String page(String name, State state, Map<String, String> p) {
        StringBuilder body = new StringBuilder();
        String title;
        switch (name) {
            case "privacy":
                title = "Privacy policy";
                body.append("<p>We keep your mobile number, your businesses and the posters you save ")
                        .append("so that you can use them again. We do not sell your data.</p>")
                        .append("<p>Your logo and business details are printed only on your own posters.</p>")
                        .append("<p>Ask us to delete your account at any time from the Help page.</p>");
                break;
            case "help":
                title = "Help";
                body.append("<h3>How do I make a poster?</h3><p>Open a category or festival, pick a poster, ")
                        .append("choose a footer and tap Save.</p>")
                        .append("<h3>What are credits?</h3><p>Each saved poster uses credits from your plan. ")
                        .append("When they run out, choose a plan or watch an ad for one free save.</p>")
                        .append("<h3>Plans</h3><ul>");
                for (State.Plan pl : state.plans) {
                    if (pl.free || pl.enquiry) continue;
                    body.append("<li>").append(escape(pl.name)).append(": ").append(pl.credit)
                            .append(" credits for ").append(pl.validityDays).append(" days</li>");
                }
                body.append("</ul>");
                break;
            default:
                title = "How refer and earn works";
                String code = Api.text(p, "code");
                if (!code.isEmpty()) {
                    body.append("<p>Referral code: <b>").append(escape(code)).append("</b></p>");
                }
                body.append("<ol><li>Share your referral link with friends.</li>")
                        .append("<li>You earn super coins when a friend joins with it.</li>")
                        .append("<li>Redeem your coins for a plan:</li></ol><ul>");
                for (State.Plan pl : state.referPlans) {
                    body.append("<li>").append(escape(pl.name)).append(": ").append(pl.coins)
                            .append(" coins for ").append(pl.credit).append(" credits</li>");
                }
                body.append("</ul>");
                break;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
