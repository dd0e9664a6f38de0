package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The user's custom exercises (v2/data/custom_exercises) and custom workouts
 * (v2/data/custom_workouts), uploaded and deleted by the app's workers: GET lists them as
 * {"data":[...]}, POST (the item as a JSON body) stores it under a new numeric "id" and answers it,
 * PUT .../{id} replaces it and DELETE .../{id} removes it; both answer the item. The remote settings'
 * custom workout popup and workout plan upgrade words are set here too.
 */
final class FitnessEndpoints {
    private static final AtomicLong IDS = new AtomicLong(9000);

    private FitnessEndpoints() {
    }

    static void register(BackendServer server) {
        registerCollection(server, "custom_exercises");
        registerCollection(server, "custom_workouts");
        customWorkoutPopup(server.store());
        planSettings(server.store());
    }

    /**
     * The remote settings' plan-settings, the workout plan upgrade screen's words: its premium
     * feature's title, detail, three description lines and plan button.
     */
    private static void planSettings(Store store) {
        synchronized (store.appSettings) {
            ObjectNode feature = store.appSettings.putObject("plan-settings").putObject("value").putObject("settings")
                    .putArray("data").addObject();
            feature.put("title", "Workouts made for your goal, your level and your time");
            feature.putArray("details").add("Your own workout plan");
            feature.putArray("description").add("A new plan every week").add("A video for every exercise")
                    .add("Track your progress as you go");
            feature.putObject("plan_button").put("text", "Get my plan now").put("text_color", "#FFFFFF")
                    .put("background", "#2DC17D").put("product_id", "yearly");
        }
    }

    /**
     * The remote settings' custom_workout_popup, the popup a free user at the free number of custom
     * workouts sees on creating another: its texts, colors and buttons.
     */
    private static void customWorkoutPopup(Store store) {
        synchronized (store.appSettings) {
            ObjectNode popup = store.appSettings.putObject("custom_workout_popup").putObject("value");
            popup.put("backgroundColor", "#FFFFFF");
            popup.put("title", "Unlimited custom workouts");
            popup.putObject("textMessage1").put("text", "A free account keeps 2 custom workouts.")
                    .put("text-color", "#212121");
            popup.putObject("textMessage2").put("text", "Premium lets you make as many as you like.")
                    .put("text-color", "757575");
            ObjectNode exit = popup.putObject("exitButton").put("text", "No thanks").put("text-color", "#757575");
            exit.putObject("analytics").put("event", "Custom Workouts Popup - Selection").put("CTA Selection", "CTA Declined");
            ObjectNode premium = popup.putObject("premiumButton").put("text", "Go Premium").put("text-color", "#FFFFFF")
                    .put("text2", "Unlock all workouts").put("text2-color", "#E0E0E0").put("backgroundColor", "#1E88E5")
                    .put("productId", "yearly").put("subscription", "yearly");
            premium.putObject("analytics").put("event", "Custom Workouts Popup - Selection").put("CTA Selection", "CTA Selected");
        }
    }

    private static void registerCollection(BackendServer server, String name) {
        String path = "v2/data/" + name;
        server.on("GET", path, call -> {
            ObjectNode answer = BackendServer.object();
            Store.User user = call.requireUser();
            synchronized (user) {
                answer.set("data", items(user, name).deepCopy());
            }
            return answer;
        });
        server.on("POST", path, call -> {
            Store.User user = call.requireUser();
            ObjectNode item = checked(call.json());
            item.put("id", IDS.incrementAndGet());
            item.remove("user_id");
            synchronized (user) {
                items(user, name).add(item);
            }
            return item;
        });
        server.on("PUT", path + "/{id}", call -> {
            Store.User user = call.requireUser();
            ObjectNode item = checked(call.json());
            item.put("id", Long.parseLong(call.path("id")));
            item.remove("user_id");
            synchronized (user) {
                items(user, name).set(indexOf(items(user, name), call.path("id")), item);
            }
            return item;
        });
        server.on("DELETE", path + "/{id}", call -> {
            Store.User user = call.requireUser();
            synchronized (user) {
                return items(user, name).remove(indexOf(items(user, name), call.path("id")));
            }
        });
    }

    private static ArrayNode items(Store.User user, String name) {
        return (ArrayNode) user.data.computeIfAbsent(name, k -> BackendServer.JSON.createArrayNode());
    }

    private static ObjectNode checked(JsonNode body) {
        if (!(body instanceof ObjectNode)) {
            throw ApiError.inBody(400, "BAD_REQUEST", "The request has no item.");
        }
        return (ObjectNode) body;
    }

    private static int indexOf(ArrayNode items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path("id").asText("").equals(id)) {
                return i;
            }
        }
        throw ApiError.inBody(404, "NOT_FOUND", "This item no longer exists.");
    }
}
