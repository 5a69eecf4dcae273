// Stand-in for the hosting platform: the base app's parameters; prodinstcode is read from the
// system property of that name.
package kd.bos.common;

import java.util.Collections;
import java.util.Map;

public class BaseAppParameterServiceHelper {

    public static Map<String, Object> getParameterFromCache() {
        return Collections.singletonMap("prodinstcode", System.getProperty("prodinstcode"));
    }
}
