/*
 * Copies the values of fields marked CachedField or PersistedField from one object to another by
 * reflection, matching each destination field by name anywhere in the destination's class
 * hierarchy. copyFields gathers every declared field of the source's class and its superclasses,
 * reads each annotated value with readFieldValue and finds its target with findField. Values of
 * the directly assigned types are shared as they are. Arrays of the listed element types are
 * rebuilt element by element, and other objects and arrays are rebuilt through createInstance plus
 * a recursive copyFields, so nested objects receive only their own annotated fields. A failed set
 * is logged through NetLog and the loop moves on to the next field.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import printer.annotations.CachedField;
import printer.annotations.PersistedField;

final public class AnnotatedFieldCopier {
    /**
     * Neither argument may be null, since both are dereferenced through getClass. The two objects
     * may be of different classes, because fields are paired only by name.
     */
    public static void copyFields(Object _from, Object _to) {
        Class<?> clazz = _from.getClass();

        // Fields are listed most-derived class first, then each superclass in turn, so inherited
        // private fields are copied too.
        List<Field> fields = new ArrayList<Field>();
        while (clazz != null) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        for (Field field : fields) {
            // Fields carrying neither annotation are skipped, so on both objects they keep
            // whatever value they already had.
            boolean isAnnotated = field.getAnnotation(CachedField.class) != null || field.getAnnotation(PersistedField.class) != null;
            if (!isAnnotated) {
                continue;
            }
            // Making the field accessible lets private and protected fields be read.
            field.setAccessible(true);

            // Only the name has to match. A type mismatch shows up later as an
            // IllegalArgumentException from set, which is caught and logged.
            Field to_field = findField(_to, field.getName());
            if (to_field != null) {
                to_field.setAccessible(true);
                // Returns null both when the field holds null and when reading it fails.
                Object object = readFieldValue(_from, field);
                Class<?> classType = field.getType();
                try {
                    // A null value skips the whole copy dispatch and reaches the plain set below,
                    // so the destination field is set to null.
                    if (object != null) {
                        // Primitives, enums, boxed booleans, floats, ints and longs, and String
                        // are assigned directly; every other type is deep-copied.
                        boolean isPrimitive = classType.isPrimitive() || classType.isEnum() ||
                                classType.equals(Boolean.class) ||
                                classType.equals(Float.class) ||
                                classType.equals(Integer.class) ||
                                classType.equals(Long.class) ||
                                classType.equals(String.class);
                        if (!isPrimitive) {
                            if (classType.isArray()) {
                                int length = Array.getLength(object);
                                if (length == -1) {
                                    continue;
                                }
                                // Each listed element type gets a new array of the same type, so
                                // the destination never shares the source array object; boxed and
                                // String elements are immutable and are shared as references.
                                Class<?> componentType = classType.getComponentType();
                                if (componentType.equals(boolean.class)) {
                                    boolean[] array = new boolean[length];
                                    for (int i = 0; i < length; ++i) {
                                        // Array.get boxes each primitive element and the cast
                                        // unboxes it again; for example, an int[] {3, 5} becomes a
                                        // new int[] {3, 5}.
                                        array[i] = (boolean) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(Boolean.class)) {
                                    // For boxed element types the cast does not unbox, so null
                                    // slots are copied as null.
                                    Boolean[] array = new Boolean[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (Boolean) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(float.class)) {
                                    float[] array = new float[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (float) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(Float.class)) {
                                    Float[] array = new Float[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (Float) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(int.class)) {
                                    int[] array = new int[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (int) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(Integer.class)) {
                                    Integer[] array = new Integer[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (Integer) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(long.class)) {
                                    long[] array = new long[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (long) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(Long.class)) {
                                    Long[] array = new Long[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (Long) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else if (componentType.equals(String.class)) {
                                    String[] array = new String[length];
                                    for (int i = 0; i < length; ++i) {
                                        array[i] = (String) Array.get(object, i);
                                    }
                                    to_field.set(_to, array);
                                } else {
                                    // Other element types get a fresh instance per non-null
                                    // slot, filled by a recursive copy; each element type needs a
                                    // no-argument constructor.
                                    Object[] array = (Object[]) Array.newInstance(componentType, length);
                                    for (int i = 0; i < array.length; ++i) {
                                        Object element = Array.get(object, i);
                                        // Null slots stay null in the new array, and no instance
                                        // is created for them.
                                        if (element == null) {
                                            continue;
                                        }
                                        // Each element gets a fresh instance of the declared
                                        // component type. Only the element's annotated fields are
                                        // then copied in, and all other fields keep their
                                        // constructor values.
                                        array[i] = createInstance(componentType);
                                        copyFields(element, array[i]);
                                    }
                                    to_field.set(_to, array);
                                }
                            } else {
                                // The instance is built from the field's declared type, not from
                                // the value's runtime class, so fields that exist only on a
                                // subclass of the value find no match and are dropped. If the type
                                // has no zero-argument constructor, the IllegalStateException is
                                // not caught here and leaves copyFields.
                                Object copied = createInstance(classType);
                                copyFields(object, copied);
                                to_field.set(_to, copied);
                            }
                            // The copy has already been stored, so this skips the direct
                            // assignment below.
                            continue;
                        }
                    }
                    // Reached for null values and for the directly assigned types; the destination
                    // then holds the same reference as the source.
                    to_field.set(_to, object);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // Only access and argument errors are caught here. After logging, the loop
                    // carries on with the remaining fields.
                    NetLog.log(e.toString());
                }
            }
        }
    }

    /**
     * Uses the first declared constructor that takes no parameters, whatever its visibility, and
     * makes it accessible. Throws IllegalStateException when there is no such constructor, and
     * returns null after logging when invoking it fails.
     */
    private static Object createInstance(Class<?> _clazz) {
        Constructor<?> constructor = null;
        for (Constructor<?> c : _clazz.getDeclaredConstructors()) {
            if (c.getParameterTypes().length == 0) {
                constructor = c;
                break;
            }
        }
        if (constructor == null) {
            throw new IllegalStateException("no argument constructor is required " + _clazz.toString());
        }
        Object instance = null;
        constructor.setAccessible(true);
        try {
            instance = constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            NetLog.log(e.toString());
        }
        return instance;
    }

    private static Field findField(Object _object, String _name) {
        // Walks from the object's own class up through its superclasses and returns the first
        // declaration with that name, so a subclass field hides a superclass field of the same
        // name. Returns null when no class declares it.
        for (Class<?> clazz = _object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(_name);
                if (field != null) {
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // 見つからなければ親クラスを探す
            }
        }
        return null;
    }

    private static Object readFieldValue(Object _object, Field _field) {
        // Each pass reads the same field from the same object, so the class used in the loop does
        // not change the result. A non-null value is returned on the first pass, and a null value
        // gives null once the chain is exhausted.
        for (Class<?> clazz = _object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Object value = _field.get(_object);
                if (value != null) {
                    return value;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
