// Stand-in for the hosting platform: a query condition. Only "=" is served, the values compared
// as text; a dotted property such as locale.number is read through nested rows.
package kd.bos.orm.query;

import java.util.Map;

public class QFilter {

    private final String property;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    /** Whether a row kept in memory meets this condition; QueryServiceHelper's stand-in asks it. */
    public boolean test(Map<String, Object> row) {
        Object current = row;
        for (String name : property.split("\\.")) {
            current = current instanceof Map ? ((Map<?, ?>) current).get(name) : null;
        }
        return String.valueOf(current).equals(String.valueOf(value));
    }
}
