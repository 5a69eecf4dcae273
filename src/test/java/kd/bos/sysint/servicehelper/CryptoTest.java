/*
 * Checks the two signing helpers. SinatureUtil.aesSign may be undone by aesUnSign only with a map
 * of equal entries. HashHmacCrypto.sign must match a digest computed outside Java.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;

public class CryptoTest {

    @Test
    public void aesSignIsUndoneOnlyWithTheSameMap() {
        SortedMap<Object, Object> sortedMap = new TreeMap<>();
        sortedMap.put("uid", "u1");
        sortedMap.put("timestamp", 1700000000L);
        String signed = SinatureUtil.aesSign(sortedMap, "token-1");
        // A copy with equal entries recovers the token. After uid changes, aesUnSign gives null
        // instead of throwing.
        assertEquals("token-1", SinatureUtil.aesUnSign(new TreeMap<>(sortedMap), signed));
        sortedMap.put("uid", "u2");
        assertNull(SinatureUtil.aesUnSign(sortedMap, signed));
    }

    @Test
    public void hmacSignatureKnownAnswer() {
        // printf 'POST\n/linkceo/auth/product/token\na=1&uid=u1\nx-api-nonce:abc\nx-api-timestamp:1700000000'
        //   | openssl dgst -sha256 -hmac secret -binary | base64
        Map<String, String> query = new LinkedHashMap<>();
        // Keys are put out of order and header names in mixed case, so the expected digest also
        // checks that sign sorts by key and lowercases header names.
        query.put("uid", "u1");
        query.put("a", "1");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Api-TimeStamp", "1700000000");
        headers.put("X-Api-Nonce", "abc");
        assertEquals("uIvNYaAmp+uBZ1084zRdyo6VM9baqh8csr6mrkl+iJs=",
                HashHmacCrypto.sign("POST", "/linkceo/auth/product/token", query, headers, "secret"));
    }
}
