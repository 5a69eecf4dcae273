/*
 * Runs the web-API plug-ins and ProductServiceImpl against the cloud server that TestHost starts,
 * and checks their answers against the tokens, forms and auth codes that server records. Each test
 * first sets its own current user with TestHost.user, using a distinct id and uid, so the
 * uid-keyed robot home cache does not carry results from one test into another. The productNo and
 * prodinstcode properties are set once for the class. One test clears prodinstcode and restores
 * the same value in finally, so other tests still see it.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.license.NextCloud;

import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class CloudServicesTest {

    @BeforeClass
    public static void settings() {
        // the stand-in server is up before ProductServiceImpl and NextCloud load and read its address
        assertNotNull(TestHost.CLOUD);
        // These are the product number and product instance code the services read. prodinstcode
        // is restored to this same value after the test that clears it.
        System.setProperty("productNo", "P1");
        System.setProperty("prodinstcode", "P1-01");
    }

    /**
     * A failed call fails the test with the result's own message, so a server error shows up as
     * text rather than as a cast or null error later.
     */
    private static Map<String, String> data(ApiResult result) {
        assertTrue(result.getMessage(), result.isSuccess());
        return (Map<String, String>) result.getData();
    }

    @Test
    public void onlineCodeIsATokenTheServerIssued() {
        TestHost.user(1, "u1");
        // The token must be one the server recorded as issued, not just any non-null value.
        String accessToken = data(new KDOnlineService().doCustomService(new HashMap<>())).get("accessToken");
        assertTrue(TestHost.CLOUD.tokens.contains(accessToken));
    }

    @Test
    public void onlineCodeWithoutUidFailsWithTheServersDescription() {
        // A null uid reaches the server, and the expected message is the server's own description
        // passed through as the ApiResult message.
        TestHost.user(2, null);
        ApiResult result = new KDOnlineService().doCustomService(new HashMap<>());
        assertFalse(result.isSuccess());
        assertEquals("缺少参数uid", result.getMessage());
    }

    @Test
    public void robertHomeIsKeptUntilANewOneIsRequired() {
        TestHost.user(3, "u3");
        Map<String, Object> params = new HashMap<>();
        String home = data(new RobertService().doCustomService(params)).get("robertHomeURL");
        // The first call fetches and caches the URL, and the same params then give the identical
        // cached URL. Putting isRequireNew true forces a new token, so the URL has to change.
        assertTrue(home, home.startsWith(ProductServiceImpl.CLOUD_URL + "robert/home?uid=u3&accessToken="));
        assertEquals(home, data(new RobertService().doCustomService(params)).get("robertHomeURL"));
        params.put("isRequireNew", true);
        assertNotEquals(home, data(new RobertService().doCustomService(params)).get("robertHomeURL"));
    }

    @Test
    public void cloudTokenGivesAnAuthCode() throws Exception {
        // ProductServiceImpl is called directly, so the QO carries only uid and erpName. The form
        // the server recorded for the token shows the Chinese erpName arrived intact.
        AccessTokenQO accessTokenQO = new AccessTokenQO();
        accessTokenQO.setUid("u4");
        accessTokenQO.setErpName("张三");
        JSONObject token = JSON.parseObject(new ProductServiceImpl().getCloudToken(accessTokenQO));
        assertEquals(0, token.getIntValue("errcode"));
        String accessToken = token.getJSONObject("data").getString("accessToken");
        assertEquals("张三", TestHost.CLOUD.forms.get(accessToken).get("erpName"));
        // The access token is then traded for an auth code, which must also be one the server
        // issued.
        JSONObject authCode = JSON.parseObject(ProductServiceImpl.getAuthCode(accessToken, "205862"));
        assertTrue(TestHost.CLOUD.authCodes.contains(authCode.getJSONObject("data").getString("auth_code")));
    }

    @Test
    public void preSalesChatURLCarriesAnIssuedAuthCodeTwiceInARow() {
        TestHost.user(5, "u5");
        // Repeating the call checks that a second request in a row also gets an auth code the
        // server issued.
        for (int i = 0; i < 2; i++) {
            String url = data(new PreSalesChatURLWebApiPlugin().doCustomService(new HashMap<>())).get("preSalesChatURL");
            String prefix = ProductServiceImpl.CLOUD_URL + "im/presales?auth_code=";
            assertTrue(url, url.startsWith(prefix) && TestHost.CLOUD.authCodes.contains(url.substring(prefix.length())));
        }
    }

    @Test
    public void preSalesChatURLStaysWithTheUserCenterWhenTheUrlPointsElsewhere() {
        TestHost.user(7, "u7");
        Map<String, Object> params = new HashMap<>();
        // The url param points at an unrelated local port, yet the chat address is still expected
        // under ProductServiceImpl.CLOUD_URL.
        params.put("url", "http://localhost:9/");
        String url = data(new PreSalesChatURLWebApiPlugin().doCustomService(params)).get("preSalesChatURL");
        assertTrue(url, url.startsWith(ProductServiceImpl.CLOUD_URL + "im/presales?auth_code="));
    }

    @Test
    public void preSalesChatURLFailsWithoutAUserCenterAuthCode() {
        TestHost.user(6, "u6");
        // With no prodinstcode the plug-in cannot get a user-center auth code and fails with this
        // message. The finally block restores the property so later tests are unaffected.
        System.clearProperty("prodinstcode");
        try {
            ApiResult result = new PreSalesChatURLWebApiPlugin().doCustomService(new HashMap<>());
            assertEquals("用户没有用户中心的使用权限。", result.getMessage());
        } finally {
            System.setProperty("prodinstcode", "P1-01");
        }
        // An auth code the server never issued gives an empty map rather than an exception.
        assertTrue(UserAuthCenterServiceHelper.getAuthCodeInfo("not-issued", NextCloud.CLOUD_URL, NextCloud.CLIENT_ID, "u6").isEmpty());
    }
}
