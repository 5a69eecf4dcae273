// Stand-in for the hosting platform: its resource texts; this one gives back the text it is given.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
