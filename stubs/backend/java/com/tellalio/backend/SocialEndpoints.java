package com.tellalio.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Likes and comments on check-ins and news-feed items ("v2/checkins/{id}/..." and
 * "v2/newsfeed/{id}/..."), kept per server for every signed-in user to see. One like a user; a
 * comment is deleted only by its author. Registered before the check-in endpoints, whose
 * "v2/checkins/{id}/{property}" would otherwise take these paths.
 *
 * The news feeds are the users' check-ins as news items, newest change first, filtered by hashtag
 * ("tag"), "modifiedBefore" and "limit": "v2/newsfeed" holds the caller's own check-ins, the
 * public and friends-only ones of friends and the public ones of followed users; "v2/discover"
 * every public check-in; "v2/newsfeed/public" and "v2/users/{id}/newsfeed" one user's public ones.
 * Privacy is the check-in's (1 public, 2 friends, 3 family, 4 private; private when unset).
 */
final class SocialEndpoints {
    private static final Map<Store, Map<String, ObjectNode>> THREADS = Collections.synchronizedMap(new WeakHashMap<>());

    private SocialEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/newsfeed", call -> {
            Store.User me = call.requireUser();
            return news(call, user -> user == me ? 4 : listed(me, "friends", user) ? 2 : listed(me, "following", user) ? 1 : 0);
        });
        server.on("GET", "v2/discover", call -> news(call, user -> 1));
        server.on("GET", "v2/newsfeed/public", call -> {
            Store.User me = call.requireUser();
            return news(call, user -> user == me ? 1 : 0);
        });
        server.on("GET", "v2/users/{id}/newsfeed", call -> news(call, user -> user.id.equals(call.path("id")) ? 1 : 0));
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

    private static ObjectNode news(Call call, ToIntFunction<Store.User> widestPrivacy) {
        Store.User me = call.requireUser();
        String tag = call.query("tag");
        long before = call.query("modifiedBefore") == null ? Long.MAX_VALUE : Long.parseLong(call.query("modifiedBefore"));
        int limit = call.query("limit") == null ? 20 : Integer.parseInt(call.query("limit"));
        List<ObjectNode> news = new ArrayList<>();
        for (Store.User user : call.store().users()) {
            int widest = widestPrivacy.applyAsInt(user);
            JsonNode checkIns = user.data.get("checkins");
            if (widest == 0 || checkIns == null) {
                continue;
            }
            synchronized (user) {
                for (JsonNode checkIn : checkIns) {
                    long modified = checkIn.path("modified").asLong(checkIn.path("timestamp").asLong());
                    if (!checkIn.path("deleted").asBoolean() && checkIn.path("privacy").asInt(4) <= widest
                            && modified < before && (tag == null || tagged(checkIn, tag))) {
                        news.add(newsItem(call, me, user, checkIn, modified));
                    }
                }
            }
        }
        news.sort(Comparator.comparingLong((ObjectNode item) -> item.get("modified").asLong()).reversed());
        ObjectNode answer = BackendServer.object();
        answer.putArray("news").addAll(news.subList(0, Math.min(limit, news.size())));
        return answer;
    }

    /** A check-in as a news item: its note, hashtags linking to their discover feed, like and comment counts. */
    private static ObjectNode newsItem(Call call, Store.User me, Store.User user, JsonNode checkIn, long modified) {
        String id = "checkin_" + user.id + "_" + checkIn.path("id").asText();
        String type = checkIn.path("type").asText();
        String subtype = checkIn.path("subtype").asText("");
        ObjectNode item = BackendServer.object();
        item.put("id", id);
        item.put("from", user.id);
        item.put("message", checkIn.path("note").asText(type));
        item.put("timestamp", checkIn.path("timestamp").asLong());
        item.put("modified", modified);
        item.put("icon", "icons/types/" + type + (subtype.isEmpty() ? "" : "-" + subtype));
        item.put("url", "com.cyvoria.glucosebuddyfree://newsfeed/" + id + "#type=" + type + (subtype.isEmpty() ? "" : "&subtype=" + subtype));
        ArrayNode tags = item.putArray("tags");
        for (JsonNode tag : checkIn.path("tags")) {
            tags.addObject().put("text", "#" + tag.asText()).put("url", "com.cyvoria.glucosebuddyfree://discover?tag=" + tag.asText());
        }
        ObjectNode thread = thread(call.store(), "newsfeed/" + id);
        synchronized (thread) {
            boolean liked = false;
            for (JsonNode like : thread.get("likes")) {
                liked |= like.at("/from/id").asText().equals(me.id);
            }
            item.putObject("likes").put("count", thread.get("likes").size()).put("userLiked", liked);
            item.putObject("comments").put("count", thread.get("comments").size());
        }
        return item;
    }

    private static boolean tagged(JsonNode checkIn, String tag) {
        for (JsonNode value : checkIn.path("tags")) {
            if (value.asText().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user's list ("friends", "following") holds the other user. */
    private static boolean listed(Store.User user, String list, Store.User other) {
        synchronized (PlansEndpoints.class) {
            for (JsonNode id : user.data.getOrDefault(list, BackendServer.JSON.createArrayNode())) {
                if (id.asText().equals(other.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ObjectNode entry(Store.User user) {
        ObjectNode entry = BackendServer.object();
        entry.put("id", "s" + System.nanoTime());
        entry.putObject("from").put("id", user.id).put("name", user.profile.path("name").asText(""))
                .put("username", user.profile.path("username").asText(""));
        entry.put("timestamp", System.currentTimeMillis());
        return entry;
    }

    private static ObjectNode thread(Call call, String type) {
        return thread(call.store(), type + "/" + call.path("id"));
    }

    private static ObjectNode thread(Store store, String name) {
        Map<String, ObjectNode> threads = THREADS.computeIfAbsent(store, s -> new ConcurrentHashMap<>());
        return threads.computeIfAbsent(name, key -> {
            ObjectNode thread = BackendServer.object();
            thread.putArray("likes");
            thread.putArray("comments");
            return thread;
        });
    }
}
