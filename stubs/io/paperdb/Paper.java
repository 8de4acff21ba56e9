/*
 * Stand-in for io.paperdb.Paper of the Paper library (not served on Maven Central): init and the
 * books, each a folder under the app's files dir (see Book).
 */
package io.paperdb;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Paper {
    private static final Map<String, Book> books = new HashMap<>();
    private static File filesDir;

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        books.clear();
    }

    public static Book book() {
        return book("io.paperdb");
    }

    public static synchronized Book book(String name) {
        Book book = books.get(name);
        if (book == null) {
            book = new Book(new File(filesDir, name));
            books.put(name, book);
        }
        return book;
    }
}
