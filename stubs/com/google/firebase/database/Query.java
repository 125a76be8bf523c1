/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): a location with an optional order
 * (by key or by one child's value), an equalTo filter and a limitToLast bound.
 */
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders and filters a node's children in memory, using Firebase's order of values, with ties kept
 * by key.
 */
public class Query {

    private static final String BY_KEY = "$key";

    final List<String> path;
    private final String orderBy;
    private final Object equalTo;
    private final int limit;

    Query(List<String> path, String orderBy, Object equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo, limit);
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limit);
    }

    /**
     * A limit of zero or below is accepted here, where Firebase throws: zero leaves nothing and a
     * negative limit keeps every child.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equalTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    DataSnapshot snapshot(Object node) {
        return new DataSnapshot(evaluate(node));
    }

    /** The children of the node that the query keeps, in its order; null when none is left. */
    Object evaluate(Object node) {
        // Without an order call, equalTo and limitToLast have no effect here, where Firebase still
        // applies them in its default order.
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.add(new AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
        }
        if (!orderBy.equals(BY_KEY)) {
            // The stored children are in key order and the sort is stable, so ties stay by key.
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareValues(orderValue(a), orderValue(b));
                }
            });
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (equalTo == null || equalTo.equals(orderValue(child))) {
                kept.put(child.getKey(), child.getValue());
            }
        }
        while (limit >= 0 && kept.size() > limit) {
            kept.remove(kept.keySet().iterator().next());
        }
        return kept.isEmpty() ? null : kept;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy.equals(BY_KEY)) {
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /** Firebase's order of values: missing, then booleans, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
