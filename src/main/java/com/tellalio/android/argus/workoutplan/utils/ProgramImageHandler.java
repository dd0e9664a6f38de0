/*
 * Turns a workout program's name into an image URL for its intro banner or card. A name becomes a
 * file name by swapping spaces for underscores and adding a banner or card suffix. That file name
 * is joined to the intro-cards base URL, and the result is looked up in a fixed static table
 * filled once at class load. A match uses the mapped URL and a miss uses the unmapped one; either
 * way the URL goes through GoogleImageResizer with the device's portrait width, and a miss is
 * logged with a stack trace but never thrown.
 */
package com.tellalio.android.argus.workoutplan.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.utils.DeviceUtils;
import com.tellalio.android.argus.utils.picasso.GoogleImageResizer;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;

import java.io.File;
import java.util.HashMap;

public class ProgramImageHandler {

    private static final String TAG = "ProgramImageHandler";
    private static final String PROGRAM_INTRO_CARDS = "program-intro-cards";
    private static final String FILE_FORMAT = "-Card.png";
    private static final String BANNER_FORMAT = "-Banner.png";
    /**
     * Base of every key in the table below, built from BuildConfig when the class is initialised.
     */
    private static final String INTRO_CARDS_URL = BuildConfig.WORKOUT_PROGRAMS_URL + PROGRAM_INTRO_CARDS;
    /**
     * Keyed by the full intro-cards URL rather than by file name, so a lookup must rebuild exactly
     * the same string: base, '/', underscored name, suffix. Keys are case-sensitive, so
     * 'Drop_the_Excuses' does not match 'Drop_The_Excuses'. The table is written only in the
     * static block below and is only read afterwards.
     */
    private static HashMap<String, String> awsToGoogleImageMapping;

    static {
        // Eight programs each get two entries, one for -Banner.png and one for -Card.png, and each
        // value is built on WORKOUT_IMAGES_URL.
        awsToGoogleImageMapping = new HashMap<>();

        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Bringing_Sexy_Back-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "K5nKfHjts9ZZQlU6k7uCzj0i6eS7TcNBQU1BVACkQRBXbZjeZNkmbAPJsygnM9Dj4Vwxp0fyNu32NnKU-PHE=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Born_To_Be_Strong-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "3zA55YxmVsY33Y6IP_rYndFivq8t74C1Puz4UrBqHm3LknPVKQmDtXd8vBZFB230cbHaSqS7etYse5dNa_AwXQ=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Look_Great_Naked-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "eQ5RuARHyHehm4vGLsCvYTUkwQ5ZliliSDXjDSupPONn_tv3j5o_fVk1WxqCtXX38D3JPBzF6kSQVEj7hk6m2g=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Pursuit_Of_Strength-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "H5dYtZ_3Z5cLG1rDylqCA1_kyxlTR8qia-NSi_SDyKq7sS87TUZL7utRtbEyV6XI_grXsllMW_0HkR-6nqHolw=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Drop_the_Excuses-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "jGICvKbLnFBuOZpoFnbAcYVIgW0WryjYIoPtb1-wmNuWGXHtmjzLnU6T2sw5yRFRzb4lFG-qTvEnxYYvy3qfdEA=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Sexy_To_The_Core-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "VahD5e5vjVauJc3Wn_flPrRCyeBfPxAabdyECjvt6k1JpeVoX4I1L4aOnPi3dsuD26la3fQJczN3px9Vo1vav0Q=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Bringing_Sexy_Back-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "hxpA1jV4DCc0Goh6Woa2GBH1FZAxLV_TTZ8ttTDiaRtNt5gypEbtcygl9RVOxKYu82FT_hYxs8EcKKJPKRrQlA=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Birth_Of_A_New_You-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "Fl02Q1VWugfSw09L-WAth78eZbM4GxX6kmh-hSdSxuYkdw4Qjifh6saNQ_L2yAyXKXtqdG1Y-muPykH4kUJpfA=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Born_To_Be_Strong-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "yDeY9X9n30brSNEbc2mHbk1AyXW_bfGS2f2qcZIc6-VjSpzNc1W6uSIGD0dqBTbGWlDlFzJSVovE-Wp4S6dQ0Q=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Train_Mean_Get_Lean-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "aSdxPDgwFC5XcUFsjmdVvC0whTRHy9dw_UtFvMcec0VdV-78xguGR-NlEXhzGqJweEsIcxTbiGV7EtzwsOob4Q=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Look_Great_Naked-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "ghBVvar9vXXbbkhxivW6DNdAiKJNayu1cX3lZAxIdruOhECnI8qCnq2Zk5ScpAW9QUbkOGGlJjMojjHLrDz9Iz4=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Pursuit_Of_Strength-Card.png",
                BuildConfig.WORKOUT_IMAGES_URL + "JByOZe98a4hLGCsQlTP0hG69RSLYEkBJpoMJyGNHuXYY9PvpoY9xVLfrH2EcnJZSjhbdQNij1Zbm2mv3MNtC=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Drop_the_Excuses-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "yXSEUDmzEMI6NllKf1csIE5ycIWmC5usxVxw9ids0Iw9AULEC4gHlHyaLGCoyBvietZ29HscKlHA9W4CP-lav-A=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Sexy_To_The_Core-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "VpJO4ZYd_0GMwJvPbTE6IJzFAw1Dsa9Qjl7uNW1CLSJyfk909ez_tFSizXN27F9qMQ7TMgX5XZMDpCRlUvldrA=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Birth_Of_A_New_You-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "BcdGEXgcxSo26WnvweIx--x99PykJs19ijJ7uuc55G-DhjC6rQoJeKMkAazPLALh7B47B0uOKN4qMTjfp_wa=s0");
        awsToGoogleImageMapping.put(INTRO_CARDS_URL + "/Train_Mean_Get_Lean-Banner.png",
                BuildConfig.WORKOUT_IMAGES_URL + "q0iLNTU1Q3__kb8YPuUY3iSjVrsa69WfhT19DGsI8UIFD-1Lm4uxmOXGchezQpdJ7aVmo3cheU_lqWQws-r3lQ=s0");
    }

