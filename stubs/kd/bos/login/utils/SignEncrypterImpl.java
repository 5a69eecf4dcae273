// Stand-in for the hosting platform: its sign encrypter, SHA-1 hex of the UTF-8 text.
package kd.bos.login.utils;

public class SignEncrypterImpl implements SignEncrypter {

    @Override
    public String SHA1(String content) {
        return SHAUtils.sha(new String[]{content});
    }
}
