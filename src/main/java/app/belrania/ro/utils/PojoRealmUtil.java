package app.belrania.ro.utils;

import io.realm.RealmObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies a model into its Realm twin (User into RUser, MainSlide into RMainSlide, ...).
 */
public class PojoRealmUtil {

    /**
     * Copies every field of source into the target's field of the same name. A nested model whose
     * target field is a Realm class (a company profile's main slide, a slide's logo) is copied into a
     * new object of that class. Fields the target has not got, or has under another name, are left
     * alone.
     */
    public static void copyProperties(Object source, Object target) {
        for (Field sourceField : source.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(sourceField.getModifiers())) {
                continue;
            }
            try {
                Field targetField = target.getClass().getDeclaredField(sourceField.getName());
                sourceField.setAccessible(true);
                targetField.setAccessible(true);
                Object value = sourceField.get(source);
                if (value != null && RealmObject.class.isAssignableFrom(targetField.getType())
                        && !targetField.getType().isInstance(value)) {
                    Object twin = targetField.getType().getDeclaredConstructor().newInstance();
                    copyProperties(value, twin);
                    value = twin;
                }
                if (value == null || targetField.getType().isInstance(value)) {
                    targetField.set(target, value);
                }
            } catch (NoSuchFieldException e) {
                // The target keeps this property under another name, or not at all.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
