package com.tellalio.backend;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SoundMediaHeaderBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Workout media, written here as short placeholders: workout_programs/assets_android/audio_assets_mp4.zip (the
 * program player's spoken cues and music, one second of silent MP4 audio under each name it asks for: the
 * clips of the app's musicplayer.json, set words, numbers, and the name, description and tip of each program
 * exercise), workout_programs/freeplay-workouts/freeplay_list.json and {uuid}.json (the free-play workouts and
 * a workout's exercises, with the names of their start, loop and end videos),
 * workout_programs/assets_android/{name}.mp4 (a program exercise's video),
 * workout_programs/program-intro-cards/{name}, workout_programs/program-backgrounds/{name} and workout_images/{name}
 * (a program's card and banner picture, its workout header's background, and their stored copies: a plain picture
 * under any name),
 * assets/fb/workout_plans_v2_videos/{resolution}/{name}.mp4 (a plan exercise's video: one frame of MP4 video, for
 * the exercises of the app's library; other names are not found)
 * and assets/fb/workout_plans_v2_music/{name}.mp3 (a quarter second of silent MP3).
 */
final class WorkoutMediaEndpoints {
    private WorkoutMediaEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "workout_programs/assets_android/audio_assets_mp4.zip",
                call -> Reply.bytes(200, "application/zip", audioZip()));
        server.on("GET", "workout_programs/freeplay-workouts/freeplay_list.json", call -> {
            ObjectNode answer = BackendServer.object();
            ArrayNode workouts = answer.putArray("workouts");
            for (int n = 1; n <= 2; n++) {
                ObjectNode workout = workouts.addObject();
                workout.put("workout_uuid", "freeplay-" + n);
                workout.put("workout_name", "Free Play " + n);
                workout.put("workout_duration", 10 * n);
                workout.put("workout_calories", Integer.toString(60 * n));
                workout.put("workout_locked", n - 1); // the second is for subscribers
            }
            return answer;
        });
        server.on("GET", "workout_programs/freeplay-workouts/{file}", call -> {
            ObjectNode answer = BackendServer.object();
            answer.put("workout_uuid", call.path("file").replaceFirst("\\.json$", ""));
            ArrayNode exercises = answer.putArray("exercises");
            for (int i = 0; i < WorkoutPlanEndpoints.PROGRAM_EXERCISES.length; i++) {
                String name = WorkoutPlanEndpoints.PROGRAM_EXERCISES[i];
                ObjectNode exercise = exercises.addObject();
                exercise.put("exercise_name", name);
                exercise.put("exercise_uuid", i + 1);
                exercise.put("exercise_sets", "2");
                exercise.put("exercise_reps", "10");
                exercise.put("exercise_rest", "30");
                exercise.put("object_type", "exercise");
                ObjectNode videos = exercise.putObject("exercise_video_json");
                for (String part : new String[] {"start", "loop", "end"}) {
                    videos.put("exercise_video_" + part, name + "-" + part);
                }
            }
            return answer;
        });
        server.on("GET", "workout_programs/assets_android/{name}",
                call -> Reply.bytes(200, "video/mp4", mp4(false)));
        for (String pictures : new String[] {"workout_programs/program-intro-cards/{name}", "workout_programs/program-backgrounds/{name}", "workout_images/{name}"}) {
            server.on("GET", pictures, call -> Reply.bytes(200, "image/png", FoodEndpoints.picture(call.path("name"))));
        }
        server.on("GET", "assets/fb/workout_plans_v2_videos/{resolution}/{name}", call -> exerciseVideos().contains(call.path("name"))
                ? Reply.bytes(200, "video/mp4", mp4(false))
                : Reply.json(404, ApiError.envelope(404, "NOT_FOUND", "No video " + call.path("name"))));
        server.on("GET", "assets/fb/workout_plans_v2_music/{name}", call -> Reply.bytes(200, "audio/mpeg", mp3()));
    }

    /** The clip names the program player reads from its audio folder. */
    private static Set<String> clipNames() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (JsonNode list : BackendServer.JSON.readTree(new File("src/main/assets/musicplayer.json"))) {
            for (JsonNode clip : list) {
                names.add(clip.isObject() ? clip.path("filename").asText() : clip.asText());
            }
        }
        Collections.addAll(names, "Audio-SetWords-set", "Audio-SetWords-just one set", "Audio-Reps-rep", "Audio-Reps-reps",
                "Audio-Time-seconds", "Audio-Time-minutes", "Audio-Introduction-the first exercise is",
                "Audio-IntroductionAgain-our next exercise is", "Audio-ExerciseName-Bodyweight Shuffle");
        for (int n = 1; n <= 100; n++) {
            names.add("Audio-Number-" + n);
        }
        for (int n = 1; n <= 9; n++) {
            names.add("Audio-LastExercise-10-" + n);
            names.add("Audio-RepetitionEncouragement-30-" + n);
        }
        for (String exercise : WorkoutPlanEndpoints.PROGRAM_EXERCISES) {
            names.add("Audio-ExerciseName-" + exercise);
            // Named {count}-{variant}: the player picks a variant below the count, so the first of two.
            names.add("Audio-ExerciseDescription-" + exercise + "-2-1");
            names.add("Audio-ExerciseTip-" + exercise + "-2-1");
        }
        return names;
    }

    /** The plan videos held: one for each exercise of the app's library, under its name and its ASN clip's name. */
    private static Set<String> exerciseVideos() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (JsonNode exercise : BackendServer.JSON.readTree(new File("src/main/assets/ExerciseList_v1_20.json")).path("exercises")) {
            names.add(exercise.path("name").asText() + ".mp4");
            names.add(exercise.path("name").asText() + "_ASN.mp4");
        }
        return names;
    }

    private static byte[] madeZip;

    /** Made once: the clips are the same for every user. */
    private static synchronized byte[] audioZip() throws IOException {
        if (madeZip != null) {
            return madeZip;
        }
        byte[] clip = mp4(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : clipNames()) {
                zip.putNextEntry(new ZipEntry(name + ".mp4"));
                zip.write(clip);
                zip.closeEntry();
            }
        }
        madeZip = bytes.toByteArray();
        return madeZip;
    }

    /** One second of silent audio (43 frames of 1024 samples at 44.1 kHz) or one 16x16 video frame of a second, as MP4. */
    static byte[] mp4(boolean audio) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack() {
            final TrackMetaData meta = new TrackMetaData();

            {
                meta.setTimescale(audio ? 44100 : 1);
                meta.setLanguage("eng");
                meta.setWidth(audio ? 0 : 16);
                meta.setHeight(audio ? 0 : 16);
                meta.setVolume(audio ? 1 : 0);
            }

            @Override
            public SampleDescriptionBox getSampleDescriptionBox() {
                SampleDescriptionBox box = new SampleDescriptionBox();
                if (audio) {
                    AudioSampleEntry entry = new AudioSampleEntry("mp4a");
                    entry.setChannelCount(1);
                    entry.setSampleSize(16);
                    entry.setSampleRate(44100);
                    box.addBox(entry);
                } else {
                    VisualSampleEntry entry = new VisualSampleEntry("mp4v");
                    entry.setWidth(16);
                    entry.setHeight(16);
                    entry.setCompressorname("");
                    entry.setFrameCount(1);
                    entry.setDepth(24);
                    box.addBox(entry);
                }
                return box;
            }

            @Override
            public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
                return Collections.singletonList(new TimeToSampleBox.Entry(audio ? 43 : 1, audio ? 1024 : 1));
            }

            @Override
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
                return null;
            }

            @Override
            public long[] getSyncSamples() {
                return null;
            }

            @Override
            public List<SampleDependencyTypeBox.Entry> getSampleDependencies() {
                return null;
            }

            @Override
            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            @Override
            public String getHandler() {
                return audio ? "soun" : "vide";
            }

            @Override
            public List<ByteBuffer> getSamples() {
                List<ByteBuffer> samples = new ArrayList<>();
                for (int i = 0; i < (audio ? 43 : 1); i++) {
                    samples.add(ByteBuffer.wrap(new byte[4]));
                }
                return samples;
            }

            @Override
            public Box getMediaHeaderBox() {
                return audio ? new SoundMediaHeaderBox() : new VideoMediaHeaderBox();
            }

            @Override
            public SubSampleInformationBox getSubsampleInformationBox() {
                return null;
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).getBox(Channels.newChannel(bytes));
        return bytes.toByteArray();
    }

    /** Ten silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono: 104 bytes each). */
    private static byte[] mp3() {
        byte[] frames = new byte[10 * 104];
        for (int i = 0; i < frames.length; i += 104) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = 0x10;
            frames[i + 3] = (byte) 0xC0;
        }
        return frames;
    }
}
