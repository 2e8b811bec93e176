/*
 * Fluent wrapper over Java reflection that keeps one target class and, optionally, one instance,
 * constructor and method between calls. A Reflect comes from Builder.on, given a class name (with
 * or without a class loader) or an existing object. After that, with selects a constructor, create
 * builds the instance, call selects a method and invoke runs it on that instance. Because the
 * chosen constructor and method live in fields, these calls depend on that order on one Reflect.
 * getClassObject is a separate static shortcut that builds an instance in one step.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 用于类的反射
 */
public class Reflect {

    private static final String TAG = "Reflect";

    /**
     * Target class that every lookup goes through.
     */
    private Class mClass;

    /**
     * Receiver for invoke and get, which stays null for a Reflect made from a class name until
     * create runs.
     */
    private Object mObject;

    /**
     * Set by with, or by create when it gets no arguments; create with arguments uses whatever
     * with stored.
     */
    private Constructor mConstructor;

    /**
     * Set by call, and null when no method matched; invoke checks it.
     */
    private Method mMethod;

    /**
     * Without a loader, the class is loaded through the loader of the String class, and when that
     * loader is null, mClass is left unset.
     */
    private Reflect(String className, ClassLoader loader) throws ReflectiveOperationException {
        if (loader == null) {
            ClassLoader classLoader = className.getClass().getClassLoader();
            if (classLoader != null) {
                mClass = classLoader.loadClass(className);
            }
        } else {
            mClass = loader.loadClass(className);
        }
    }

    /**
     * The class comes from the object's runtime type, so a subclass instance exposes the
     * subclass's declared members.
     */
    private Reflect(Object object) {
        mObject = object;
        mClass = object.getClass();
    }

    /**
     * 通过无参构造获取对应类实例对象
     *
     * @param className 传入实例对象对应类的名称
     * @return 实例对象的Optional
     */
    public static Optional<?> getClassObject(String className) {
        try {
            // Uses Class.forName with the default loader and only a public no-argument
            // constructor; any listed lookup or construction failure is logged and gives an empty
            // Optional.
            return Optional.ofNullable(Class.forName(className).getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            RunLog.e(TAG, "ClassNotFoundException class name is " + className);
        } catch (NoSuchMethodException e) {
            RunLog.e(TAG, "NoSuchMethodException class name is " + className);
        } catch (IllegalAccessException e) {
            RunLog.e(TAG, "IllegalAccessException newInstance");
        } catch (InstantiationException e) {
            RunLog.e(TAG, "InstantiationException newInstance");
        } catch (InvocationTargetException e) {
            RunLog.e(TAG, "InvocationTargetException newInstance");
        }
        return Optional.empty();
    }

    /**
     * static class
     */
    public static class Builder {

        /**
         * instance
         *
         * @param className className
         * @return Reflect
         */
        public static Reflect on(String className) throws Exception {
            return new Reflect(className, null);
        }

        /**
         * instance
         *
         * @param className className
         * @param classLoader loader
         * @return Reflect
         */
        public static Reflect on(String className, ClassLoader classLoader)
            throws ReflectiveOperationException {
            return new Reflect(className, classLoader);
        }

        /**
         * instance
         *
         * @param object object
         * @return Reflect
         */
        public static Reflect on(Object object) {
            return new Reflect(object);
        }
    }

    /**
     * 用于获取指定构造
     *
     * @param types 参数类型
     * @return 返回Reflect
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Reflect with(Class<?>... types) throws ReflectiveOperationException {
        // Finds declared constructors of any access, but not those of superclasses, and
        // setAccessible lets private ones be used.
        mConstructor = mClass.getDeclaredConstructor(types);
        mConstructor.setAccessible(true);
        return this;
    }

    /**
     * 用于创建实例对象
     *
     * @param args 指定构造时的参数列表
     * @return Reflect
     * @throws ReflectiveOperationException 未找到指定构造时抛出异常
     */
    public Reflect create(Object... args) throws ReflectiveOperationException {
        // An instance that already exists, from Builder.on(Object) or an earlier create, is kept,
        // and args are then ignored.
        if (mObject == null) {
            if (args.length == 0) {
                // No arguments always means the declared no-argument constructor, which replaces
                // any constructor stored by with.
                mConstructor = mClass.getDeclaredConstructor();
                mConstructor.setAccessible(true);
                mObject = mConstructor.newInstance();
            } else {
                // With arguments, the constructor from with is used, and args must match its
                // parameter types in order.
                mObject = mConstructor.newInstance(args);
            }
        }
        return this;
    }

    /**
     * 用于获取指定方法
     *
     * @param name 方法名称
     * @param types 参数类型
     * @return Reflect
     * @throws ReflectiveOperationException ReflectiveOperationException
     */
    public Reflect call(String name, Class<?>... types) throws ReflectiveOperationException {
        // Methods declared by the class, of any access, are tried first and made accessible. If
        // none matches, public methods including inherited ones are tried, so private methods of a
        // superclass cannot be reached.
        mMethod = getDeclaredMethod(name, types);
        if (mMethod == null) {
            mMethod = getMethod(name, types);
        } else {
            mMethod.setAccessible(true);
        }
        return this;
    }

    /**
     * 用于调用指定方法
     *
     * @param args 调用方法时的参数列表
     * @return 方法返回值
     * @throws ReflectiveOperationException 方法为空或调用失败时抛出异常
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        if (mMethod == null) {
            throw new ReflectiveOperationException("method is null");
        }
        // mObject is the receiver, and it may be null only when the method is static.
        return mMethod.invoke(mObject, args);
    }

    /**
     * 用于获取指定类的字段
     *
     * @param name 字段名称
     * @return 返回Object
     */
    public Object get(String name) throws ReflectiveOperationException {
        // getField finds only public fields, including inherited ones, so non-public fields are
        // not found here despite setAccessible.
        Field field = mClass.getField(name);
        field.setAccessible(true);
        return field.get(mObject);
    }

    /**
     * 用于获取指定类的所有字段
     *
     * @return 字段数组
     */
    public Field[] getAllFields() throws ReflectiveOperationException {
        // Returns fields of any access declared by this exact class, without inherited ones;
        // getAllMethods follows the same rule for methods.
        return mClass.getDeclaredFields();
    }

    /**
     * 用于获取指定类的所有方法
     *
     * @return 方法数组
     */
    public Method[] getAllMethods() throws ReflectiveOperationException {
        return mClass.getDeclaredMethods();
    }

    private Method getMethod(String name, Class<?>... types) {
        Method m = null;
        try {
            // A failed lookup becomes null, which call uses to decide on the next step.
            m = mClass.getMethod(name, types);
        } catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }
        return m;
    }

    private Method getDeclaredMethod(String name, Class<?>... types) {
        Method m = null;
        try {
            // Returning null instead of throwing lets call fall back to the public, inherited
            // lookup.
            m = mClass.getDeclaredMethod(name, types);
        } catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }
        return m;
    }
}
