/*
 * Returns the home information from SysIntegrationServiceHelper.getRobertHome as a successful
 * ApiResult, passing on whether the caller asked for a new instance through the isRequireNew
 * parameter; any failure becomes an exception result.
 */
package kd.bos.sysint.servicehelper;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class RobertService implements IBillWebApiPlugin {

    private static Log logger = LogFactory.getLog(RobertService.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try{
            // 是否是创建新的小机器人
            Boolean isRequireNew = false;
            try{
                Object isRequireNewParam = params.get("isRequireNew");
                // Only a Boolean true enables it; a missing value stays false, and a non-Boolean
                // value throws ClassCastException, which is logged and also leaves it false.
                if (isRequireNewParam != null && (Boolean)isRequireNewParam){
                    isRequireNew = true;
                }
            }catch (Exception e){
                logger.error("获取参数 isRequireNew 异常，可能未传递参数。");
            }

            Map<String,String> robertHomeInfo = SysIntegrationServiceHelper.getRobertHome(isRequireNew);

            return ApiResult.success(robertHomeInfo);

        }catch (Exception exp){
            // Failures from the helper are returned as an exception result instead of propagating.
            return ApiResult.ex(exp);
        }
    }
}
