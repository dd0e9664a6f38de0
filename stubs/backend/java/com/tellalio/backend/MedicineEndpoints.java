package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The user's medicines ("glucose items") on v2/glucose/items: listed as {"data":[...]}, created with
 * POST (the medicine as JSON in the "json" form field; one naming an id the user has replaces it), updated with PUT (a JSON body naming the id)
 * and deleted with DELETE v2/glucose/items/{id}; each answer but the list is the medicine itself.
 */
final class MedicineEndpoints {
    private static final String KEY = "glucose_items";
    private static final AtomicLong IDS = new AtomicLong(5000);

    private MedicineEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/glucose/items", call -> {
            ObjectNode answer = BackendServer.object();
            answer.set("data", items(call.requireUser()).deepCopy());
            return answer;
        });
        server.on("POST", "v2/glucose/items", call -> {
            Store.User user = call.requireUser();
            ObjectNode medicine = checked(call.json());
            // The app names a new medicine with its own id (a UUID); one without gets a server id.
            if (medicine.path("id").asText("").isEmpty()) {
                medicine.put("id", Long.toString(IDS.incrementAndGet()));
            }
            if (!medicine.hasNonNull("type")) {
                medicine.put("type", "medicine");
            }
            synchronized (user) {
                // A POST naming a medicine the user has (the app's edit) replaces it, as v2/checkins does.
                int at = -1;
                for (int i = 0; i < items(user).size(); i++) {
                    at = items(user).get(i).path("id").asText().equals(medicine.path("id").asText()) ? i : at;
                }
                if (at >= 0) {
                    items(user).set(at, medicine);
                } else {
                    items(user).add(medicine);
                }
            }
            return medicine;
        });
        server.on("PUT", "v2/glucose/items", call -> {
            Store.User user = call.requireUser();
            ObjectNode medicine = checked(call.json());
            synchronized (user) {
                int at = indexOf(items(user), medicine.path("id").asText(null));
                items(user).set(at, medicine);
            }
            return medicine;
        });
        server.on("DELETE", "v2/glucose/items/{id}", call -> {
            Store.User user = call.requireUser();
            synchronized (user) {
                return items(user).remove(indexOf(items(user), call.path("id")));
            }
        });
    }

    private static ArrayNode items(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent(KEY, k -> BackendServer.JSON.createArrayNode());
    }

    private static ObjectNode checked(JsonNode body) {
        if (!(body instanceof ObjectNode) || body.path("name").asText("").trim().isEmpty()) {
            throw ApiError.inBody(400, "MEDICINE_NAME_REQUIRED", "Please enter the medicine name.");
        }
        return (ObjectNode) body;
    }

    private static int indexOf(ArrayNode items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path("id").asText("").equals(id)) {
                return i;
            }
        }
        throw ApiError.inBody(404, "NOT_FOUND", "This medicine no longer exists.");
    }
}
