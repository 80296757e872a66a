/*
 * Stand-in for Realm's RealmQuery (Realm's native core runs only on Android devices): filters a
 * Realm's objects of one class by the value of a field.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> results;

    RealmQuery(List<E> objects) {
        // This list is fixed when where() runs, so objects added later are missed, whereas Realm
        // runs the query at findFirst.
        results = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E object : results) {
            if (Objects.equals(value, fieldValue(object, fieldName)))
                matches.add(object);
        }
        return new RealmQuery<>(matches);
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    private static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
