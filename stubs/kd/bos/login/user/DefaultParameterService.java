// Stand-in for the hosting platform: login parameters, each read from the system property of its
// key (such as ladingurl_param); an unset one gives null.
package kd.bos.login.user;

public class DefaultParameterService {

    public static String getDefaultValueByKey(String key) {
        return System.getProperty(key);
    }
}
