package com.tellalio.android.argus.utils;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Locale;

/**
 * Builds static map image URLs that draw a recorded route, for the timeline's map tiles.
 */
public final class MapUriGenerator {

    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap";
    /**
     * Largest image side, in map pixels, the static map service renders.
     */
    private static final int MAX_SIZE = 640;
    /**
     * Route points kept, so the URL stays within the service's length limit.
     */
    private static final int MAX_POINTS = 100;
    private static final int PATH_WEIGHT = 4;

    private MapUriGenerator() {
    }

    /**
     * @param color   route color (ARGB)
     * @param width   image width in screen pixels
     * @param height  image height in screen pixels
     * @param density screen density; 1.5 and above asks for a double-resolution image
     * @param path    route points, each an array whose elements 1 and 2 are latitude and longitude
     * @return the image URL, or null for a route without points
     */
    public static String createMapUriWithPath(int color, int width, int height, float density, ArrayNode path) {
        final int size = path.size();
        if (size == 0) {
            return null;
        }
        final int scale = density >= 1.5f ? 2 : 1;
        final double shrink = Math.max(1d, Math.max(width, height) / (double) (MAX_SIZE * scale));
        final int mapWidth = Math.max(1, (int) (width / scale / shrink));
        final int mapHeight = Math.max(1, (int) (height / scale / shrink));

        final StringBuilder pathValue = new StringBuilder(String.format(Locale.US, "color:0x%06X%02X|weight:%d",
                color & 0xFFFFFF, (color >>> 24) & 0xFF, PATH_WEIGHT));
        final int step = (int) Math.ceil(size / (double) MAX_POINTS);
        for (int i = 0; i < size; i += step) {
            appendPoint(pathValue, path.get(i));
        }
        if ((size - 1) % step != 0) {
            appendPoint(pathValue, path.get(size - 1));
        }
        return Uri.parse(STATIC_MAP_URL).buildUpon()
                .appendQueryParameter("size", mapWidth + "x" + mapHeight)
                .appendQueryParameter("scale", String.valueOf(scale))
                .appendQueryParameter("path", pathValue.toString())
                .build()
                .toString();
    }

    private static void appendPoint(StringBuilder pathValue, JsonNode point) {
        pathValue.append(String.format(Locale.US, "|%.5f,%.5f", point.get(1).asDouble(), point.get(2).asDouble()));
    }
}
