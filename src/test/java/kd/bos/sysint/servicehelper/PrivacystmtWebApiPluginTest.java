/*
 * Checks which privacy statement PrivacystmtWebApiPlugin gives a user for a form and a locale,
 * using rows kept in memory. For zh_CN and form F1 the candidates are statements 101 and 102 with
 * status C, while 103 is a newer one with status A and 104 a newer en_US one. The expected answer
 * is statement 102 as JSON text, unless the user's latest sign of it agrees, in which case the
 * call succeeds with null data.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrivacystmtWebApiPluginTest {

    @BeforeClass
    public static void rows() {
        QueryServiceHelper.setRows("privacystatement", TestHost.rows("["
                + "{'id':101,'version':'1.0','locale':{'number':'zh_CN'},'form':'F1','status':'C','enable':'1','content':'v1'},"
                + "{'id':102,'version':'2.0','locale':{'number':'zh_CN'},'form':'F1','status':'C','enable':'1','content':'v2'},"
                + "{'id':103,'version':'9.0','locale':{'number':'zh_CN'},'form':'F1','status':'A','enable':'1','content':'draft'},"
                + "{'id':104,'version':'8.0','locale':{'number':'en_US'},'form':'F1','status':'C','enable':'1','content':'english'}]"));
        // User 2's later sign agrees and user 3's later sign disagrees, so the outcome depends on
        // modifytime rather than on row order or id. User 4 agreed only to the older statement
        // 101.
        QueryServiceHelper.setRows("userprivacystmt", TestHost.rows("["
                + "{'id':1,'user':2,'privacystmt':102,'isagree':'0','modifytime':'2026-01-01 10:00:00'},"
                + "{'id':2,'user':2,'privacystmt':102,'isagree':'1','modifytime':'2026-02-01 10:00:00'},"
                + "{'id':3,'user':3,'privacystmt':102,'isagree':'1','modifytime':'2026-01-01 10:00:00'},"
                + "{'id':4,'user':3,'privacystmt':102,'isagree':'0','modifytime':'2026-02-01 10:00:00'},"
                + "{'id':5,'user':4,'privacystmt':101,'isagree':'1','modifytime':'2026-01-01 10:00:00'}]"));
    }

    private static ApiResult query(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("formid", "F1");
        params.put("locale", "zh_CN");
        // The user id goes in under the key uid, as a long.
        params.put("uid", userId);
        return new PrivacystmtWebApiPlugin().doCustomService(params);
    }

    @Test
    public void newestAuditedStatementIsGivenUntilItsLatestSignAgrees() {
        // User 1 has no sign, user 3's latest sign disagrees and user 4 signed only 101. Each
        // still gets 102, version 2.0, rather than version 9.0 with status A or the en_US version
        // 8.0.
        for (long userId : new long[]{1, 3, 4}) {
            JSONObject statement = JSON.parseObject((String) query(userId).getData());
            assertEquals("102", statement.getString("pkid"));
            assertEquals("v2", statement.getString("content"));
            assertEquals("F1", statement.getString("formid"));
        }
        ApiResult signed = query(2);
        assertTrue(signed.isSuccess());
        // A user whose latest sign agrees gets success with null data, not a failure.
        assertNull(signed.getData());
    }

    @Test
    public void emptyParamsFail() {
        // With no formid, locale or uid, the plug-in fails with this message instead of querying.
        ApiResult result = new PrivacystmtWebApiPlugin().doCustomService(new HashMap<>());
        assertFalse(result.isSuccess());
        assertEquals("查询参数为空", result.getMessage());
    }
}
