/*
 * Saves and loads one Java-serialised object per file, logging and swallowing every error so
 * callers see null or false instead of exceptions.
 */
package com.drabefen.manager.util;

import com.drabefen.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One serialised object per file. Reading a missing or unreadable file gives null.
 */
public class ObjectFileUtils {

    public static Object readObject(File file) {
        if (!file.exists()) {
            return null;
        }
        // A stored null and a failed read both return null, so callers cannot tell them apart.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger2.logException("ObjectFileUtils", e);
            return null;
        }
    }

    public static boolean writeObject(Object object, File file) {
        // FileOutputStream replaces any earlier content of the file; an object that is not
        // Serializable fails here and gives false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Logger2.logException("ObjectFileUtils", e);
            return false;
        }
    }
}
