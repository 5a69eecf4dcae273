/*
 * Fetches an access token and an auth code from a user center over HTTP and returns each parsed
 * JSON reply as a map. getUserCenterAccessToken signs its request with SHA over the client id,
 * secret, uid, product instance code and a millisecond timestamp. It caches a reply carrying both
 * access_token and expires_in under the key clientId + uid, with its lifetime and fetch time, in
 * three static concurrent maps, and reuses it while it is younger than expires_in seconds.
 * getAuthCodeInfo takes an access token and is not cached. Both return an empty map on blank
 * arguments, a failed call, or a blank or unparseable reply.
 */
package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SHAUtils;
import kd.bos.util.HttpClientUtils;

public class UserAuthCenterServiceHelper {

    private static Log logger = LogFactory.getLog(UserAuthCenterServiceHelper.class);

    /**
     * Cached parsed replies keyed by clientId + uid; the three maps are written one after another,
     * not in one atomic step.
     */
    private static ConcurrentHashMap<String, Map<String, Object>> accessTokenMap = new ConcurrentHashMap<>();

    /**
     * Token lifetime in seconds taken from expires_in, under the same key.
     */
    private static ConcurrentHashMap<String, Integer> accessTokenExpiresMap = new ConcurrentHashMap<>();

    /**
     * Epoch milliseconds at which the reply was cached, under the same key.
     */
    private static ConcurrentHashMap<String, Long> accessTokenTimeMap = new ConcurrentHashMap<>();

    public static Map<String, Object> getUserCenterAccessToken(String clientId, String secret, String uid, String prodInstCode, String userCenterHost) {

        // uid is not in this check; a null uid is appended as the text "null" to both the cache
        // key and the signed string.
        String[] params = {clientId, secret, prodInstCode, userCenterHost};
        // 存在空值参数则直接返回空的map
        if (validateBlank(params)) {
            return Collections.emptyMap();
        }
        // 判断是否需要重新获取
        String key = clientId + uid;
        Integer accessTokenExpires = accessTokenExpiresMap.get(key);
        Long accessTokenTime = accessTokenTimeMap.get(key);

        // A missing entry gives a lifetime of 0, so the freshness test below fails and a new token
        // is fetched.
        if (Objects.isNull(accessTokenExpires)) {
            accessTokenExpires = 0;
        }
        if (Objects.isNull(accessTokenTime)) {
            accessTokenTime = 0L;
        }
        long currentTime = System.currentTimeMillis();

        // Example: a reply with expires_in 7200 cached at time T is reused until T + 7,200,000 ms;
        // a key with no entry fails this test even when other keys are cached.
        if (!accessTokenMap.isEmpty() && (currentTime - accessTokenTime) < accessTokenExpires * 1000) {

            return accessTokenMap.get(key);
        }

        // Milliseconds here, unlike the seconds used by the product token requests; the same
        // string is signed and sent.
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder(clientId);
        sb.append(secret).append(uid).append(prodInstCode).append(timestamp);

        // The secret goes only into the hashed string and is not sent in the request.
        String signature = SHAUtils.sha(new String[]{sb.toString()});

        Map<String, String> mpHeader = new HashMap<>();
        mpHeader.put("Content-Type", "application/x-www-form-urlencoded");
        // 参数
        Map<String, Object> mpBody = new HashMap<>();
        mpBody.put("client_id", clientId);
        mpBody.put("uid", uid);
        mpBody.put("prod_inst_code", prodInstCode);
        mpBody.put("timestamp", timestamp);
        mpBody.put("method", "sha1");
        mpBody.put("signiture", signature);
        // The path begins with a slash and is appended to the host as it stands.
        String sURL = userCenterHost + "/clouderp/access_token";
        String accessTokenInfo = "";
        try {
            // Any exception from the GET is logged and turned into an empty map.
            accessTokenInfo = HttpClientUtils.get(sURL, mpHeader, mpBody);
        } catch (Exception e) {
            logger.error("UserAuthCenterServiceHelper.getUserCenterAccessToken:", e);
            // 获取异常直接返回
            return Collections.emptyMap();
        }
        if (StringUtils.isBlank(accessTokenInfo)) {
            return Collections.emptyMap();
        }
        JSONObject object;
        try {
            object = JSON.parseObject(accessTokenInfo);
        } catch (Exception e) {
            logger.error("UserAuthCenterServiceHelper.getUserCenterAccessToken.cast", e);
            return Collections.emptyMap();
        }
        Map<String, Object> data = (Map<String, Object>) object.get("data");
        if (Objects.isNull(data) || data.isEmpty()) {
            // A reply without data is returned as it is and not cached, so the next call fetches
            // again.
            return object;
        }
        // Only a reply with both access_token and expires_in is cached.
        if (ObjectUtils.isEmpty(data.get("access_token")) || ObjectUtils.isEmpty(data.get("expires_in"))) {
            return object;
        }

        // The whole reply is cached, so every cache hit returns the same map object the first
        // caller received.
        accessTokenMap.put(key, object);
        // expires_in is parsed from its string form, so 7200 and "7200" both become 7200.
        accessTokenExpiresMap.put(key, Integer.parseInt(data.get("expires_in").toString()));
        // The time is taken after the response arrives, so the lifetime counts from when the reply
        // was stored.
        accessTokenTimeMap.put(key, System.currentTimeMillis());
        return object;

    }

