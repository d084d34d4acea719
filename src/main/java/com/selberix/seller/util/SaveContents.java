/*
 * Persists single Serializable objects as files in the app's private storage, one file per name,
 * using Java serialization. saveObjcet writes a file and replaces any old one, readObjcet returns
 * the object or null, and deleteObjcet removes the file. readObjcet checks that the file exists
 * first, so a missing name returns null without opening a stream.
 */
package com.selberix.seller.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 内容存储类
 * <p>
 * 以序列化方式存储内容
 */
public class SaveContents {

    private static SaveContents instence;
    private Context context;

    /**
     * Keeps the first Context passed in; later calls return the same instance and ignore their
     * argument.
     */
    public static SaveContents getInstence(Context context) {
        if (instence == null) {
            instence = new SaveContents(context);
        }

        return instence;
    }

    public SaveContents(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when writing and closing both complete; any exception is logged and
     * reported as false.
     */
    public boolean saveObjcet(Serializable ser, String name) {
        boolean isSuccess = false;
        try {
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(ser);
                oos.flush();
                oos.close();
            } finally {
                // Closing the file stream in finally releases it even when serialization throws.
                fos.close();
            }
            isSuccess = true;
        } catch (Exception e) {
            Ln.e(e);
        }
        return isSuccess;
    }

    /**
     * Returns null when the file is absent, when reading fails, or when the stored class no longer
     * matches.
     */
    public Serializable readObjcet(String name) {
        if (!isExistDataCache(name)) {
            return null;
        }

        Serializable ser = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(name);
            ois = new ObjectInputStream(fis);
            ser = (Serializable) ois.readObject();

        } catch (Exception e) {
            Ln.e(e);
            // 类结构已变化的缓存无法再读取，删除
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(name);
                data.delete();
            }
        } finally {
            try {
                if (ois != null)
                    ois.close();

                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                Ln.e(e);
            }
        }
        return ser;
    }

    /**
     * Returns false when no file of that name could be deleted.
     */
    public boolean deleteObjcet(String name) {
        return context.deleteFile(name);
    }

    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = context.getFileStreamPath(cachefile);

        if (data.exists())

            exist = true;

        return exist;
    }
}
