// Stand-in for the hosting platform: the licensed product's info; productNo is read from the
// system property of that name.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Map;

public class LicenseServiceHelper {

    public static Map<String, String> getProductInfo() {
        return Collections.singletonMap("productNo", System.getProperty("productNo"));
    }
}
