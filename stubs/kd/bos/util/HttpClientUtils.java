// Stand-in for the hosting platform: its HTTP calls, made through httpclient with the headers
// given; each gives back the response body. Parameter values are sent as text.
package kd.bos.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    public static String get(String url, Map<String, String> header, Map<String, Object> params) throws IOException {
        return execute(new HttpGet(url + "?" + URLEncodedUtils.format(toPairs(params), StandardCharsets.UTF_8)), header);
    }

    public static String post(String url, Map<String, String> header, Map<String, Object> params) throws IOException {
        return post(url, header, params, -1, -1);
    }

    public static String post(String url, Map<String, String> header, Map<String, Object> params, int connectTimeout, int socketTimeout) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).build());
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), StandardCharsets.UTF_8));
        return execute(post, header);
    }

    public static String postjson(String url, Map<String, String> header, String json) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return execute(post, header);
    }

    private static List<NameValuePair> toPairs(Map<String, Object> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, String.valueOf(value))));
        return pairs;
    }

    private static String execute(HttpRequestBase request, Map<String, String> header) throws IOException {
        header.forEach(request::setHeader);
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
