package com.torlelin.imagestudio.apps;

import com.torlelin.imagestudio.model.ImageStudioSession;
import com.torlelin.imagestudio.model.SettingKey;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;
import org.apache.log4j.Logger;

/**
 * The applications known to the studio: the APKs of the folder that the APPLICATIONS_FOLDER setting
 * names. A skeleton a.x.apk beside x.apk is not an application. A file x.apk.properties beside an
 * APK may set its entry's managed, prebuilt and version (1 by default).
 */
public class ApplicationRepository {
    private static final Logger _log = Logger.getLogger(ApplicationRepository.class);
    private static final ApplicationRepository INSTANCE = new ApplicationRepository();

    private volatile List<ApplicationEntry> entries;
    private volatile String signedName;

    public static ApplicationRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the folder again; an APK that cannot be read is left out.
     */
    public synchronized List<ApplicationEntry> reload() {
        List<ApplicationEntry> read = new ArrayList<>();
        File[] files = getFolder().listFiles((dir, name) -> name.endsWith(".apk")
                && !(name.startsWith("a.") && new File(dir, name.substring(2)).exists()));
        for (File file : files == null ? new File[0] : files) {
            try {
                read.add(readEntry(file));
            } catch (Exception e) {
                _log.warn("Skipping unreadable application " + file, e);
            }
        }
        entries = read;
        return read;
    }

    public int getApplicationCount() {
        return getEntries().size();
    }

    /**
     * The entry whose package or file name is the given name; a "package/activity" name is matched
     * by its package, a path by its file name.
     */
    public ApplicationEntry findApplication(String name) {
        if (name == null) {
            return null;
        }
        String packageName = name.split("/")[0];
        String fileName = new File(name).getName();
        for (ApplicationEntry entry : getEntries()) {
            if (entry.getPackageName().equals(packageName) || entry.getFile().getName().equals(fileName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Keeps a copy of the application under the name of its signed build, so that later installs
     * find it here.
     */
    public void addSignedCopy(File apk, String name) {
        try {
            Files.copy(apk.toPath(), new File(getFolder(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Remembers the file name of the last signed build. */
    public void setSignedName(String name) {
        this.signedName = name;
    }

    /** The entries, read from the folder the first time they are asked for. */
    private List<ApplicationEntry> getEntries() {
        List<ApplicationEntry> read = entries;
        return read != null ? read : reload();
    }

    private File getFolder() {
        return new File(ImageStudioSession.getInstance().getString(SettingKey.APPLICATIONS_FOLDER));
    }

    private static ApplicationEntry readEntry(File file) throws IOException {
        ApkMeta meta;
        try (ApkFile apk = new ApkFile(file)) {
            meta = apk.getApkMeta();
        }
        Properties flags = new Properties();
        File flagsFile = new File(file.getPath() + ".properties");
        if (flagsFile.exists()) {
            try (Reader in = new FileReader(flagsFile)) {
                flags.load(in);
            }
        }
        return new ApplicationEntry(file, meta.getPackageName(), meta.getVersionName(),
                Integer.parseInt(flags.getProperty("version", "1").trim()),
                Boolean.parseBoolean(flags.getProperty("managed")),
                Boolean.parseBoolean(flags.getProperty("prebuilt")));
    }
}
