/*
 * Stand-in for io.paperdb.Book of the Paper library (not served on Maven Central): keeps each value
 * per key in its own file, written with Java serialization (the stored classes are Serializable).
 */
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book {
    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    /**
     * Written to a temporary file first, then renamed, so a reader never sees half a value. A list
     * view such as subList is stored as an ArrayList.
     */
    public synchronized <T> Book write(String key, T value) {
        Object stored = value instanceof List && !(value instanceof Serializable) ? new ArrayList<>((List) value) : value;
        dir.mkdirs();
        File tmp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(stored);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't write " + key, e);
        }
        if (!tmp.renameTo(file(key))) {
            throw new RuntimeException("Couldn't save " + key);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        File file = file(key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Couldn't read " + key, e);
        }
    }

    public synchronized void delete(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(dir, key + ".pt");
    }
}
