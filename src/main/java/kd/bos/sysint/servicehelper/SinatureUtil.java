/*
 * Encrypts or decrypts an access token with an AES helper bean, using a key built by joining the
 * values of a sorted map in key order.
 */
package kd.bos.sysint.servicehelper;

import java.util.SortedMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.AESUtilsEncrypter;
import kd.bos.login.utils.BeanUtils;

public class SinatureUtil {

    private static Log logger = LogFactory.getLog(SinatureUtil.class);

    /**
     * 参数值之间的分隔符
     */
    private static final String SPLIT_STR = "\\n";

    /**
     * 对参数进行加密
     */
    public static String aesSign(SortedMap<Object, Object> sortedMap, String accessToken) {
        // Both methods derive the key the same way, so decrypting what aesSign produced needs the
        // same map contents.
        String key = paddingKey(sortedMap);
        try {
            // The encrypter is looked up by bean name on each call.
            AESUtilsEncrypter aesUtils = (AESUtilsEncrypter) BeanUtils.getBean("kd.bos.sysint.servicehelper.AESUtilsEncrypterImpl");
            return aesUtils.encrypt(accessToken, key);
        } catch (Exception e) {
            logger.error("SinatureUtil.aesSign", e);
            // Failures in lookup or encryption are logged and reported as null.
            return null;
        }
    }

    /**
     * 通过Token对参数进行解密
     */
    public static String aesUnSign(SortedMap<Object, Object> sortedMap, String accessToken) {
        String key = paddingKey(sortedMap);
        try {
            AESUtilsEncrypter aesUtils = (AESUtilsEncrypter) BeanUtils.getBean("kd.bos.sysint.servicehelper.AESUtilsEncrypterImpl");
            return aesUtils.decrypt(accessToken, key);
        } catch (Exception e) {
            logger.error("SinatureUtil.aesUnSign", e);
            return null;
        }
    }

    /**
     * 按键的顺序拼接参数值
     */
    private static String paddingKey(SortedMap<Object, Object> sortedMap) {
        StringBuilder params = new StringBuilder();
        sortedMap.keySet().forEach(item -> {
            // The separator is the two characters backslash and n, not a newline; for {a=1, b=2}
            // the loop builds 1, separator, 2, separator.
            params.append(sortedMap.get(item))
                    .append(SPLIT_STR);
        });
        // Cuts off the last separator, leaving 1, separator, 2; an empty map makes lastIndexOf
        // return -1 and substring throw, outside the callers' try blocks.
        return params.substring(0, params.lastIndexOf(SPLIT_STR));
    }

}
