/*
 * Queues outgoing Activity, Issue and Equipment records as Gson JSON files under queue/<kind> in
 * the app's files directory, and archives a record by moving its file to archive/<kind>. Callers
 * write records, later list a kind with a get method, and archive the very objects that list
 * returned. Archiving finds the file through a map that read fills, so it depends on a prior read.
 * All three private workers are synchronized on the one shared instance.
 */
package com.valrinix.core;

import com.google.gson.Gson;
import com.valrinix.server.model.Activity;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.Issue;
import com.valrinix.util.ApplicationContextProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Keeps the records waiting to be sent on the device's storage, one JSON file a record, in the
 * order they were written. A sent record is archived: moved out of the queue and kept.
 */
public class FilePojoBridge {

    /**
     * Paths are built as <files dir>/<state>/<kind>, where the state is QUEUE or ARCHIVE and the
     * kind is one of the three record kinds.
     */
    private static final String QUEUE = "queue";
    private static final String ARCHIVE = "archive";
    private static final String ACTIVITIES = "activities";
    private static final String ISSUES = "issues";
    private static final String EQUIPMENT = "equipment";

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static FilePojoBridge singleton;

    /**
     * The file each listed record was read from, so that archiving finds it.
     */
    private final Map<Object, File> files = new WeakHashMap<>();

    private FilePojoBridge() {
    }

    public static FilePojoBridge getInstance() {
        if (singleton == null)
            singleton = new FilePojoBridge();
        return singleton;
    }

    public void writeActivity(Activity activity) throws IOException {
        write(ACTIVITIES, activity);
    }

    public void writeIssue(Issue issue) throws IOException {
        write(ISSUES, issue);
    }

    public void writeEquipment(Equipment equipment) throws IOException {
        write(EQUIPMENT, equipment);
    }

    public List<Activity> getActivities() {
        return read(ACTIVITIES, Activity.class);
    }

    public List<Issue> getIssues() {
        return read(ISSUES, Issue.class);
    }

    public List<Equipment> getEquipment() {
        return read(EQUIPMENT, Equipment.class);
    }

    public void archiveActivity(Activity activity) throws IOException {
        archive(ACTIVITIES, activity);
    }

    public void archiveIssue(Issue issue) throws IOException {
        archive(ISSUES, issue);
    }

    public void archiveEquipment(Equipment equipment) throws IOException {
        archive(EQUIPMENT, equipment);
    }

    private static File directory(String state, String kind) {
        // For example, QUEUE with ISSUES gives <files dir>/queue/issues. mkdirs creates any
        // missing levels and leaves existing ones alone, so callers can use the directory at once.
        File directory = new File(new File(ApplicationContextProvider.getContext().getFilesDir(), state), kind);
        directory.mkdirs();
        return directory;
    }

    /**
     * File names start with the time of writing, so the queue keeps its order.
     */
    private synchronized void write(String kind, Object record) throws IOException {
        // %013d zero-pads the millisecond time to 13 digits, so name order matches time order:
        // 0999999999999-… sorts before 1000000000000-…. The random UUID keeps two writes in the
        // same millisecond apart.
        File file = new File(directory(QUEUE, kind),
                String.format(Locale.US, "%013d-%s.json", System.currentTimeMillis(), UUID.randomUUID()));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(record, writer);
        }
    }

    private synchronized <T> List<T> read(String kind, Class<T> type) {
        List<T> records = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed, and the result is then an
        // empty list.
        File[] queued = directory(QUEUE, kind).listFiles();
        if (queued != null) {
            // File sorting compares path names, which with the padded time prefix puts the oldest
            // record first.
            Arrays.sort(queued);
            for (File file : queued) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    T record = new Gson().fromJson(reader, type);
                    // The record object is the key, so archive must get this same object back.
                    // Each read makes new objects and new entries, and an entry goes away once its
                    // record is no longer referenced.
                    files.put(record, file);
                    records.add(record);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return records;
    }

    private synchronized void archive(String kind, Object record) throws IOException {
        // remove means a listed record can be archived only once; after a failed move, the record
        // must be read again before it can be archived.
        File file = files.remove(record);
        // The move keeps the file name, so the archive holds the same time-ordered names. Both an
        // unknown record and a failed rename end in IOException.
        if (file == null || !file.renameTo(new File(directory(ARCHIVE, kind), file.getName())))
            throw new IOException("Cannot archive " + record);
    }
}
