/*
 * Stand-in for Realm (io.realm). Realm is served, but it can't run here: its native library needs
 * Android's liblog and libandroid, and its classes need Realm's Gradle bytecode transform. This
 * keeps the rows in memory and, after each transaction, in the file default.realm of the app's files
 * folder, with only the members the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    // One set of tables for each database file, shared by every instance open on it.
    private static final Map<String, HashMap<Class<?>, ArrayList<RealmObject>>> databases = new HashMap<>();
    // Held from beginTransaction to commitTransaction, and while rows are read.
    private static final ReentrantLock lock = new ReentrantLock();
    private static Context context;

    private final File file;
    private final HashMap<Class<?>, ArrayList<RealmObject>> tables;

    private Realm(File file, HashMap<Class<?>, ArrayList<RealmObject>> tables) {
        this.file = file;
        this.tables = tables;
    }

    public static void init(Context context) {
        Realm.context = context;
    }

    /** Opens the file; a file that can't be read throws, as a damaged Realm file does. */
    @SuppressWarnings("unchecked")
    public static Realm getInstance(RealmConfiguration configuration) {
        File file = new File(context.getFilesDir(), configuration.fileName);
        lock.lock();
        try {
            HashMap<Class<?>, ArrayList<RealmObject>> tables = file.exists() ? databases.get(file.getPath()) : null;
            if (tables == null) {
                tables = new HashMap<>();
                if (file.exists()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        tables = (HashMap<Class<?>, ArrayList<RealmObject>>) in.readObject();
                    } catch (IOException | ClassNotFoundException e) {
                        throw new IllegalStateException("Cannot read " + file, e);
                    }
                }
                databases.put(file.getPath(), tables);
            }
            return new Realm(file, tables);
        } finally {
            lock.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    public void beginTransaction() {
        lock.lock();
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        } finally {
            lock.unlock();
        }
    }

    /** Stores a copy of the object, in place of the row with the same primary key if there is one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E copy;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(object);
            copy = (E) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        ArrayList<RealmObject> table = tables.computeIfAbsent(object.getClass(), type -> new ArrayList<>());
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = valueOf(copy, field.getName());
                for (int i = 0; i < table.size(); i++) {
                    if (Objects.equals(valueOf(table.get(i), field.getName()), key)) {
                        table.set(i, copy);
                        return copy;
                    }
                }
            }
        }
        table.add(copy);
        return copy;
    }

    public void close() {
    }

    List<RealmObject> rows(Class<?> type) {
        lock.lock();
        try {
            return new ArrayList<>(tables.getOrDefault(type, new ArrayList<>()));
        } finally {
            lock.unlock();
        }
    }

    void delete(RealmObject row) {
        tables.getOrDefault(row.getClass(), new ArrayList<>()).removeIf(stored -> stored == row);
    }

    /** The value at a field path such as "mainSlide.mainSlideId"; null where a link is null. */
    static Object valueOf(Object row, String path) {
        Object value = row;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            try {
                Field field = value.getClass().getDeclaredField(name);
                field.setAccessible(true);
                value = field.get(value);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalArgumentException("No field '" + name + "' in " + value.getClass().getSimpleName(), e);
            }
        }
        return value;
    }
}
