/*
 * Obtains a pre-sales chat link for the current user through a two-step token exchange with a user
 * center. It reads the product instance code from cached app parameters and requests an access
 * token with the built-in client id and secret. It then exchanges that token for an auth code and
 * passes the code to SysIntegrationServiceHelper.getPreSalesChatURL, whose map is returned as
 * success.
 */
package kd.bos.sysint.servicehelper;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.license.NextCloud;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PreSalesChatURLWebApiPlugin implements IBillWebApiPlugin {
	private static Log logger = LogFactory.getLog(PreSalesChatURLWebApiPlugin.class);

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		try {
			RequestContext requestContext = RequestContext.get();

			Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
			String prodInstCode = null;
			if(paramMap != null) {
				prodInstCode = (String) paramMap.get("prodinstcode");
			}
			logger.info(String.format("requestUserCenter.getprodInstCode:%s", prodInstCode));

			String userCenterHost = NextCloud.CLOUD_URL;
			// A caller-supplied url is used only when it starts with the built-in cloud URL;
			// anything else falls back to that base.
			if (null != params && null != params.get("url") && params.get("url").toString().startsWith(NextCloud.CLOUD_URL)) {
				userCenterHost = params.get("url").toString();
			} else {
				userCenterHost = NextCloud.CLOUD_URL;
			}
			String clientId = NextCloud.CLIENT_ID;
			String secret = NextCloud.CLIENT_SECRET;

			String uid = requestContext.getUid();
			logger.info("获取token");
			Map<String, Object> accessTokenMap = UserAuthCenterServiceHelper.getUserCenterAccessToken(clientId, secret, uid, prodInstCode, userCenterHost);
			Map<String, Object> dataAccessToken = (Map<String, Object>)accessTokenMap.get("data");
			// A missing data map in either response is reported as the user lacking user center
			// access.
			if(null == dataAccessToken ) {
				return ApiResult.fail(ResManager.loadKDString("用户没有用户中心的使用权限。", "PreSalesChatURLWebApiPlugin_0", "bos-sysinteg-servicehelper", new Object[0]));
			}
			logger.info("获取authCodeInfo");
			// Success needs errcode equal to the Integer 0 and a non-null access_token; otherwise
			// description_cn from the response becomes the failure text.
			if( accessTokenMap.get("errcode").equals(0) && null != dataAccessToken.get("access_token") ) {
				Map<String, Object> authCodeInfo = UserAuthCenterServiceHelper.getAuthCodeInfo(dataAccessToken.get("access_token").toString(), userCenterHost, clientId, uid);
				logger.info("authCodeInfo received");
				Map<String, Object> data = (Map<String, Object>)authCodeInfo.get("data");
				if(null == data ) {
					return ApiResult.fail(ResManager.loadKDString("用户没有用户中心的使用权限。", "PreSalesChatURLWebApiPlugin_0", "bos-sysinteg-servicehelper", new Object[0]));
				}
				String authCode = (String) data.get("auth_code");
				Map<String, String> imInfo = SysIntegrationServiceHelper.getPreSalesChatURL(authCode);
				logger.info("imInfo: " + imInfo.toString());
				return ApiResult.success(imInfo);
			}else {
				return ApiResult.fail(accessTokenMap.get("description_cn").toString());
			}
		} catch (Exception exp) {
			// Exceptions, including failed casts on unexpected response shapes, are logged and
			// returned as ApiResult.ex.
			logger.error("PreSalesChatURLWebApiPlugin", exp);
			return ApiResult.ex(exp);
		}
	}
}
