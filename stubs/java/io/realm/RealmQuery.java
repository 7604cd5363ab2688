/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. A query filters the stored objects of one class (or of one
 * RealmResults) by their field values, with Realm's rules: conditions are and-ed; or() joins what
 * comes before it in the group with what follows; not() negates the next condition or group;
 * numbers compare by value whatever their Java type; nulls sort first in ascending order. Sorts
 * and distincts apply in the order they are called (a later sort takes precedence and keeps the
 * earlier order among equal values). findAllAsync runs at once and calls its listeners on the
 * next turn of the thread's looper, as when Realm's async query has loaded.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Collects conditions into a stack of groups and sort or distinct steps into a list, then
 * evaluates them in Java over the stored objects, so every lookup scans all rows where Realm would
 * use its native query engine and indexes.
 */
public class RealmQuery<E> {

    private final Realm realm;
    private final RealmStore.Table table;
    /** The results this query narrows, or null for all stored objects of the class. */
    private final RealmResults<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private final List<UnaryOperator<List<E>>> descriptors = new ArrayList<>();

    /** Conditions in parentheses: an or of and-ed branches. */
    private static final class Group {
        final List<List<Predicate<Object>>> branches = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            branches.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            List<List<Predicate<Object>>> frozen = new ArrayList<>(branches);
            Predicate<Object> predicate = row -> {
                for (List<Predicate<Object>> branch : frozen) {
                    if (branch.stream().allMatch(p -> p.test(row))) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? predicate.negate() : predicate;
        }
    }

    RealmQuery(Realm realm, RealmStore.Table table, RealmResults<E> source) {
        this.realm = realm;
        this.table = table;
        this.source = source;
        groups.push(new Group(false));
    }

    private RealmQuery<E> add(Predicate<Object> rowTest) {
        if (negateNext) {
            rowTest = rowTest.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> branches = groups.peek().branches;
        branches.get(branches.size() - 1).add(rowTest);
        return this;
    }

    /** A condition on the value of one field. */
    private RealmQuery<E> where(String fieldName, Predicate<Object> valueTest) {
        RealmStore.Column column = table.column(fieldName);
        return add(row -> valueTest.test(table.get(row, column)));
    }

    private RealmQuery<E> compare(String fieldName, Object value, Predicate<Integer> accept) {
        return where(fieldName, v -> v != null && accept.test(RealmStore.compare(v, value)));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> RealmStore.equal(v, value, false));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> RealmStore.equal(v, value, false));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> RealmStore.equal(v, value, false));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !RealmStore.equal(v, value, false));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !RealmStore.equal(v, value, false));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, (Object[]) values);
    }

    /** No values: nothing matches. */
    private RealmQuery<E> in(String fieldName, Object[] values) {
        return where(fieldName, v -> {
            if (values != null) {
                for (Object value : values) {
                    if (RealmStore.equal(v, value, false)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, null);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return where(fieldName, v -> {
            if (!(v instanceof String) || value == null) {
                return false;
            }
            // Case folding here lower-cases any Unicode letter in the root locale, whereas Realm's
            // Case.INSENSITIVE folds only Latin Basic through Latin Extended-B characters.
            if (casing == Case.INSENSITIVE) {
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) v).contains(value);
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, v -> v != null);
    }

    /** Empty is the 0-length string (or list); null is not empty. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return where(fieldName, RealmQuery::empty);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return where(fieldName, v -> !empty(v));
    }

    private static boolean empty(Object value) {
        return (value instanceof String && ((String) value).isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof byte[] && ((byte[]) value).length == 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Unbalanced parenthesis: endGroup() without beginGroup().");
        }
        Predicate<Object> group = groups.pop().predicate();
        List<List<Predicate<Object>>> branches = groups.peek().branches;
        branches.get(branches.size() - 1).add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().branches.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        descriptors.add(sorting(order(fieldName, sortOrder)));
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        descriptors.add(sorting(order(fieldName1, sortOrder1).thenComparing(order(fieldName2, sortOrder2))));
        return this;
    }

    private Comparator<E> order(String fieldName, Sort sortOrder) {
        RealmStore.Column column = table.column(fieldName);
        Comparator<E> ascending = (a, b) -> RealmStore.compare(table.get(a, column), table.get(b, column));
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    private UnaryOperator<List<E>> sorting(Comparator<E> comparator) {
        return rows -> {
            rows.sort(comparator);
            return rows;
        };
    }

    /** Keeps the first object of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        RealmStore.Column column = table.column(fieldName);
        descriptors.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<E> kept = new ArrayList<>();
            for (E row : rows) {
                Object value = table.get(row, column);
                if (seen.add(value instanceof Number ? ((Number) value).doubleValue() : value)) {
                    kept.add(row);
                }
            }
            return kept;
        });
        return this;
    }

    /** The query as it stands, to run now or again later (RealmResults are live). */
    @SuppressWarnings("unchecked")
    private Supplier<List<E>> evaluation() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Unbalanced parenthesis: beginGroup() without endGroup().");
        }
        Predicate<Object> filter = groups.peek().predicate();
        List<UnaryOperator<List<E>>> ordering = new ArrayList<>(descriptors);
        RealmResults<E> from = source;
        return () -> {
            List<E> rows = new ArrayList<>();
            for (Object row : from == null ? table.snapshot() : new ArrayList<Object>(from)) {
                if (filter.test(row)) {
                    rows.add((E) row);
                }
            }
            for (UnaryOperator<List<E>> descriptor : ordering) {
                rows = descriptor.apply(rows);
            }
            return rows;
        };
    }

    private List<E> run() {
        checkAllowed();
        return evaluation().get();
    }

    private void checkAllowed() {
        realm.checkIfValid();
        if (!realm.configuration.isAllowQueriesOnUiThread() && realm.isUiThread()) {
            throw new IllegalStateException("Queries on the UI thread have been disabled. They can be enabled by setting"
                    + " 'RealmConfiguration.Builder.allowQueriesOnUiThread(true)'.");
        }
    }

    public long count() {
        return run().size();
    }

    /** The highest value of a numeric field (Long for integers, Double otherwise), null when nothing matches. */
    public Number max(String fieldName) {
        RealmStore.Column column = table.column(fieldName);
        Number max = null;
        for (E row : run()) {
            Object value = table.get(row, column);
            if (value != null && (max == null || RealmStore.compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        if (max == null) {
            return null;
        }
        return column.type == RealmFieldType.INTEGER ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    public RealmResults<E> findAll() {
        checkAllowed();
        return new RealmResults<>(realm, table, evaluation());
    }

    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        RealmResults<E> results = new RealmResults<>(realm, table, evaluation());
        results.deliverWhenLoaded();
        return results;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
