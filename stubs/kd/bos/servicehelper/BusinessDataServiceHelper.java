// Stand-in for the hosting platform: loads one row by its id from QueryServiceHelper's rows.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "*", new QFilter[]{new QFilter("id", "=", pk)});
        return rows.isEmpty() ? null : rows.get(0);
    }
}
