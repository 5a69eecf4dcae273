package kd.bos.sysint.servicehelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.login.utils.AESUtilsEncrypter;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * AES/ECB/PKCS5Padding over UTF-8 text, given as Base64; the 128-bit key is the MD5 digest of the
 * key text, which may be of any length.
 */
public class AESUtilsEncrypterImpl implements AESUtilsEncrypter {

    /**
     * ECB takes no IV, so the same text and key always give the same output. PKCS5 pads to 16-byte
     * blocks: 5 bytes of text become 16 bytes, or 24 Base64 characters.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    @Override
    public String encrypt(String content, String key) throws Exception {
        return Base64.encodeBase64String(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 密钥不对时抛出异常
     */
    @Override
    public String decrypt(String content, String key) throws Exception {
        return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(content)), StandardCharsets.UTF_8);
    }

    /**
     * A Cipher holds state between init and doFinal, so each call builds its own. MD5 turns key
     * text of any length into 16 bytes, an AES-128 key.
     */
    private static Cipher getCipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(DigestUtils.md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }
}
