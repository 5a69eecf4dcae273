// Stand-in for the hosting platform: its bean lookup, which here creates the class of that name.
package kd.bos.login.utils;

public class BeanUtils {

    public static Object getBean(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
