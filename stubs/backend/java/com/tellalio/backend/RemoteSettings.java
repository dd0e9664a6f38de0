package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * What the stand-in holds for the app's remote settings (appsupport/.../settings) beyond the
 * account flags: each setting in the form its reader in the app (AZB and its subclasses) parses,
 * with plain English words. "{server}" in a setting stands for this server's base URL and is filled
 * in when the settings are served. Also here: the plain pages the settings name for the app's web
 * view (pages/{name}; pages/paywall lists the products the app passes it, each linking to the app's
 * purchase address) and the five education library tables (edulib/{table}), answered as
 * {"records":[{"id":..,"fields":{..}}]}, the form EduLibServiceImpl reads.
 */
final class RemoteSettings {
    private static final String PRODUCT = "com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int";
    private static final String PURCHASE = "/asset/purchase?productIdentifier=" + PRODUCT;
    private static final String PICTURES = "{server}assets/meal-plans/pictures/";

    private static final String SETTINGS = """
            {
              "new_member_offer": {"value": {
                "header-title": "Welcome! Get Premium at a new-member price",
                "productId": "%1$s",
                "countdown-title": "Offer ends in",
                "amount-text": "$29.99 a year",
                "strike-text": "$39.99",
                "bottom-sub-title": "Cancel any time in your store account.",
                "button-title": "Get the offer",
                "background-url-female": "%3$snew-member.png"}},
              "onboarding_questionnaire": {"value": {"questions": [
                {"id": "1", "question": "Which type of diabetes do you have?", "type": "single",
                 "answerKey": "diabetes_type", "title": "Your diabetes",
                 "options": [{"id": "1", "text": "Type 1"}, {"id": "2", "text": "Type 2"},
                             {"id": "3", "text": "Prediabetes"}]}]}},
              "onboarding_recommended_program_starterkit": {"value": {"screen-variants": [
                {"questionnaire-answers-matching-dictionary": {"1": "0"}, "screen": {
                  "program-name": "Type 1 plan", "program-description": "Daily lessons on insulin, meals and readings.",
                  "image-url": "%3$stype1.png", "btn-yes": {"url": "%2$s"},
                  "features": ["Log readings in seconds", "Weekly reports", "Lessons for type 1"]}},
                {"questionnaire-answers-matching-dictionary": {"1": "1"}, "screen": {
                  "program-name": "Type 2 plan", "program-description": "Daily lessons on meals, activity and readings.",
                  "image-url": "%3$stype2.png", "btn-yes": {"url": "%2$s"},
                  "features": ["Log readings in seconds", "Weekly reports", "Lessons for type 2"]}},
                {"questionnaire-answers-matching-dictionary": {"1": "2"}, "screen": {
                  "program-name": "Prediabetes plan", "program-description": "Daily lessons to bring your numbers down.",
                  "image-url": "%3$sprediabetes.png", "btn-yes": {"url": "%2$s"},
                  "features": ["Log readings in seconds", "Weekly reports", "Lessons for prediabetes"]}}]}},
              "edu_plan_premium": {"value": {
                "data": [
                  {"title": "Your diabetes plan", "description": "Twelve weeks of short daily lessons.",
                   "imageUrl": "%3$splan1.png", "features": ["A lesson a day", "Made for your diabetes type"]},
                  {"title": "Learn at your pace", "description": "Each lesson takes five minutes.",
                   "imageUrl": "%3$splan2.png", "features": ["Read or listen", "Pick up where you left off"]},
                  {"title": "See your progress", "description": "Your lesson book keeps every week.",
                   "imageUrl": "%3$splan3.png", "features": ["Weekly goals", "Reminders you choose"]}],
                "buttonConfig": {"button-title": "Start your plan", "button-color": "#2E7D32", "button-title-color": "#FFFFFF"},
                "referralButtonConfig": {"button-enable": false, "button-title": "Have a provider code?"}}},
              "glucose_questionnaire": {"value": {
                "getStarted": {"title": "Meet your coach", "description": "A few questions help your coach get to know you."},
                "data": [
                  {"id": "1", "question": "Which type of diabetes do you have?", "type": "single", "layout": "grid",
                   "answerKey": "diabetes_type", "serverKey": "diabetes_type", "title": "Your diabetes",
                   "options": [{"id": "1", "text": "Type 1"}, {"id": "2", "text": "Type 2"}, {"id": "3", "text": "Prediabetes"}]},
                  {"id": "2", "question": "What would you like help with?", "type": "single", "layout": "grid",
                   "answerKey": "coaching_goal", "serverKey": "coaching_goal", "title": "Your goal",
                   "options": [{"id": "1", "text": "Eating well"}, {"id": "2", "text": "Being active"}, {"id": "3", "text": "Lower readings"}]}]}},
              "chat-bubble-url": {"value": {
                "background-url": "{server}pages/coaching-offer",
                "button-url": "com.cyvoria.glucosebuddyfree://web/?url={server}pages/coaching-payment",
                "planid": "diabetes-coaching-monthly"}},
              "premium-url": {"value": {"url": "{server}pages/paywall?"}},
              "two_step_rater_v1": {"value": {
                "rater1": {"text": "How do you like Glucose Buddy?", "text2": "Tap a star to rate it",
                           "leftButtonText": "Submit", "rightButtonText": "Not now"},
                "rater2": {"text": "Sorry to hear that. Would you tell us what went wrong?",
                           "leftButtonText": "No thanks", "rightButtonText": "Send feedback"},
                "rater3": {"text": "Thank you! Would you rate us in the store?",
                           "leftButtonText": "Later", "rightButtonText": "Rate now"}}},
              "starterkit": {"value": {"configuration": {
                "header": {"header-title": "Your starter kit", "header-subtitle": "Everything Premium gives you",
                           "header-image-url": "%3$sstarter-kit.png"},
                "details": [
                  {"title": "Unlimited reports", "description": "Share any period with your doctor.", "icon": "argus-share-more", "icon-color": "#2E7D32"},
                  {"title": "Meal plans", "description": "Recipes that fit your carbs.", "icon": "smart-food-2", "icon-color": "#2E7D32"},
                  {"title": "No ads", "description": "Nothing between you and your numbers.", "icon": "premium", "icon-color": "#2E7D32"}],
                "btn-yes": {"text": "Try Premium", "text2": "Cancel any time", "text-color": "#FFFFFF", "text2-color": "#FFFFFF",
                            "background-color": "#2E7D32", "analytics": {"event": "Starter Kit - Try Premium", "screen": "Starterkit"},
                            "url": "%2$s", "productId": "%1$s"},
                "btn-no": {"title": "Continue with the free version", "title-color": "#2E7D32", "background-color": "#FFFFFF",
                           "analytics": {"event": "Starter Kit - Continue Free", "screen": "Starterkit"}}}}},
              "last-chance-countdownscreen": {"value": {"countdown-last-chance": {"NumberOfOpens": 3}}},
              "last_chance_trial": {"value": {
                "title": "Last chance for your free week", "sub-title": "Try every Premium feature for seven days.",
                "bullet-icon-color": "#2E7D32",
                "features": [{"title": "All Premium features"}, {"title": "Seven days free"}, {"title": "Cancel any time"}],
                "footer": {"footer-subtitle": "You will not be charged before the week ends."},
                "purchase-btn": {"button-title": "Claim my free week", "button-url": "%2$s"}}},
              "premium-trial": {"value": {
                "product": {"period-unit": "year", "discount": {"period-unit": "week"}},
                "terms": "After the free week Premium renews each year until you cancel it.",
                "purchase-btn": {"text": "Start my free week", "url": "%2$s"}}},
              "holiday-promotion-page": {"value": {
                "title": "Holiday offer", "subTitle": "Premium at half price this week",
                "titleColor": "#FFFFFF", "subTitleColor": "#FFFFFF", "itemsColor": "#FFFFFF",
                "background-image": "%3$sholiday.png",
                "items": ["Unlimited reports", "Meal plans", "No ads"],
                "getKitButton": {"text": "Get the offer", "url": "%2$s", "productId": "%1$s", "backgroundColor": "#2E7D32"},
                "noThanksButton": {"text": "No thanks"}}},
              "smart_scale_weight_detail_banner_set": {"value": {
                "randomize": 0, "rotationRule": 0,
                "banners": [{"backgroundURLString": "%3$sscale-banner.png", "bannerURLString": "{server}pages/smart-scale"}]}},
              "insight_report_freereports_config": {"value": {
                "insightReportLengthLimit": 7,
                "firstFreePrompt": [{"title": "Your free report", "body": "Free reports cover up to seven days."}],
                "limitExceeded": [{"title": "Longer reports are Premium",
                                   "body": "A free report covers up to seven days. Pick a shorter range or get Premium."}]}},
              "meal_plans": {"value": {
                "plan_database": {"url": "{server}assets/meal-plans/mealplan_json/MealPlans_v4.json", "version": 4},
                "recipe_database": {"url": "{server}assets/meal-plans/mealplan_json/MealPlanRecipes_v16.json", "version": 16},
                "test": {"url": "{server}assets/meal-plans/mealplan_json/MealPlanTest_v3.json", "version": 3}}},
              "education_library_config": {"value": {"enabled": true, "urls": {
                "courses": "{server}edulib/courses?view=all", "categories": "{server}edulib/categories?view=all",
                "articles": "{server}edulib/articles?view=all", "authors": "{server}edulib/authors?view=all",
                "tags": "{server}edulib/tags?view=all"}}}
            }
            """.formatted(PRODUCT, PURCHASE, PICTURES);

