/*
 * Web API plugin that passes the request params to SysIntegrationServiceHelper.getOnlineCode and
 * turns the returned string map into a result. A non-blank "error" entry becomes a failure
 * carrying that text, any other map is returned whole as success, and any exception becomes
 * ApiResult.ex.
 */
package kd.bos.sysint.servicehelper;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class KDOnlineService implements IBillWebApiPlugin {
	private static Log logger = LogFactory.getLog(KDOnlineService.class);

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		try {
			Map<String, String> onlineCode = SysIntegrationServiceHelper.getOnlineCode(params);
			logger.info("onlineCode: " + onlineCode.toString());
			String errorMsg = onlineCode.get("error");
			if (!StringUtils.isBlank(errorMsg)) {
				return ApiResult.fail(errorMsg);
			}
			return ApiResult.success(onlineCode);
		} catch (Exception exp) {
			return ApiResult.ex(exp);
		}
	}
}
