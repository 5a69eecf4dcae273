// Stand-in for the hosting platform: the sign encrypter type that it looks up by bean name.
package kd.bos.login.utils;

public interface SignEncrypter {

    String SHA1(String content) throws Exception;
}
