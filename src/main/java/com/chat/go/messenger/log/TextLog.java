/*
 * Logging entry points whose bodies are all empty, so every call here has no effect.
 */
package com.chat.go.messenger.log;

public class TextLog {
    public static void logInfo(String info) {
    }

    public static void logInfoTagged(String tag, String info) {
    }

    public static void logDebug(String debug) {
    }

    public static void logDebugTagged(String tag, String debug) {
    }

}
