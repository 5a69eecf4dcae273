/*
 * Checks LadingURLWebApiPlugin by undoing its encryption. The public half of a fresh RSA key pair
 * goes into the ladingurl_param setting. The key query parameter is RSA-decrypted to the AES key
 * text, and the param parameter is AES-decrypted with the MD5 of that text, as
 * AESUtilsEncrypterImpl does. The user rows are loaded once for both tests.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class LadingURLWebApiPluginTest {

    @BeforeClass
    public static void users() {
        // User 7 has both phone and email; user 8 has neither, which the failure test relies on.
        QueryServiceHelper.setRows("bos_user", TestHost.rows(
                "[{'id':7,'name':'Li','phone':'139','email':'li@mail.example'},{'id':8,'name':'Wang'}]"));
        System.setProperty("productNo", "P1");
    }

    @Test
    public void ladingURLCarriesTheUserSignedAndEncrypted() throws Exception {
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A new key pair for each run means the AES key text can only be recovered with this
        // test's private key.
        System.setProperty("ladingurl_param", Base64.encodeBase64String(keyPair.getPublic().getEncoded()));
        TestHost.user(7, "u7");
        ApiResult result = new LadingURLWebApiPlugin().doCustomService(new HashMap<>());
        String url = ((Map<String, String>) result.getData()).get("ladingURL");
        Map<String, String> query = new HashMap<>();
        URLEncodedUtils.parse(new URI(url), StandardCharsets.UTF_8).forEach(pair -> query.put(pair.getName(), pair.getValue()));

        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] aesKeyText = rsa.doFinal(Base64.decodeBase64(query.get("key")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // MD5 of the decrypted key text gives the 128-bit AES key, mirroring
        // AESUtilsEncrypterImpl.getCipher.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DigestUtils.md5(aesKeyText), "AES"));
        String param = new String(aes.doFinal(Base64.decodeBase64(query.get("param"))), StandardCharsets.UTF_8);

        // The fields come in this order. The phone, email, real name and user id come from the
        // bos_user row, while openid "open7" and username "user7" come from the request context.
        // The timestamp varies from run to run, so only the text before it is compared exactly.
        String head = "productno=P1&phone=139&email=li@mail.example&realname=Li&userid=7&openid=open7&uid=u7&username=user7&ts=";
        assertTrue(param, param.startsWith(head));
        String ts = param.substring(head.length(), param.indexOf("&token="));
        // The token must be the SHA-1 hex of "P1", then "7", then the literal between them, then
        // the timestamp cut out above.
        assertEquals(DigestUtils.sha1Hex("P17SIGN_SALT_PLACEHOLDER" + ts), param.substring(param.indexOf("&token=") + 7));
    }

    @Test
    public void userWithNeitherPhoneNorEmailFails() {
        TestHost.user(8, "u8");
        // A user with no phone and no email gets a failed ApiResult with this message instead of a
        // URL.
        ApiResult result = new LadingURLWebApiPlugin().doCustomService(new HashMap<>());
        assertFalse(result.isSuccess());
        assertEquals("用户邮箱和手机号至少填写一项。", result.getMessage());
    }
}
