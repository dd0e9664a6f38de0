package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Workout plans. programs/v1/programs lists the programs ({"data":[...]}); programs/v1/programs/{id}/workouts
 * lists a program's workouts (as many as its workout_count), .../workouts/{n} one of them and .../workouts/{n}/details
 * a workout's exercises (with the names of their start, loop and end videos);
 * POST programs/v1/schedules (the "json" form field: program, goal, experience, workout days) keeps a user's
 * program schedule under a new id; programs/v1/schedules/active answers the latest, and
 * programs/v1/schedules/{id}/next its next workout (the first, due on the first workout day from its start);
 * assets/fb/workout_plans_json/{type}.json is a plan type's weeks of workouts (circuits of the
 * exercises of the bundled exercise list); v2/data/scheduled_workouts keeps the user's schedules:
 * POST (the schedule as JSON in the "json" form field) stores it under a new id and answers it,
 * GET v2/data/scheduled_workouts/{id} answers {"data":[schedule]}.
 */
final class WorkoutPlanEndpoints {
    private static final String KEY = "scheduled_workouts";
    private static final String PROGRAM_SCHEDULES = "program_schedules";
    private static final AtomicLong IDS = new AtomicLong(7000);
    static final String[] PROGRAM_EXERCISES = {"Bodyweight High Knees", "Bodyweight Pushup", "Bodyweight Squat"};

