import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.QueryServiceHelper;

import standin.CloudServer;

/**
 * Plays the host's part: starts the stand-in cloud server, loads the current user, the rows and the
 * settings from example/data.json (or -Dexample.data=...), creates the plug-in named by the first
 * argument, calls its doCustomService with the JSON params of the second and prints the ApiResult.
 */
public class HostExample {

    /**
     * args[0] must name an IBillWebApiPlugin with a public no-argument constructor. args[1], if
     * given, is a JSON object of params.
     */
    public static void main(String[] args) throws Exception {
        CloudServer cloud = CloudServer.start(0);
        try {
            String path = System.getProperty("example.data", "example/data.json");
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            // Settings become system properties before the plug-in class is loaded below, so
            // values read at class load see them. A missing settings, user or rows object throws.
            data.getJSONObject("settings").forEach((key, value) -> System.setProperty(key, String.valueOf(value)));
            JSONObject user = data.getJSONObject("user");
            RequestContext.set(new RequestContext(user.getLongValue("currUserId"), user.getString("uid"), user.getString("userName"), user.getString("userOpenId")));
            data.getJSONObject("rows").forEach((entityName, rows) -> QueryServiceHelper.setRows(entityName, (List<Map<String, Object>>) rows));
            IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(args[0]).getDeclaredConstructor().newInstance();
            // Without a second argument the plug-in gets empty params, never null.
            Map<String, Object> params = args.length > 1 ? JSON.parseObject(args[1]) : new JSONObject();
            System.out.println(JSON.toJSONString(plugin.doCustomService(params)));
        } finally {
            // The server is stopped in finally, so a plug-in that throws does not leave it
            // running.
            cloud.stop();
        }
    }
}