    private static final String LIBRARY = """
            {
              "tags": [{"id": "t1", "fields": {"tag_name": "Eating well", "course_title": "Eating well", "course_title_color": "#FFFFFF"}},
                       {"id": "t2", "fields": {"tag_name": "Staying active", "course_title": "Staying active", "course_title_color": "#FFFFFF"}}],
              "authors": [{"id": "au1", "fields": {"author_name": "Dana Reyes", "bio": "Registered dietitian"}},
                          {"id": "au2", "fields": {"author_name": "Sam Okafor", "bio": "Diabetes educator"}}],
              "articles": [
                {"id": "ar1", "fields": {"article_name": "Counting carbs", "author": ["au1"], "Tags": ["Eating well"],
                  "article_body": "# Counting carbs\\n\\nCarbs raise your glucose the most. Count the grams on each plate and log them with your meal."}},
                {"id": "ar2", "fields": {"article_name": "Reading food labels", "author": ["au1"], "Tags": ["Eating well"],
                  "article_body": "# Reading food labels\\n\\nStart with the serving size, then look at total carbs and fibre."}},
                {"id": "ar3", "fields": {"article_name": "A walk after meals", "author": ["au2"], "Tags": ["Staying active"],
                  "article_body": "# A walk after meals\\n\\nTen minutes of walking after a meal lowers the rise in glucose."}},
                {"id": "ar4", "fields": {"article_name": "When to check your glucose", "author": ["au2"], "Tags": [],
                  "article_body": "# When to check your glucose\\n\\nCheck before meals and two hours after, and write down what you ate."}}],
              "courses": [
                {"id": "c1", "fields": {"course_name": "Eating well", "course_description": "Meals, carbs and labels.",
                  "title_text_color": "#FFFFFF", "articles": ["ar1", "ar2"], "premium": false}},
                {"id": "c2", "fields": {"course_name": "Staying active", "course_description": "Moving more, a little at a time.",
                  "title_text_color": "#FFFFFF", "articles": ["ar3"], "premium": false}},
                {"id": "c3", "fields": {"course_name": "Knowing your numbers", "course_description": "What your readings tell you.",
                  "title_text_color": "#FFFFFF", "articles": ["ar4"], "premium": false}}],
              "categories": [
                {"id": "g1", "fields": {"title": "Start here", "courses": ["c1", "c2"], "cell_display_type": "LONG_BOTTOM_TITLE"}},
                {"id": "g2", "fields": {"title": "Your readings", "courses": ["c3"], "cell_display_type": "OTHER"}}]
            }
            """;

