// Stand-in for Minecraft (net.minecraft.util.GsonHelper), written for this project from the calls the mod makes; not the real code.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/** Typed reads of JSON object members that fail with a message naming the member. */
public final class GsonHelper {
    private GsonHelper() {
    }

    public static String getAsString(JsonObject json, String member) {
        JsonElement e = json.get(member);
        if (e == null) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        if (!e.isJsonPrimitive()) {
            // The message ends with the element's JSON text here, and the same holds at the other
            // two throws below; Minecraft names the element's kind instead, such as "an array".
            throw new JsonSyntaxException("Expected " + member + " to be a string, was " + e);
        }
        return e.getAsString();
    }

    public static String getAsString(JsonObject json, String member, String fallback) {
        return json.has(member) ? getAsString(json, member) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String member) {
        JsonElement e = json.get(member);
        if (e == null) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a Boolean");
        }
        if (!e.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Boolean, was " + e);
        }
        return e.getAsBoolean();
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        return json.has(member) ? getAsBoolean(json, member) : fallback;
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        JsonElement e = json.get(member);
        if (e == null || !e.isJsonArray()) {
            throw new JsonSyntaxException(e == null ? "Missing " + member + ", expected to find a JsonArray"
                    : "Expected " + member + " to be a JsonArray, was " + e);
        }
        return e.getAsJsonArray();
    }
}
