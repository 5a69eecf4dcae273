/*
 * Decides whether a user still has to be shown a privacy statement for a form and locale. It finds
 * the approved, enabled statements and keeps the one with the greatest version, then looks up the
 * user's sign records for it. If the latest record is agreed, the result is an empty success;
 * otherwise the statement id, content and form id are returned as a JSON string.
 */
package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSON;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrivacystmtWebApiPlugin implements IBillWebApiPlugin {
    private static Log logger = LogFactory.getLog(PrivacystmtWebApiPlugin.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        if (CollectionUtils.isEmpty(params)) {
            return ApiResult.fail(ResManager.loadKDString("查询参数为空", "PrivacystmtWebApiPlugin_0", "bos-sysinteg-servicehelper", new Object[0]));
        }
        Object formid = params.get("formid");
        Object locale = params.get("locale");
        Object uid = params.get("uid");
        logger.error("search params:" + JSON.toJSONString(params));
        QFilter formFilter = new QFilter("form", "=", formid);
        QFilter localeFilter = new QFilter("locale.number", "=", locale);
        // Besides form and locale, only rows with status C and enable 1 are read.
        QFilter[] filter = new QFilter[]{formFilter, localeFilter, new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")};
        DynamicObjectCollection privacystmts = QueryServiceHelper.query("privacystatement", "id, number, name, version, locale, form, content", filter);
        if (CollectionUtils.isEmpty(privacystmts)) {
            return ApiResult.success(null);
        }
        DynamicObject privacystmt;
        if (privacystmts.size() == 1) {
            privacystmt = privacystmts.get(0);
        } else {
            // With several matches, the maximum is found by comparing version strings as text; for
            // example, 1.1 wins over 1.0.
            privacystmt = privacystmts.stream().max(Comparator.comparing(p -> p.getString("version"))).get();
        }
        String pkid = privacystmt.getString("id");
        // uid is checked only after a statement is found, so a request without uid still succeeds
        // with null when no statement matches.
        if (uid == null) {
            return ApiResult.fail(ResManager.loadKDString("缺少参数uid", "PrivacystmtWebApiPlugin_1", "bos-sysinteg-servicehelper", new Object[0]));
        }
        // A uid that is not a whole number throws NumberFormatException, and this method has no
        // catch, so the exception goes to the caller.
        Long userId = Long.parseLong(uid.toString());
        QFilter userFilter = new QFilter("user", "=", userId);
        QFilter privacystmtFilter = new QFilter("privacystmt", "=", pkid);
        DynamicObjectCollection privacystmtSigns = QueryServiceHelper.query("userprivacystmt", "id, isagree, modifytime", new QFilter[]{userFilter, privacystmtFilter});
        // No sign records, or a latest record that is not agreed, falls through to returning the
        // statement.
        if (!CollectionUtils.isEmpty(privacystmtSigns) && this.checkPrivacystmtSign(privacystmtSigns)) {
            return ApiResult.success(null);
        }
        String content = privacystmt.getString("content");
        Map<String, String> data = new HashMap<>();
        data.put("pkid", pkid);
        data.put("content", content);
        data.put("formid", formid.toString());
        return ApiResult.success(SerializationUtils.toJsonString(data));
    }

    /**
     * Picks the record with the greatest modifytime string when there are several, and reports
     * agreement only when its isagree is exactly 1.
     */
    private boolean checkPrivacystmtSign(DynamicObjectCollection privacystmtSigns) {
        DynamicObject privacystmtSign;
        if (privacystmtSigns.size() == 1) {
            privacystmtSign = privacystmtSigns.get(0);
        } else {
            privacystmtSign = privacystmtSigns.stream().max(Comparator.comparing(p -> p.getString("modifytime"))).get();
        }
        String isAgree = privacystmtSign.getString("isagree");
        return "1".equals(isAgree);
    }
}
