package com.torlelin.imagestudio.apps;

import com.torlelin.imagestudio.model.ImageStudioSession;
import com.torlelin.imagestudio.model.SettingKey;

import java.util.Arrays;
import java.util.Map;

/**
 * Finds applications in the repository, and tells blacklisted and built-in ones.
 */
public final class ApplicationLookup {

    /** Built-in applications by name, each with its "package/activity". */
    private static final Map<String, String> BUILT_IN = Map.of(
            "chrome:", "com.android.chrome/com.google.android.apps.chrome.Main");

    private ApplicationLookup() {
    }

    /**
     * The repository's entry for a package, file name or path; null when there is none, or when
     * maxFileAge is positive and the entry's file is older than that many milliseconds.
     */
    public static ApplicationEntry find(String nameOrPath, long maxFileAge) {
        ApplicationEntry entry = ApplicationRepository.getInstance().findApplication(nameOrPath);
        if (entry != null && maxFileAge > 0
                && System.currentTimeMillis() - entry.getFile().lastModified() > maxFileAge) {
            return null;
        }
        return entry;
    }

    /**
     * True for a package listed in the APPLICATION_BLACKLIST setting (comma separated).
     */
    public static boolean isBlacklisted(String packageName) {
        String list = ImageStudioSession.getInstance().getString(SettingKey.APPLICATION_BLACKLIST);
        return list != null && Arrays.stream(list.split(",")).map(String::trim).anyMatch(p -> p.equals(packageName));
    }

    public static boolean isBuiltInApplication(String name) {
        return BUILT_IN.containsKey(name);
    }

    /**
     * The "package/activity" of a built-in application, null for other names.
     */
    public static String getBuiltInApplication(String name) {
        return BUILT_IN.get(name);
    }
}
