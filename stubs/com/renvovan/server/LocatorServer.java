/*
 * Stand-in for the app's own server, which these machines lack. It lives in memory and is
 * reached only through the cloud-messaging stand-in (com.google.firebase.messaging.FirebaseMessaging
 * in stubs/): each upstream message is worked out for real and answered with downstream messages.
 */
package com.renvovan.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LocatorServer {

    /** Where a device's messages go: the data map of one downstream message. */
    public interface Device { void deliver(Map<String, String> data); }

    private static final Set<String> COMMANDS = Set.of("signup", "signout",
            "add_device", "update_location", "get_circles", "create_circle", "create_invite_code",
            "join_circle", "get_members", "leave_circle", "delete_circle", "remove_member",
            "get_location_history", "get_profile", "set_profile", "send_message");

    private static LocatorServer instance;

    public static synchronized LocatorServer getInstance() {
        if (instance == null) instance = new LocatorServer();
        return instance;
    }

    private static final class User {
        String id, name, photo;
        final List<Loc> history = new ArrayList<>(); // newest last
    }

    private static final class Loc {
        long timeStamp, duration;
        double lat, lon;
        int battery;
    }

    private static final class Circle {
        long id;
        String name, owner;
        final List<String> members = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();        // signup_type + token -> user
    private final Map<String, String> sessions = new HashMap<>();      // session_id -> user_id
    private final Map<String, Set<String>> devices = new HashMap<>();  // user_id -> bound tokens
    private final Map<String, Device> sinks = new HashMap<>();         // token -> device
    private final Map<Long, Circle> circles = new LinkedHashMap<>();   // creation order
    private final Map<String, Long> inviteCodes = new HashMap<>();
    private final List<Runnable> pushes = new ArrayList<>();           // sent after the reply
    private long userSeq, circleSeq, messageSeq;

    private LocatorServer() {}

    /** One upstream message from the device holding token deviceToken; replies go to device. */
    public synchronized void receive(String deviceToken, Device device, String json) {
        if (deviceToken != null && device != null) sinks.put(deviceToken, device);
        pushes.clear();
        String cmd;
        JsonObject body;
        try {
            JsonObject msg = new JsonParser().parse(json).getAsJsonObject();
            cmd = str(msg, "cmd");
            JsonObject req = obj(msg, "request");
            JsonObject u = obj(req, "user");
            if (cmd == null || !COMMANDS.contains(cmd)) return; // unknown command
            if (cmd.equals("signup")) {
                body = signup(u);
            } else {
                String uid = str(u, "user_id"), sid = str(u, "session_id");
                User me = uid == null ? null : users.get(uid);
                if (me == null || sid == null || !uid.equals(sessions.get(sid))) {
                    JsonObject err = new JsonObject();
                    err.addProperty("status", 1);
                    err.addProperty("error", "Invalid session");
                    send(device, "invalid_session", err);
                    return;
                }
                body = handle(cmd, me, sid, u, req);
            }
        } catch (RuntimeException e) {
            return; // malformed request
        }
        List<Runnable> queued = new ArrayList<>(pushes);
        pushes.clear();
        send(device, cmd, body);
        for (Runnable r : queued) r.run();
    }

    private JsonObject handle(String cmd, User me, String sid, JsonObject u, JsonObject req) {
        switch (cmd) {
            case "signout": {
                sessions.remove(sid);
                return userOk(me);
            }
            case "add_device": {
                String token = str(u, "device_id");
                if (token == null || token.isEmpty()) return fail("Missing device id");
                for (Set<String> s : devices.values()) s.remove(token); // a token belongs to one user
                devices.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(token);
                return ok();
            }
            case "update_location": {
                JsonObject l = obj(u, "location");
                report(me, lng(l, "timeStamp", System.currentTimeMillis()), dbl(l, "lat"), dbl(l, "lon"),
                        (int) lng(l, "battery", 0));
                return userOk(me);
            }
            case "get_circles": {
                JsonArray arr = new JsonArray();
                for (Circle c : circles.values()) if (c.members.contains(me.id)) arr.add(circleJson(c, me));
                JsonObject b = ok();
                b.add("circles", arr);
                return b;
            }
            case "create_circle": {
                String name = str(obj(req, "circle"), "name");
                if (name == null || name.trim().isEmpty()) return fail("Circle name is required");
                Circle c = new Circle();
                c.id = ++circleSeq;
                c.name = name;
                c.owner = me.id;
                c.members.add(me.id);
                circles.put(c.id, c);
                JsonObject b = ok();
                b.add("circle", circleJson(c, me));
                return b;
            }
            case "create_invite_code": {
                Circle c = circles.get(lng(obj(req, "circle"), "id", -1));
                if (c == null || !c.members.contains(me.id)) return fail("Not a member of this circle");
                String code;
                do code = randomCode(); while (inviteCodes.containsKey(code));
                inviteCodes.put(code, c.id);
                JsonObject ic = new JsonObject();
                ic.addProperty("code", code);
                ic.addProperty("circle_id", String.valueOf(c.id));
                JsonObject b = ok();
                b.add("invite_code", ic);
                return b;
            }
            case "join_circle": {
                String code = str(req, "invite_code");
                Long id = code == null ? null : inviteCodes.get(code.trim().toUpperCase());
                Circle c = id == null ? null : circles.get(id);
                if (c == null) return fail("Invalid invite code");
                if (c.members.contains(me.id)) return fail("Already a member of this circle");
                List<String> others = new ArrayList<>(c.members);
                c.members.add(me.id);
                push(others, "reload_members", circleIdOk(c.id));
                JsonObject b = ok();
                b.add("circle", circleJson(c, me));
                b.addProperty("invite_code", code);
                return b;
            }
            case "get_members": {
                double lat = dbl(u, "lat"), lon = dbl(u, "lon");
                if (lat != 0 || lon != 0)
                    report(me, System.currentTimeMillis(), lat, lon, (int) lng(u, "battery", 0));
                JsonArray out = new JsonArray();
                JsonArray wanted = req != null && req.get("circles") instanceof JsonArray
                        ? req.getAsJsonArray("circles") : new JsonArray();
                for (JsonElement e : wanted) {
                    Circle c = e.isJsonObject() ? circles.get(lng(e.getAsJsonObject(), "id", -1)) : null;
                    if (c == null || !c.members.contains(me.id)) continue;
                    JsonObject cj = new JsonObject();
                    cj.addProperty("id", c.id);
                    cj.addProperty("name", c.name);
                    cj.addProperty("is_owner", c.owner.equals(me.id));
                    JsonArray cu = new JsonArray();
                    for (String mid : c.members) {
                        User m = users.get(mid);
                        Loc last = m.history.isEmpty() ? null : m.history.get(m.history.size() - 1);
                        JsonObject loc = new JsonObject();
                        loc.addProperty("timeStamp", last == null ? -1 : last.timeStamp);
                        loc.addProperty("lat", last == null ? 0 : last.lat);
                        loc.addProperty("lon", last == null ? 0 : last.lon);
                        loc.addProperty("battery", last == null ? 0 : last.battery);
                        JsonObject mj = new JsonObject();
                        mj.addProperty("user_id", m.id);
                        mj.addProperty("is_owner", c.owner.equals(m.id));
                        mj.add("profile", profile(m));
                        mj.add("location", loc);
                        cu.add(mj);
                    }
                    cj.add("circle_users", cu);
                    out.add(cj);
                }
                if (out.size() == 0) return fail("No such circle");
                JsonObject b = ok();
                b.add("circles", out);
                return b;
            }
            case "leave_circle": {
                Circle c = circles.get(lng(req, "circle_id", -1));
                if (c == null || !c.members.contains(me.id)) return fail("Not a member of this circle");
                if (c.owner.equals(me.id)) return fail("The owner cannot leave; delete the circle instead");
                c.members.remove(me.id);
                push(new ArrayList<>(c.members), "reload_members", circleIdOk(c.id));
                return ok();
            }
            case "delete_circle": {
                Circle c = circles.get(lng(req, "circle_id", -1));
                if (c == null || !c.owner.equals(me.id)) return fail("Only the owner can delete this circle");
                circles.remove(c.id);
                inviteCodes.values().removeIf(v -> v == c.id);
                List<String> others = new ArrayList<>(c.members);
                others.remove(me.id);
                push(others, "reload_circles", ok());
                return ok();
            }
            case "remove_member": {
                Circle c = circles.get(lng(req, "circle_id", -1));
                String mid = str(req, "member_id");
                if (c == null || !c.owner.equals(me.id)) return fail("Only the owner can remove members");
                if (mid == null || !c.members.contains(mid)) return fail("Not a member of this circle");
                if (mid.equals(c.owner)) return fail("The owner cannot be removed");
                c.members.remove(mid);
                push(Collections.singletonList(mid), "reload_circles", ok());
                return ok();
            }
            case "get_location_history": {
                JsonObject cu = obj(req, "circle_user");
                Circle c = circles.get(lng(cu, "circle_id", -1));
                String uid = str(cu, "user_id");
                if (c == null || !c.members.contains(me.id) || uid == null || !c.members.contains(uid))
                    return fail("Not a member of this circle");
                User m = users.get(uid);
                int offset = (int) lng(cu, "offset", 0), count = (int) lng(cu, "count", 0);
                JsonArray locs = new JsonArray();
                for (int i = Math.max(0, offset); i < offset + count && i < m.history.size(); i++) {
                    Loc l = m.history.get(m.history.size() - 1 - i); // newest first
                    JsonObject lj = new JsonObject();
                    lj.addProperty("timeStamp", l.timeStamp);
                    lj.addProperty("lat", l.lat);
                    lj.addProperty("lon", l.lon);
                    lj.addProperty("duration", l.duration);
                    lj.addProperty("battery", l.battery);
                    locs.add(lj);
                }
                JsonObject h = new JsonObject();
                h.addProperty("user_id", m.id);
                h.add("profile", profile(m));
                h.addProperty("offset", offset);
                h.addProperty("count", count);
                h.addProperty("total", locs.size()); // entries in this page
                h.add("locations", locs);
                JsonObject b = ok();
                b.add("history", h);
                return b;
            }
            case "get_profile":
                return profileOk(me);
            case "set_profile": {
                JsonObject p = obj(req, "profile");
                String name = str(p, "name");
                if (name == null || name.trim().isEmpty()) return fail("Name is required");
                me.name = name;
                me.photo = str(p, "photo");
                return profileOk(me);
            }
            case "send_message": {
                Circle c = circles.get(lng(req, "circle_id", -1));
                String text = str(obj(req, "message"), "text");
                if (c == null || !c.members.contains(me.id)) return fail("Not a member of this circle");
                if (text == null || text.isEmpty()) return fail("Message is empty");
                JsonObject from = new JsonObject();
                from.addProperty("user_id", me.id);
                from.addProperty("name", me.name);
                from.addProperty("photo", me.photo);
                JsonObject mj = new JsonObject();
                mj.addProperty("id", ++messageSeq);
                mj.addProperty("text", text);
                JsonObject p = ok();
                p.addProperty("circle_id", c.id);
                p.addProperty("circle_name", c.name);
                p.add("from", from);
                p.add("message", mj);
                p.addProperty("timestamp", lng(req, "timestamp", System.currentTimeMillis()));
                List<String> others = new ArrayList<>(c.members);
                others.remove(me.id);
                push(others, "new_message", p);
                return ok();
            }
            default:
                throw new IllegalArgumentException(cmd);
        }
    }

    private JsonObject signup(JsonObject u) {
        String token = str(u, "token");
        if (token == null || token.isEmpty()) return fail("Missing account token");
        String key = str(u, "signup_type") + "\n" + token;
        User me = accounts.get(key);
        if (me == null) {
            me = new User();
            me.id = "u" + (++userSeq);
            users.put(me.id, me);
            accounts.put(key, me);
        }
        if (u.has("user_name")) me.name = str(u, "user_name");
        if (u.has("image")) me.photo = str(u, "image");
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, me.id);
        JsonObject uj = new JsonObject();
        uj.addProperty("user_id", me.id);
        uj.addProperty("session_id", sid);
        uj.addProperty("user_name", me.name);
        uj.addProperty("image", me.photo);
        JsonObject b = ok();
        b.add("user", uj);
        return b;
    }

    /** Records a location report: extends the newest entry when within 100 m, else adds one. */
    private void report(User me, long ts, double lat, double lon, int battery) {
        Loc last = me.history.isEmpty() ? null : me.history.get(me.history.size() - 1);
        if (last != null && distance(last.lat, last.lon, lat, lon) <= 100) {
            last.duration += ts - last.timeStamp;
            last.timeStamp = ts;
            last.battery = battery;
        } else {
            Loc l = new Loc();
            l.timeStamp = ts;
            l.lat = lat;
            l.lon = lon;
            l.battery = battery;
            me.history.add(l);
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String randomCode() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    // --- downstream messages ---

    private void send(Device device, String cmd, JsonObject body) {
        if (device == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("cmd", cmd);
        data.put("response", gson.toJson(body));
        device.deliver(data);
    }

    /** Queues a push to every device bound to the given users; sent after the reply. */
    private void push(Collection<String> userIds, String cmd, JsonObject body) {
        for (String uid : userIds) {
            for (String token : devices.getOrDefault(uid, Collections.emptySet())) {
                Device d = sinks.get(token);
                if (d != null) pushes.add(() -> send(d, cmd, body));
            }
        }
    }

    // --- reply bodies ---

    private static JsonObject ok() {
        JsonObject b = new JsonObject();
        b.addProperty("status_code", 0);
        return b;
    }

    private static JsonObject fail(String error) {
        JsonObject b = new JsonObject();
        b.addProperty("status_code", 1);
        b.addProperty("error", error);
        return b;
    }

    private static JsonObject userOk(User me) {
        JsonObject uj = new JsonObject();
        uj.addProperty("user_id", me.id);
        JsonObject b = ok();
        b.add("user", uj);
        return b;
    }

    private static JsonObject circleIdOk(long id) {
        JsonObject b = ok();
        b.addProperty("circle_id", id);
        return b;
    }

    private static JsonObject profile(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("name", u.name);
        p.addProperty("photo", u.photo);
        return p;
    }

    private static JsonObject profileOk(User u) {
        JsonObject b = ok();
        b.add("profile", profile(u));
        return b;
    }

    private static JsonObject circleJson(Circle c, User me) {
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("name", c.name);
        j.addProperty("is_owner", c.owner.equals(me.id));
        j.addProperty("member_count", c.members.size());
        return j;
    }

    // --- lenient request field access ---

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long lng(JsonObject o, String k, long def) {
        try {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? def : e.getAsNumber().longValue();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static double dbl(JsonObject o, String k) {
        try {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
