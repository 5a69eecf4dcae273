// Stand-in for the hosting platform: one data row, read by property name.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> row;

    public DynamicObject(Map<String, Object> row) {
        this.row = row;
    }

    public Object get(String name) {
        return row.get(name);
    }

    public String getString(String name) {
        Object value = row.get(name);
        return value == null ? null : value.toString();
    }
}