    /**
     * Banner path. For example, a program named 'Born To Be Strong' yields
     * 'Born_To_Be_Strong-Banner.png', whose full URL is a key above, so the mapped URL is returned
     * resized. A null program or null name throws NullPointerException.
     */
    public static String createProgramPhotoUrl(DataProgram dataProgram) {
        String fileName = getProgramFileName(dataProgram);
        return createProgramPhotoUrl(fileName);
    }

    public static String createProgramPhotoUrl(String fileName) {
        // File.separator is '/' on Android, which matches the '/' written into the keys.
        String originalUrl = INTRO_CARDS_URL + File.separator + fileName;
        // The empty default stands for a miss, and the empty check below relies on it.
        String googleMappedUrl = "";
        if (awsToGoogleImageMapping.containsKey(originalUrl)) {
            googleMappedUrl = awsToGoogleImageMapping.get(originalUrl.trim());
        }

        // A miss is only logged, so the caller still gets a usable URL, the unmapped one.
        if (TextUtils.isEmpty(googleMappedUrl)) {
            Log.e(TAG, originalUrl,
                    new RuntimeException("No mapping found to file: " + originalUrl));
        }

        // Fall back to the original S3 url when no Google-hosted copy is mapped
        return ((TextUtils.isEmpty(googleMappedUrl)) ?
                resizeMappedUrl(originalUrl) : resizeMappedUrl(googleMappedUrl));

    }

    /**
     * Both branches of createProgramPhotoUrl end here, so every returned URL has been passed
     * through the resizer. The portrait width is read again on each call and is not cached.
     */
    private static String resizeMappedUrl(String originalUrl) {
        int deviceWidth = DeviceUtils.getDeviceWidthPortait();
        String resizedUrl = GoogleImageResizer
                .resizeImage(originalUrl, deviceWidth);
        return resizedUrl;
    }

    /**
     * replace swaps every space, not just the first, and leaves case and other characters
     * untouched, so 'Look Great Naked' becomes 'Look_Great_Naked-Banner.png'.
     */
    public static String getProgramFileName(String programName) {
        return programName.replace(" ", "_")
                + BANNER_FORMAT;
    }

    public static String getProgramFileName(DataProgram dataProgram) {
        return getProgramFileName(dataProgram.programName);
    }

    /**
     * Card variant of the file name, using the same underscore rule with the -Card.png suffix.
     * createProgramPhotoUrl(DataProgram) does not use it, so a card URL needs this result passed
     * to the String overload.
     */
    public static String getProgramFileNameCard(DataProgram program) {
        return program.programName.replace(" ", "_")
                + FILE_FORMAT;
    }
}
