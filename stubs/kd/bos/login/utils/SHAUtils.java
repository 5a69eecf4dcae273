// Stand-in for the hosting platform: SHA-1 hex of the strings joined, through commons-codec.
package kd.bos.login.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

public class SHAUtils {

    public static String sha(String[] values) {
        return DigestUtils.sha1Hex(String.join("", values).getBytes(StandardCharsets.UTF_8));
    }
}
