// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Conditions in a row are joined by "and"; or() starts another group, so "and" binds tighter than
 * "or"; not() negates the next condition.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private boolean negateNext;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        // A field name is checked only when a row is tested, so an unknown field over no rows
        // throws nothing, unlike Realm, which throws at once.
        return add(row -> Objects.equals(Realm.valueOf(row, field), value));
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(row -> Realm.valueOf(row, field) != null);
    }

    /** "*" stands for any run of characters, "?" for one. */
    public RealmQuery<E> like(String field, String pattern, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern compiled = Pattern.compile(regex.toString(),
                casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return add(row -> {
            Object value = Realm.valueOf(row, field);
            return value != null && compiled.matcher(value.toString()).matches();
        });
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return add(row -> {
            Date date = (Date) Realm.valueOf(row, field);
            return date != null && !date.after(value);
        });
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> byField = Comparator.comparing(row -> (Comparable) Realm.valueOf(row, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        // The results copy the matching rows at this call and miss later writes, unlike Realm,
        // whose RealmResults update live.
        for (RealmObject row : realm.rows(type)) {
            if (groups.stream().anyMatch(group -> group.stream().allMatch(condition -> condition.test(row)))) {
                results.add(type.cast(row));
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    /** Null when no row matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