    private WorkoutPlanEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "programs/v1/programs", call -> {
            ObjectNode answer = BackendServer.object();
            answer.set("data", programs());
            return answer;
        });
        server.on("GET", "programs/v1/programs/{id}/workouts", call -> {
            JsonNode program = program(call.path("id"));
            ObjectNode answer = BackendServer.object();
            ArrayNode workouts = answer.putArray("data");
            for (int n = 1; n <= program.path("workout_count").asInt(); n++) {
                workouts.add(workout(program, n));
            }
            return answer;
        });
        server.on("GET", "programs/v1/programs/{id}/workouts/{workout}", call -> {
            JsonNode program = program(call.path("id"));
            return workout(program, workoutNumber(program, call.path("workout")));
        });
        server.on("GET", "programs/v1/programs/{id}/workouts/{workout}/details", call -> {
            JsonNode program = program(call.path("id"));
            int workout = workoutNumber(program, call.path("workout"));
            ObjectNode answer = BackendServer.object();
            answer.put("workout_id", workout);
            ArrayNode exercises = answer.putArray("data");
            answer.set("exercises", exercises); // the name the next-workout download reads
            String[] names = PROGRAM_EXERCISES;
            for (int i = 0; i < names.length; i++) {
                ObjectNode exercise = exercises.addObject();
                exercise.put("exercise_name", names[i]);
                exercise.put("exercise_uuid", Integer.toString(i + 1));
                exercise.put("exercise_sets", 1 + workout / 2);
                exercise.put("exercise_reps", 8 + workout);
                exercise.put("exercise_rest", 30);
                exercise.put("object_type", "exercise");
                ObjectNode videos = exercise.putObject("exercise_video_json");
                for (String part : new String[] {"start", "loop", "end"}) {
                    videos.put("exercise_video_" + part, names[i] + "-" + part);
                }
            }
            return answer;
        });
        server.on("POST", "programs/v1/schedules", call -> {
            Store.User user = call.requireUser();
            JsonNode body = call.json();
            if (!(body instanceof ObjectNode) || !body.path("workout_days").isArray() || body.path("workout_days").size() == 0) {
                throw ApiError.inBody(400, "DAYS_REQUIRED", "Choose the days of your workouts.");
            }
            program(body.path("program_id").asText());
            ObjectNode schedule = (ObjectNode) body;
            String id = Long.toString(IDS.incrementAndGet());
            schedule.put("id", id);
            schedule.put("schedule_id", id);
            synchronized (user) {
                ((ObjectNode) user.data.computeIfAbsent(PROGRAM_SCHEDULES, k -> BackendServer.object())).set(id, schedule);
            }
            return schedule;
        });
        server.on("GET", "programs/v1/schedules/active", call -> {
            ObjectNode answer = BackendServer.object();
            ArrayNode data = answer.putArray("data");
            Store.User user = call.requireUser();
            JsonNode schedule = null;
            synchronized (user) {
                for (JsonNode each : user.data.getOrDefault(PROGRAM_SCHEDULES, BackendServer.object())) {
                    schedule = each; // the latest
                }
            }
            if (schedule != null) {
                JsonNode program = program(schedule.path("program_id").asText());
                ObjectNode active = data.addObject();
                active.put("id", schedule.path("id").asLong());
                active.put("program_id", program.path("program_id").asLong());
                active.put("program_name", program.path("name").asText());
                active.put("program_desc", program.path("description").asText());
                active.put("experience", schedule.path("experience").asText());
                active.put("goal", schedule.path("goal").asText());
                // In whole seconds, the form the app reads.
                active.put("start_date", schedule.path("start_date").asText().replaceFirst("\\.\\d+Z$", "Z"));
                active.set("workout_days", schedule.path("workout_days"));
            }
            return answer;
        });
        server.on("GET", "programs/v1/schedules/{id}/next", call -> {
            Store.User user = call.requireUser();
            JsonNode schedule;
            synchronized (user) {
                schedule = user.data.getOrDefault(PROGRAM_SCHEDULES, BackendServer.object()).get(call.path("id"));
            }
            if (schedule == null) {
                throw ApiError.inBody(404, "NOT_FOUND", "This schedule no longer exists.");
            }
            JsonNode program = program(schedule.path("program_id").asText());
            // The stand-in keeps no workout log, so the next is the program's first, on the first workout day
            // (0 = Sunday) from the start date, in the user's time zone.
            ZoneId zone = TimeZone.getTimeZone(schedule.path("timezone").asText("UTC")).toZoneId();
            LocalDate day = Instant.parse(schedule.path("start_date").asText()).atZone(zone).toLocalDate();
            Set<Integer> days = new HashSet<>();
            schedule.path("workout_days").forEach(d -> days.add(d.asInt()));
            for (int n = 0; n < 7 && !days.contains(day.getDayOfWeek().getValue() % 7); n++) {
                day = day.plusDays(1);
            }
            ObjectNode state = BackendServer.object();
            state.put("id", call.path("id"));
            state.put("schedule_id", call.path("id"));
            state.put("status", "active");
            state.put("program_id", program.path("program_id").asLong());
            state.put("workout_number", 1);
            state.put("workout_count", program.path("workout_count").asInt());
            state.put("next_workout_id", 1);
            state.put("next_workout_timestamp", day.atStartOfDay(zone).toEpochSecond());
            state.put("workout", "programs/v1/programs/" + program.path("program_id").asText() + "/workouts/1");
            return state;
        });
        server.on("GET", "assets/fb/workout_plans_json/{type}", call -> planWeeks());
        server.on("POST", "v2/data/scheduled_workouts", call -> {
            Store.User user = call.requireUser();
            JsonNode body = call.json();
            if (!(body instanceof ObjectNode) || !body.path("schedule").isObject()) {
                throw ApiError.inBody(400, "SCHEDULE_REQUIRED", "The plan has no schedule.");
            }
            ObjectNode schedule = (ObjectNode) body;
            schedule.put("id", Long.toString(IDS.incrementAndGet()));
            synchronized (user) {
                schedules(user).set(schedule.get("id").asText(), schedule);
            }
            return schedule;
        });
        server.on("GET", "v2/data/scheduled_workouts/{id}", call -> {
            Store.User user = call.requireUser();
            JsonNode schedule;
            synchronized (user) {
                schedule = schedules(user).get(call.path("id"));
            }
            if (schedule == null) {
                throw ApiError.inBody(404, "NOT_FOUND", "This plan no longer exists.");
            }
            ObjectNode answer = BackendServer.object();
            answer.putArray("data").add(schedule.deepCopy());
            return answer;
        });
    }

    private static int workoutNumber(JsonNode program, String workout) {
        int n = Integer.parseInt(workout);
        if (n < 1 || n > program.path("workout_count").asInt()) {
            throw ApiError.inBody(404, "NOT_FOUND", "This workout is not in the program.");
        }
        return n;
    }

    private static ObjectNode workout(JsonNode program, int n) {
        ObjectNode workout = BackendServer.object();
        workout.put("id", n);
        workout.put("workout_uuid", program.path("program_id").asText() + "-" + n);
        workout.put("workout_name", program.path("name").asText() + " " + n);
        workout.put("workout", program.path("program_id").asText() + "-" + n);
        workout.put("workout_calories", 100 + 20 * n);
        return workout;
    }

    private static ObjectNode schedules(Store.User user) {
        return (ObjectNode) user.data.computeIfAbsent(KEY, k -> BackendServer.object());
    }

    private static ArrayNode programs() {
        ArrayNode programs = BackendServer.JSON.createArrayNode();
        programs.add(program("1", "Get Started", "GS", "A gentle first plan: three short workouts a week.", 3));
        programs.add(program("2", "Build Strength", "BS", "Bodyweight strength, four workouts a week.", 4));
        return programs;
    }

    private static JsonNode program(String id) {
        for (JsonNode program : programs()) {
            if (program.path("program_id").asText().equals(id)) {
                return program;
            }
        }
        throw ApiError.inBody(404, "NOT_FOUND", "There is no such program.");
    }

    private static ObjectNode program(String id, String name, String shortName, String description, int workouts) {
        ObjectNode program = BackendServer.object();
        program.put("id", id);
        program.put("program_id", id);
        program.put("name", name);
        program.put("short", shortName);
        program.put("description", description);
        program.put("workout_count", workouts);
        return program;
    }

    /**
     * Twelve weeks of five workouts (the most a plan schedules a week): a warm-up circuit, then a
     * strength circuit or sets.
     */
    private static ObjectNode planWeeks() throws IOException {
        ObjectNode answer = BackendServer.object();
        ArrayNode weeks = answer.putArray("data");
        String[] categories = {"Full Body", "Lower Body", "Upper Body", "Abs", "Arms"};
        for (int week = 1; week <= 12; week++) {
            ObjectNode weekNode = weeks.addObject();
            weekNode.put("week", "Week " + week);
            ArrayNode days = weekNode.putArray("days");
            for (int day = 1; day <= categories.length; day++) {
                ObjectNode workout = days.addObject();
                workout.put("workout_id", "w" + week + "-" + day);
                workout.put("workout_name", categories[day - 1] + " " + week);
                workout.put("workout_category", categories[day - 1]);
                workout.put("workout_type", "plan");
                workout.put("week_number", week);
                workout.put("day_number", day);
                workout.put("workout_calories", 120 + 20 * day);
                ArrayNode circuits = workout.putArray("circuits");
                ObjectNode warmup = circuit(circuits, "Warmup", "circuit", 1, "--");
                exercise(warmup, 3, "Bodyweight High Knees", null, 30);
                ObjectNode main = circuit(circuits, "Main", day % 2 == 0 ? "set" : "circuit", 2 + week / 4, "30");
                exercise(main, 1, "Bodyweight Pushup", 8 + week, null);
                exercise(main, 2, "Bodyweight Squat", 10 + week, null);
                exercise(main, 5, "Jump Rope", null, 30 + 5 * week);
            }
        }
        return answer;
    }

    private static ObjectNode circuit(ArrayNode circuits, String name, String type, int sets, String rest) {
        ObjectNode circuit = circuits.addObject();
        circuit.put("name", name);
        circuit.put("type", type);
        circuit.put("sets", sets);
        circuit.put("rest", rest);
        circuit.putArray("exercises");
        return circuit;
    }

    private static void exercise(ObjectNode circuit, int id, String name, Integer reps, Integer duration) {
        ObjectNode exercise = ((ArrayNode) circuit.get("exercises")).addObject();
        exercise.put("exercise_id", Integer.toString(id));
        exercise.put("exercise_name", name);
        exercise.put("type", reps != null ? "reps" : "duration");
        exercise.put("exercise_type", reps != null ? "reps" : "duration");
        if (reps != null) {
            exercise.put("reps", reps);
        }
        if (duration != null) {
            exercise.put("duration", duration);
        }
    }
}
