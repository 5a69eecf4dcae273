/*
 * Gets cloud-platform data for the user held in RequestContext. getOnlineCode fills an
 * AccessTokenQO from the params and that user, asks ProductServiceImpl for a token, and marks a
 * failed answer with an "error" entry. getRobertHome builds on it with no params, adds a
 * robertHomeURL made from CLOUD_URL, the uid and the token, and keeps successful maps in
 * robertHomeMap until isRequireNew asks for a new one. getPreSalesChatURL calls nothing; it only
 * puts the auth code it is given into a URL.
 */
package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Online code, robot home and pre-sales chat URL of the cloud platform for the current user. Robot
 * homes are kept per uid until a new one is asked for.
 */
public class SysIntegrationServiceHelper {

    private static Log logger = LogFactory.getLog(SysIntegrationServiceHelper.class);

    private static final String PRODUCTNO = "productNo";

    /**
     * Shared by all threads and keyed by String.valueOf(uid), so a null uid would be stored under
     * the text "null"; this class only puts entries and never removes them.
     */
    private static ConcurrentHashMap<String, Map<String, String>> robertHomeMap = new ConcurrentHashMap<>();

    /**
     * 在线码：参数按名称填入 AccessTokenQO，错误时以 "error" 给出描述
     */
    public static Map<String, String> getOnlineCode(Map<String, Object> params) throws IOException {
        // Fastjson copies each param whose name matches an AccessTokenQO property; the client id
        // and the user fields set just below overwrite whatever the params held for them.
        AccessTokenQO accessTokenQO = params == null ? new AccessTokenQO() : new JSONObject(params).toJavaObject(AccessTokenQO.class);
        RequestContext requestContext = RequestContext.get();
        accessTokenQO.setClientId(ProductServiceImpl.CLIENT_ID);
        accessTokenQO.setUid(requestContext.getUid());
        accessTokenQO.setErpId(String.valueOf(requestContext.getCurrUserId()));
        accessTokenQO.setErpName(requestContext.getUserName());
        // A prodInstCode given in params is kept; only a blank one is filled from the licence's
        // productNo, and it stays blank when getProductInfo gives null.
        if (StringUtils.isBlank(accessTokenQO.getProdInstCode())) {
            Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
            if (productInfo != null) {
                accessTokenQO.setProdInstCode(productInfo.get(PRODUCTNO));
            }
        }
        Map<String, String> onlineCode = new ProductServiceImpl().getJsonCloudToken(accessTokenQO);
        String errorCode = onlineCode.get("errorCode");
        // Any errorCode other than "0" counts as failure, a missing one included. The message
        // falls back from description_cn to description to the code, so with no code and no
        // description the "error" value is null but the key is still present.
        if (!"0".equals(errorCode)) {
            String error = onlineCode.get("description_cn");
            if (StringUtils.isBlank(error)) {
                error = onlineCode.get("description");
            }
            if (StringUtils.isBlank(error)) {
                error = errorCode;
            }
            logger.error("getOnlineCode: " + error);
            // The map is returned on failure too; callers tell the cases apart by
            // containsKey("error"), as getRobertHome does.
            onlineCode.put("error", error);
        }
        return onlineCode;
    }

    /**
     * 小机器人主页：按 uid 保留，isRequireNew 为 true 时重新获取；出错的结果不保留
     */
    public static Map<String, String> getRobertHome(Boolean isRequireNew) throws IOException {
        String uid = RequestContext.get().getUid();
        String key = String.valueOf(uid);
        Map<String, String> robertHome = robertHomeMap.get(key);
        // Boolean.TRUE.equals makes a null isRequireNew act as false.
        if (robertHome != null && !Boolean.TRUE.equals(isRequireNew)) {
            return robertHome;
        }
        // A failed answer is returned before caching, so the next call asks the server again
        // instead of reusing the error.
        robertHome = getOnlineCode(null);
        if (robertHome.containsKey("error")) {
            return robertHome;
        }
        // URLEncoder.encode throws NullPointerException for a null uid or access token.
        robertHome.put("robertHomeURL", ProductServiceImpl.CLOUD_URL + "robert/home?uid=" + URLEncoder.encode(uid, "utf-8")
                + "&accessToken=" + URLEncoder.encode(robertHome.get("accessToken"), "utf-8"));
        robertHomeMap.put(key, robertHome);
        return robertHome;
    }

    /**
     * 售前咨询地址
     */
    public static Map<String, String> getPreSalesChatURL(String authCode) throws UnsupportedEncodingException {
        // A null authCode makes URLEncoder.encode throw NullPointerException.
        Map<String, String> imInfo = new HashMap<>(2);
        imInfo.put("preSalesChatURL", ProductServiceImpl.CLOUD_URL + "im/presales?auth_code=" + URLEncoder.encode(authCode, "utf-8"));
        return imInfo;
    }
}
