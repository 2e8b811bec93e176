/*
 * Loads and saves Properties files with two layers of locking. A ReentrantReadWriteLock per path
 * string, kept in a static map, orders threads in this process, and a FileChannel lock in
 * innerFromFile and innerStore coordinates with other processes. Failures while reading or writing
 * are logged through DSLog and give an empty object or no write.
 */
package com.hihonor.smartsearch.dev.util;

import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 属性清单首选项文件读写工具，提供文件读写锁，保证文件的线程安全，多进程安全。
 *
 */
public class PropertiesEx extends Properties {
    private static final String TAG = "PropertiesEx";
    /**
     * Keyed by the exact path string, so two spellings of the same file get different locks.
     * Resource paths share this map with file paths.
     */
    private static final ConcurrentHashMap<String, ReadWriteLock> PROP_LOCK = new ConcurrentHashMap<>();

    /**
     * 从文件中读取属性清单。
     *
     * @param file properties文件对象
     * @return properties文件对应的属性清单对象
     */
    public static PropertiesEx fromFile(final File file) {
        ReadWriteLock rwLock = PROP_LOCK.computeIfAbsent(file.getPath(), k -> new ReentrantReadWriteLock());
        // Takes the write lock although it only reads, so a load never overlaps a store or commit
        // of the same path in this process.
        try (LockHolder ignore = new LockHolder(rwLock.writeLock())) {
            return innerFromFile(file);
        }
    }

    /**
     * 从文件中读取属性清单。
     *
     * @param path properties文件系统路径
     * @return properties文件对应的属性清单对象
     */
    public static PropertiesEx fromFile(final String path) {
        return fromFile(new File(path));
    }

    /**
     * 从资源文件中读取属性清单。
     *
     * @param path 资源路径
     * @return properties文件对应的属性清单对象
     */
    public static PropertiesEx fromResource(final String path) {
        ReadWriteLock rwLock = PROP_LOCK.computeIfAbsent(path, k -> new ReentrantReadWriteLock());
        // Takes only the read lock, so concurrent loads of the same resource can run together.
        try (LockHolder ignore = new LockHolder(rwLock.readLock())) {
            PropertiesEx prop = new PropertiesEx();
            // For a missing resource getResourceAsStream returns null and building the reader
            // throws. The catch below handles this, and an empty object is returned.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PropertiesEx.class.getResourceAsStream(path)))) {
                prop.load(reader);
            } catch (Exception ex) {
                DSLog.et(TAG, "load %s error:%s", path, ex.getMessage());
            }
            return prop;
        }
    }

    /**
     * 从字符串中读取属性清单。
     *
     * @param str 字符串
     * @return 字符串对应的属性清单对象
     */
    public static Properties fromString(String str) {
        Properties prop = new Properties();
        try {
            // Loads into a plain Properties rather than a PropertiesEx, and takes no lock since no
            // file is involved.
            prop.load(new StringReader(str));
        } catch (IOException ex) {
            DSLog.et(TAG, "fromString load %s error:%s", str, ex.getMessage());
        }
        return prop;
    }

    /**
     * 将PropertiesEx以特定路径的文件持久化到系统中，保持进程级别的同步。
     *
     * @param path 文件存储的系统路径
     */
    public void store(String path) {
        ReadWriteLock rwLock = PROP_LOCK.computeIfAbsent(path, k -> new ReentrantReadWriteLock());
        try (LockHolder ignore = new LockHolder(rwLock.writeLock())) {
            innerStore(this, path);
        }
    }

    /**
     * 将PropertiesEx以特定路径的文件持久化到系统中，保持进程级别的同步。
     * 写文件之前会先读文件，用当前对象的内容覆盖文件中的内容，并移除当前对象中不存在的属性。
     *
     * @param path 文件存储的系统路径
     */
    public void commit(String path) {
        ReadWriteLock rwLock = PROP_LOCK.computeIfAbsent(path, k -> new ReentrantReadWriteLock());
        try (LockHolder ignore = new LockHolder(rwLock.writeLock())) {
            // The read and the write run under one write lock, so no other thread here can change
            // the file in between. Example: file {a=1, b=2} and this {a=3, c=4} end up as {a=3,
            // c=4} on disk.
            PropertiesEx prop = innerFromFile(new File(path));
            prop.putAll(this);
            for (String propName : prop.stringPropertyNames()) {
                if (!containsKey(propName)) {
                    prop.remove(propName);
                }
            }
            innerStore(prop, path);
        }
    }

    private void innerStore(PropertiesEx prop, String path) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw");
             FileOutputStream fos = new FileOutputStream(raf.getFD());
             FileChannel channel = raf.getChannel()) {
            // Exclusive lock held only while writing. Truncating to length 0 first stops shorter
            // content from leaving old bytes at the end. fos shares raf's descriptor, so it writes
            // from the position set by seek.
            try (FileLock lock = channel.lock()) {
                raf.setLength(0);
                raf.seek(0L);
                if (prop != null) {
                    prop.store(fos, null);
                }
            }
        } catch (Exception ex) {
            DSLog.et(TAG, "innerStore path:%s, %s:%s", path, ex.getClass().getName(), ex.getMessage());
        }
    }

    private static PropertiesEx innerFromFile(final File file) {
        PropertiesEx properties = new PropertiesEx();
        try (RandomAccessFile raf = new RandomAccessFile(file.getPath(), "r");
             FileInputStream fis = new FileInputStream(raf.getFD());
             BufferedReader br = new BufferedReader(new InputStreamReader(fis));
             FileChannel channel = raf.getChannel()) {
            // Shared lock, the kind a read-only channel allows. Other readers may hold it at the
            // same time, while a writer's exclusive lock waits. A missing file fails earlier in
            // the RandomAccessFile constructor and yields an empty object.
            try (FileLock lock = channel.lock(0L, Long.MAX_VALUE, true)) {
                raf.seek(0L);
                properties.load(br);
            }
        } catch (Exception ex) {
            DSLog.et(TAG, "innerFromFile path:%s, %s:%s", file.getPath(), ex.getClass().getName(), ex.getMessage());
        }
        return properties;
    }
}
