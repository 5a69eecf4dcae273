// Stand-in for the hosting platform: queries over rows kept in memory per entity name, which
// setRows fills in the host's place.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Map<String, List<Map<String, Object>>> ROWS = new ConcurrentHashMap<>();

    public static void setRows(String entityName, List<Map<String, Object>> rows) {
        ROWS.put(entityName, rows);
    }

    /** Gives the whole rows that meet every filter; selectFields is not applied. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> row : ROWS.getOrDefault(entityName, Collections.emptyList())) {
            boolean matches = true;
            for (QFilter filter : filters) {
                matches &= filter.test(row);
            }
            if (matches) {
                rows.add(new DynamicObject(row));
            }
        }
        return rows;
    }
}
