package app.belrania.ro.utils;

import java.lang.reflect.Field;

/**
 * Lets the type adapters set model fields named by JSON keys.
 */
public class ReflectionUtil {

    /**
     * Turns a snake_case key such as "main_slide_id" into "mainSlideId"; a key without underscores
     * is returned as it is.
     */
    public static String convertNameToCamelCase(String name) {
        StringBuilder camelCase = new StringBuilder();
        boolean upperNext = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upperNext = camelCase.length() > 0;
            } else {
                camelCase.append(upperNext ? Character.toUpperCase(c) : c);
                upperNext = false;
            }
        }
        return camelCase.toString();
    }

    /**
     * Sets the field called name on object. The adapters read every number as a Long, so a Long is
     * fitted into an Integer field. Names the class has not got, and values of another type, are
     * left out.
     */
    public static void setValueForObjectOnName(Object value, Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            if (value instanceof Long && field.getType() == Integer.class) {
                value = ((Long) value).intValue();
            }
            if (value == null || field.getType().isInstance(value)) {
                field.setAccessible(true);
                field.set(object, value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Not a field of this model.
        }
    }
}
