// Stand-in for the HR base layer's query-entity service; the stand-in has no query entities,
// so every entity is its own data entity.
package kd.hr.hbp.business.servicehelper;

public class QueryEntityServiceHelper {
    public static String getDataEntityNumber(String entityNumber) {
        return entityNumber;
    }
}
