// Stand-in for the hosting platform: the AES encrypter type that it looks up by bean name.
package kd.bos.login.utils;

public interface AESUtilsEncrypter {

    String encrypt(String content, String key) throws Exception;

    String decrypt(String content, String key) throws Exception;
}
