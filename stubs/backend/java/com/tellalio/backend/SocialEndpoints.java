package com.tellalio.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Likes and comments on check-ins and news-feed items ("v2/checkins/{id}/..." and
 * "v2/newsfeed/{id}/..."), kept per server for every signed-in user to see. One like a user; a
 * comment is deleted only by its author. Registered before the check-in endpoints, whose
 * "v2/checkins/{id}/{property}" would otherwise take these paths.
 */
final class SocialEndpoints {
    private static final Map<Store, Map<String, ObjectNode>> THREADS = Collections.synchronizedMap(new WeakHashMap<>());

    private SocialEndpoints() {
    }

    static void register(BackendServer server) {
        for (String type : new String[] {"checkins", "newsfeed"}) {
            String base = "v2/" + type + "/{id}/";
            server.on("GET", base + "comments,likes", call -> copy(call, type, "likes", "comments"));
            server.on("GET", base + "likes", call -> copy(call, type, "likes"));
            server.on("GET", base + "comments", call -> copy(call, type, "comments"));
            server.on("POST", base + "likes", call -> like(call, type));
            server.on("DELETE", base + "likes", call -> {
                Store.User user = call.requireUser();
                ObjectNode thread = thread(call, type);
                synchronized (thread) {
                    ArrayNode likes = (ArrayNode) thread.get("likes");
                    for (int i = likes.size() - 1; i >= 0; i--) {
                        if (likes.get(i).at("/from/id").asText().equals(user.id)) {
                            likes.remove(i);
                        }
                    }
                }
                return BackendServer.object();
            });
            server.on("POST", base + "comments", call -> {
                Store.User user = call.requireUser();
                String text = call.json().path("comment").asText("").trim();
                if (text.isEmpty()) {
                    throw new ApiError(400, 400, "INVALID_COMMENT", "A comment cannot be empty.");
                }
                ObjectNode comment = entry(user);
                comment.put("comment", text);
                comment.set("tags", call.json().has("tags") ? call.json().get("tags") : BackendServer.JSON.createArrayNode());
                ObjectNode thread = thread(call, type);
                synchronized (thread) {
                    ((ArrayNode) thread.get("comments")).add(comment);
                }
                return comment;
            });
            server.on("DELETE", base + "comments/{comment}", call -> {
                Store.User user = call.requireUser();
                ObjectNode thread = thread(call, type);
                synchronized (thread) {
                    ArrayNode comments = (ArrayNode) thread.get("comments");
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).path("id").asText().equals(call.path("comment"))) {
                            if (!comments.get(i).at("/from/id").asText().equals(user.id)) {
                                throw new ApiError(403, 403, "FORBIDDEN", "Only its author can delete a comment.");
                            }
                            comments.remove(i);
                            return BackendServer.object();
                        }
                    }
                }
                throw new ApiError(404, 404, "NOT_FOUND", "No such comment.");
            });
        }
    }

    private static Object like(Call call, String type) {
        Store.User user = call.requireUser();
        ObjectNode thread = thread(call, type);
        synchronized (thread) {
            ArrayNode likes = (ArrayNode) thread.get("likes");
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i).at("/from/id").asText().equals(user.id)) {
                    return likes.get(i).deepCopy();
                }
            }
            ObjectNode like = entry(user);
            likes.add(like);
            return like.deepCopy();
        }
    }

    private static ObjectNode copy(Call call, String type, String... lists) {
        call.requireUser();
        ObjectNode thread = thread(call, type);
        ObjectNode answer = BackendServer.object();
        synchronized (thread) {
            for (String list : lists) {
                answer.set(list, thread.get(list).deepCopy());
            }
        }
        return answer;
    }

    private static ObjectNode entry(Store.User user) {
        ObjectNode entry = BackendServer.object();
        entry.put("id", "s" + System.nanoTime());
        entry.putObject("from").put("id", user.id).put("name", user.profile.path("first_name").asText(""))
                .put("username", user.profile.path("username").asText(""));
        entry.put("timestamp", System.currentTimeMillis());
        return entry;
    }

    private static ObjectNode thread(Call call, String type) {
        Map<String, ObjectNode> threads = THREADS.computeIfAbsent(call.store(), s -> new ConcurrentHashMap<>());
        return threads.computeIfAbsent(type + "/" + call.path("id"), key -> {
            ObjectNode thread = BackendServer.object();
            thread.putArray("likes");
            thread.putArray("comments");
            return thread;
        });
    }
}
