package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the resources that the device reports. A resource is either read with Gson from the
 * CATS service's JSON, or built from the HashMap that the monitor service sends as the
 * RESOURCE_OBJECT extra, whose keys are the snake_case names of the public fields.
 */
public class Resource implements Serializable {

    public Resource() {
    }

    /**
     * Copies each map value into the public field of the same name. A number or numeric string
     * goes into an int, long or double field, a String field takes the value's text, and a List
     * field takes a list or array as a list of Integer. Keys without a field are ignored and fields
     * without a key keep their defaults, so subclass fields must have no initial values, which
     * would overwrite the copied ones.
     */
    public Resource(HashMap<String, Object> map) {
        for (Field field : getClass().getFields()) {
            Object value = map.get(field.getName());
            if (value == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(this, number(value).intValue());
                } else if (type == long.class) {
                    field.setLong(this, number(value).longValue());
                } else if (type == double.class) {
                    field.setDouble(this, number(value).doubleValue());
                } else if (type == String.class) {
                    field.set(this, value.toString());
                } else if (type == List.class) {
                    field.set(this, intList(value));
                } else {
                    field.set(this, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : new BigDecimal(value.toString());
    }

    private static List<Integer> intList(Object value) {
        List<Integer> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                list.add(number(item).intValue());
            }
        } else {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(number(Array.get(value, i)).intValue());
            }
        }
        return list;
    }
}
