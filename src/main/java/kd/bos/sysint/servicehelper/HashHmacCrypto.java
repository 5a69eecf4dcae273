package kd.bos.sysint.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * Signs a cloud platform request: HMAC-SHA256, keyed by the client secret, over the method, the
 * relative path, the query and the signed headers, one on each line; the result is Base64.
 */
public class HashHmacCrypto {

    /**
     * 计算签名：查询参数按键排序后以 key=value 用 & 连接，签名头按键排序后以小写名:值 各占一行
     */
    public static String sign(String method, String relativePath, Map<String, String> queryMap, Map<String, String> headMap, String secret) {
        List<String> query = new ArrayList<>();
        // Pairs are sorted by case-sensitive key, and the values are not URL-encoded. The query
        // {uid=u1, a=1} gives "a=1&uid=u1".
        new TreeMap<>(queryMap).forEach((key, value) -> query.add(key + "=" + value));
        StringBuilder content = new StringBuilder(method).append("\n").append(relativePath).append("\n").append(String.join("&", query));
        // Headers are sorted by their original key and only then lowercased. An empty query still
        // leaves its empty line.
        new TreeMap<>(headMap).forEach((key, value) -> content.append("\n").append(key.toLowerCase()).append(":").append(value));
        // A 32-byte HMAC gives 44 Base64 characters.
        return Base64.encodeBase64String(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret).hmac(content.toString()));
    }
}
