package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Connected devices and services (v2/connect), kept per user: GET v2/connect lists the services the
 * app can connect with their state, under "services"; GET v2/connect/{service} is one of them, and
 * it and POST v2/connect/{service} sync a connected one (its last sync time becomes now; the
 * devices screen's Sync sends the GET);
 * v2/connect/{service}/authorize is the page the app opens to connect or, when already connected,
 * to disconnect: it switches the service and answers the updated service as raw JSON, which the
 * app's web view hands back to the screen.
 */
final class DeviceEndpoints {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** service, title, details */
    private static final String[][] SERVICES = {
            {"dexcom", "Dexcom", "Continuous glucose readings from your Dexcom CGM."},
            {"fitbit", "Fitbit", "Steps and weight from your Fitbit."},
            {"withings", "Withings", "Weight and blood pressure from your Withings devices."},
    };

    private DeviceEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/connect", call -> {
            Store.User user = call.requireUser();
            ObjectNode root = MAPPER.createObjectNode();
            ArrayNode list = root.putArray("services");
            for (String[] service : SERVICES) {
                list.add(definition(user, service[0]));
            }
            return root;
        });
        server.on("GET", "v2/connect/{service}", call -> {
            Store.User user = call.requireUser();
            String service = known(call.path("service"));
            if (isConnected(user, service)) {
                state(user, service).put("last_sync_time", System.currentTimeMillis());
            }
            return definition(user, service);
        });
        server.on("POST", "v2/connect/{service}", call -> {
            Store.User user = call.requireUser();
            String service = known(call.path("service"));
            if (!isConnected(user, service)) {
                throw new ApiError(400, 400, "NOT_CONNECTED", "The service is not connected.");
            }
            state(user, service).put("last_sync_time", System.currentTimeMillis());
            return definition(user, service);
        });
        server.on("GET", "v2/connect/{service}/authorize", call -> {
            Store.User user = call.requireUser();
            String service = known(call.path("service"));
            ObjectNode state = state(user, service);
            boolean connect = !isConnected(user, service);
            state.put("is_connected", connect);
            state.put("status_time", System.currentTimeMillis());
            if (!connect) {
                state.remove("last_sync_time");
            }
            return Reply.text(200, "application/json", MAPPER.writeValueAsString(definition(user, service)));
        });
    }

    private static String known(String service) {
        for (String[] known : SERVICES) {
            if (known[0].equals(service)) {
                return service;
            }
        }
        throw new ApiError(404, 404, "NOT_FOUND", "No such service.");
    }

    private static ObjectNode state(Store.User user, String service) {
        JsonNode state = user.data.computeIfAbsent("connect/" + service, key -> MAPPER.createObjectNode());
        return (ObjectNode) state;
    }

    private static boolean isConnected(Store.User user, String service) {
        return state(user, service).path("is_connected").asBoolean(false);
    }

    private static ObjectNode definition(Store.User user, String service) {
        ObjectNode state = state(user, service);
        boolean connected = state.path("is_connected").asBoolean(false);
        ObjectNode node = MAPPER.createObjectNode();
        for (String[] known : SERVICES) {
            if (known[0].equals(service)) {
                node.put("title", known[1]);
                node.put("details", known[2]);
            }
        }
        node.put("service", service);
        node.put("is_connected", connected);
        if (connected) {
            ObjectNode status = node.putObject("status");
            status.put("message", "Connected");
            status.put("status_time", state.path("status_time").asLong(System.currentTimeMillis()));
            status.put("code", 0);
            if (state.has("last_sync_time")) {
                status.put("last_sync_time", state.path("last_sync_time").asLong());
            }
        }
        node.putNull("icon_url");
        node.putNull("details_page_url");
        return node;
    }
}
