package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

import standin.CloudServer;

/**
 * Plays the host for the tests: the stand-in cloud server, started once before NextCloud and
 * ProductServiceImpl load, the client's settings, the current user and the rows.
 */
final class TestHost {

    static final CloudServer CLOUD;

    static {
        // These must be set before NextCloud loads, as NextCloud reads them once into static
        // finals.
        System.setProperty("nextcloud.client_id", "test-client");
        System.setProperty("nextcloud.client_secret", "test-secret");
        try {
            // Started in the static init, so the server starts once per JVM, on the first use of
            // TestHost.
            CLOUD = CloudServer.start(0);
        } catch (IOException e) {
            // An IOException here surfaces as ExceptionInInitializerError, and later uses of
            // TestHost get NoClassDefFoundError.
            throw new UncheckedIOException(e);
        }
    }

    static void user(long userId, String uid) {
        // The user name is "user"+id and the open id "open"+id, as the lading test expects.
        RequestContext.set(new RequestContext(userId, uid, "user" + userId, "open" + userId));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<Map<String, Object>> rows(String json) {
        // fastjson gives JSONObject elements, which implement Map, so the raw cast holds.
        return (List) JSON.parseArray(json);
    }
}
