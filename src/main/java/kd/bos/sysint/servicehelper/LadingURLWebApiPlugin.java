/*
 * Builds a login URL for the current user that carries an AES-encrypted parameter string and the
 * key needed to decrypt it. doCustomService picks the target URL, loads the user record, and has
 * getParam assemble and encrypt the user and product fields with a fresh random key. It then
 * optionally RSA-encrypts that key and returns both values URL-encoded under ladingURL; any
 * exception becomes ApiResult.ex.
 */
package kd.bos.sysint.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.user.DefaultParameterService;
import kd.bos.login.utils.AESUtilsEncrypter;
import kd.bos.login.utils.BeanUtils;
import kd.bos.login.utils.SignEncrypter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.session.RSAUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class LadingURLWebApiPlugin implements IBillWebApiPlugin {
	private static Log logger = LogFactory.getLog(LadingURLWebApiPlugin.class);

	private static final String PRODUCTNO = "productNo";

	@Override
    public ApiResult doCustomService(Map<String, Object> params) {

        try {
        	RequestContext requestContext = RequestContext.get();

        	// A url entry in params replaces the built-in default and is used as given, through
        	// toString.
        	String url = "https://login.example/login/clientLogin";
        	if (null != params && null != params.get("url")) {
        		url = params.get("url").toString();
        	}

        	// A fresh 10-character key is made for each call, and getParam uses it for AES. It
        	// must reach getParam before it is overwritten below, or the receiver could not
        	// decrypt param.
        	String key = StringUtils.randomWord(10);

        	
        	Long userId = requestContext.getCurrUserId();
        	DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        	// The call fails only when phone and email are both null; either one is enough to
        	// continue.
        	if(null == user.get("phone") && null == user.get("email")) {
        		return ApiResult.fail(ResManager.loadKDString("用户邮箱和手机号至少填写一项。", "LadingURLWebApiPlugin_0", "bos-sysinteg-servicehelper", new Object[0]));
        	}
        	String param = getParam(user, params, key);


        	// When the ladingurl_param default holds a public key, the plain key is RSA-encrypted
        	// with it and Base64-encoded; otherwise the key is sent as plain text.
        	String publicStr = DefaultParameterService.getDefaultValueByKey("ladingurl_param");
        	if (StringUtils.isNotEmpty(publicStr)) {
        		key = new String(Base64.encodeBase64(RSAUtils.encryptByKey(RSAUtils.getPublicKeyBase64(publicStr), key.getBytes())));
        	}

        	Map<String,String> ladingURL = new HashMap<>(8);
        	// The result has the form url?param=<cipher text>&key=<key>, and encoding is needed
        	// because Base64 output can contain +, / and =.
        	ladingURL.put("ladingURL", url + "?param=" + URLEncoder.encode(param, "utf-8") + "&key=" + URLEncoder.encode(key, "utf-8"));
            return ApiResult.success(ladingURL);
        } catch (Exception exp) {
            return ApiResult.ex(exp);
        }
    }

    /**
     * Returns the AES cipher text of a query-style string
     * productno=…&phone=…&email=…&realname=…&userid=…&openid=…&uid=…&username=…&ts=…&token=…, in
     * which null values appear as the text null.
     */
    private String getParam(DynamicObject user, Map<String, Object> params, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        //获取产品信息
		Map<String, String> paramMap = LicenseServiceHelper.getProductInfo();
		String prodInstCode = null;
		if(paramMap != null) {
			prodInstCode = paramMap.get(PRODUCTNO);
		}
        // A productNo entry in params overrides the product number from the license info.
        if (null != params.get(PRODUCTNO)) {
        	prodInstCode = params.get(PRODUCTNO).toString();
        }

        //获取用户信息
        RequestContext requestContext = RequestContext.get();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("productno=").append(prodInstCode);

        Long userId = requestContext.getCurrUserId();
        stringBuilder.append("&phone=").append(user.get("phone"));
        stringBuilder.append("&email=").append(user.get("email"));
        stringBuilder.append("&realname=").append(user.get("name"));
        stringBuilder.append("&userid=").append(userId);
        stringBuilder.append("&openid=").append(requestContext.getUserOpenId());
        stringBuilder.append("&uid=").append(requestContext.getUid());
        stringBuilder.append("&username=").append(requestContext.getUserName());

        // 添加参数时间戳
        Long ts = System.currentTimeMillis();
        stringBuilder.append("&ts=").append(ts);

        // 获取token
        String token = "";
		// token is the SHA1 of the product number, user id, a fixed salt and the timestamp joined
		// together. If the signer bean fails, the error is only logged and an empty token is sent.
		try {
			SignEncrypter signEncrypter = (SignEncrypter) BeanUtils.getBean("kd.bos.login.utils.SignEncrypterImpl");
	        token = signEncrypter.SHA1(prodInstCode + userId + "SIGN_SALT_PLACEHOLDER" + ts);
		} catch (Exception e) {
			logger.error(e);
		}
        stringBuilder.append("&token=").append(token);

        //加密
		String param = null;

		// Unlike the token step, an encryption failure is rethrown as IllegalStateException, which
		// doCustomService turns into ApiResult.ex.
		try {
			AESUtilsEncrypter aesUtils = (AESUtilsEncrypter) BeanUtils.getBean("kd.bos.sysint.servicehelper.AESUtilsEncrypterImpl");
	        param = aesUtils.encrypt(stringBuilder.toString(), key);
		} catch (Exception e) {
			logger.error(e);
			throw new IllegalStateException(e);
		}

        return param;
	}
}