    private static boolean validateBlank(String[] params) {
        for (String param : params) {
            if (StringUtils.isBlank(param)) {
                return true;
            }
        }
        return false;
    }

    public static Map<String, Object> getAuthCodeInfo(String accessToken, String userCenterHost, String clientId, String uid) {

        // uid is checked only for null below and is not otherwise used in the request.
        String[] params = {accessToken, userCenterHost, clientId};
        // 存在空值参数则直接返回空的map
        if (validateBlank(params)) {
            return Collections.emptyMap();
        }
        if (Objects.isNull(uid)) {
            return Collections.emptyMap();
        }
        // The path is appended to the host as it stands, with no separator added.
        String sURL = userCenterHost + "auth/user/auth_code";
        Map<String, String> mpHeader = new HashMap<>();
        mpHeader.put("Content-Type", "application/x-www-form-urlencoded");
        // 参数
        Map<String, Object> mpBody = new HashMap<>();
        mpBody.put("access_token", accessToken);
        // target_id is a fixed number here, not a parameter.
        mpBody.put("target_id", 205862);
        String authCodeInfoCallBack = "";
        try {
            authCodeInfoCallBack = HttpClientUtils.post(sURL, mpHeader, mpBody);
        } catch (IOException e) {
            logger.error("UserAuthCenterServiceHelper.getAuthCodeInfo", e);
            return Collections.emptyMap();
        }
        if (StringUtils.isBlank(authCodeInfoCallBack)) {
            return Collections.emptyMap();
        }
        JSONObject object;
        try {
            object = JSON.parseObject(authCodeInfoCallBack);
            // A null parse result is mapped to an empty map.
            if (Objects.isNull(object)) {
                return Collections.emptyMap();
            }
        } catch (Exception e) {
            logger.error("UserAuthCenterServiceHelper.getAuthCodeInfo.error", e);
            return Collections.emptyMap();
        }
        if ((Objects.isNull(object) || object.isEmpty())) {
            return Collections.emptyMap();
        }
        Map<String, Object> data = (Map<String, Object>) object.get("data");
        // Unlike getUserCenterAccessToken, a reply without data yields an empty map rather than
        // the reply itself.
        if (Objects.isNull(data) || data.isEmpty()) {
            return Collections.emptyMap();
        }
        // Returns the whole parsed reply, not just its data.
        return object;
    }
}