    private static final Map<String, String> PAGES = Map.of(
            "coaching-offer", "<h1>Diabetes coaching</h1><p>A personal coach answers you in the app's chat, every day.</p>",
            "coaching-payment", "<h1>Coaching</h1><p>Coaching is bought in the app store; no payment can be taken here.</p>",
            "smart-scale", "<h1>Smart scale</h1><p>Your scale sends each weighing to the app.</p>");

    private RemoteSettings() {
    }

    /** The settings above, as the store keeps them ("{server}" not yet filled in). */
    static ObjectNode defaults() {
        return (ObjectNode) parse(SETTINGS);
    }

    /** The settings as the app gets them, with this server's base URL filled in. */
    static JsonNode served(ObjectNode settings, int port) {
        return parse(settings.toString().replace("{server}", "http://127.0.0.1:" + port + "/"));
    }

    static void register(BackendServer server) {
        JsonNode library = parse(LIBRARY);
        server.on("GET", "edulib/{table}", call -> {
            JsonNode records = library.get(call.path("table"));
            if (records == null) {
                throw new ApiError(404, 404, "NOT_FOUND", "No such table.");
            }
            ObjectNode answer = BackendServer.object();
            answer.set("records", records.deepCopy());
            return answer;
        });
        server.on("GET", "pages/paywall", call -> {
            StringBuilder page = new StringBuilder("<h1>Glucose Buddy Premium</h1>");
            for (JsonNode product : parse(call.query("products"))) {
                page.append("<p><a href=\"app://asset/purchase?productIdentifier=").append(product.path("productIdentifier").asText())
                        .append("\">").append(product.path("localizedTitle").asText()).append(", ")
                        .append(product.path("priceAsString").asText()).append("</a></p>");
            }
            return html(page);
        });
        server.on("GET", "pages/{name}", call -> {
            String page = PAGES.get(call.path("name"));
            if (page == null) {
                throw new ApiError(404, 404, "NOT_FOUND", "No such page.");
            }
            return html(page);
        });
    }

    private static Reply html(Object body) {
        return Reply.text(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static JsonNode parse(String json) {
        try {
            return BackendServer.JSON.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
