/*
 * Requests a product access token from the cloud platform and a user auth code from it, signing
 * each token request with a timestamp, a nonce and an HMAC. getCloudToken sends a form-encoded
 * POST and returns the raw body, while getJsonCloudToken sends the request data as JSON and
 * unpacks the reply into a flat map of strings. Both take their URL from getUrl, which may add a
 * uid query string, and their signature from getSignature, which signs the same uid parameters
 * together with the two headers it names. Each request computes its timestamp and nonce once and
 * uses the same pair both for signing and as headers. getAuthCode is static and calls a separate,
 * unsigned endpoint under the configured base URL.
 */
package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.NextCloud;
import kd.bos.util.HttpClientUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductServiceImpl {

	private static final Logger logger = LoggerFactory.getLogger(ProductServiceImpl.class);

	/**
	 * Base URL read once from the system property cloud.api.url when the class loads, with a
	 * built-in fallback that ends in a slash; getAuthCode appends its path with no slash of its
	 * own.
	 */
	private static final String CLOUD_API_URL = System.getProperty("cloud.api.url", "http://api.cloudvendor.example/");

	// 云平台获取授权码地址/linkceo/auth/product/token
	private static final String TOKENADDRESS = System.getProperty("cloud.token.address", "https://api.cloudvendor.example/linkceo/auth/product/token");

	/**
	 * getSignature signs this fixed path rather than the path of TOKENADDRESS, which can be
	 * changed through a system property without changing this value.
	 */
	private static final String RELATIVEPATH = "/linkceo/auth/product/token";

	/**
	 * Public alias of the base URL, used by getAuthCode to build its endpoint.
	 */
	public static final String CLOUD_URL = CLOUD_API_URL;

	/**
	 * Sent as the X-Api-ClientID header on every signed token request.
	 */
	public static final String CLIENT_ID = NextCloud.CLIENT_ID;

	/**
	 * Used only as the HMAC key in getSignature; it is never put into a header or body in this
	 * class.
	 */
	public static final String CLIENT_SECRET = NextCloud.CLIENT_SECRET;

	/*
	 * HTTP请求Header常量 Content-Type配置
	 */
	private static final String CONTENT_TYPE = "Content-type";
	/**
	 * 时间戳
	 */
	private static final String X_API_TIMESTAMP = "X-Api-TimeStamp";
	/**
	 * 随机数
	 */
	private static final String X_API_NONCE = "X-Api-Nonce";

	/**
	 * Sends a form-encoded token request and returns the raw response body, or "" when the
	 * response has no entity. The client is created per call and closed before returning.
	 */
	public String getCloudToken(AccessTokenQO accessTokenQO) throws IOException {
		// Stays empty when the response carries no entity.
		String body = "";

		// 创建HttpClients客户端
		CloseableHttpClient client = HttpClients.createDefault();

		// 创建Post请求
		HttpPost httpPost = new HttpPost(getUrl(accessTokenQO));

		// 封装Header
		setHeader(httpPost, accessTokenQO);

		// 封装请求参数
		setBody(httpPost, accessTokenQO);

		// 发送Post,并返回一个HttpResponse对象
		CloseableHttpResponse response = client.execute(httpPost);

		// 获取响应消息实体
		HttpEntity entity = response.getEntity();

		// Reading the body is inside the try, so the response and the client are closed even when
		// converting the entity fails.
		try {
			if (entity != null) {
				// 按指定编码转换结果实体为String类型
				body = EntityUtils.toString(entity, "utf-8");
			}

			// 关闭资源
			EntityUtils.consume(entity);
		} finally {
			// The response is closed before the client that produced it.
			response.close();
			client.close();
		}

		return body;
	}

	/**
	 * Builds the signed header set for the form request; the signature is computed first because
	 * it needs the same timestamp and nonce that are then sent as headers.
	 */
	private void setHeader(HttpPost httpPost, AccessTokenQO accessTokenQO) {
		// Timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// A random UUID with its four hyphens removed, leaving 32 hex characters.
		String nonce = UUID.randomUUID().toString().replace("-", "");

		String signature = getSignature(accessTokenQO, nonce, timestamp);
		logger.info("========timestamp:" + timestamp);
		httpPost.setHeader(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=utf-8");
		httpPost.setHeader("X-Api-ClientID", CLIENT_ID);
		httpPost.setHeader("X-Api-Auth-Version", "2.0");
		httpPost.setHeader(X_API_TIMESTAMP, timestamp);
		httpPost.setHeader(X_API_NONCE, nonce);
		// Names the same two headers that getSignature puts into its header map.
		httpPost.setHeader("X-Api-SignHeaders", "X-Api-TimeStamp,X-Api-Nonce");
		httpPost.setHeader("X-Api-Signature", signature);
		httpPost.setHeader("accept", "*/*");
		httpPost.setHeader("connection", "Keep-Alive");
	}

	/**
	 * Reads the request fields from the query object and sends the non-empty ones as a UTF-8 form
	 * body.
	 */
	private void setBody(HttpPost httpPost, AccessTokenQO accessTokenQO) throws UnsupportedEncodingException {
		// 封装请求参数
		String clientId = accessTokenQO.getClientId();
		String authCode = accessTokenQO.getAuthCode();
		String erpId = accessTokenQO.getErpId();
		String erpName = accessTokenQO.getErpName();
		String erpPhone = accessTokenQO.getErpPhone();
		String erpEmail = accessTokenQO.getErpEmail();
		String prodInstCode = accessTokenQO.getProdInstCode();
		accessTokenQO.getProdSN();
		String prodName = accessTokenQO.getProdName();
		String prodVersion = accessTokenQO.getProdVersion();
		String prodCategoryCode = accessTokenQO.getProdCategoryCode();
		String prodDeployWay = accessTokenQO.getProdDeployWay();
		String prodClientType = accessTokenQO.getProdClientType();
		String serviceEndDate = accessTokenQO.getServiceEndDate();
		String userSource = accessTokenQO.getUserSource();
		String customerLevel = accessTokenQO.getCustomerLevel();
		String userRole = accessTokenQO.getUserRole();
		String prodSoftcode = accessTokenQO.getProdSoftcode();
		String customerName = accessTokenQO.getCustomerName();
		String prodDomain = accessTokenQO.getProdDomain();
		String ip = accessTokenQO.getIp();
		String userAgent = accessTokenQO.getUserAgent();

		// Form fields appear in the call order of addNameValuePairList; empty or null values are
		// left out rather than sent blank.
		List<NameValuePair> nameValuePairList = new ArrayList<>();
		addNameValuePairList(clientId, authCode, erpId, erpName, erpPhone, erpEmail, prodInstCode, prodName, prodVersion,
				prodCategoryCode, prodDeployWay, prodClientType, serviceEndDate, userSource, customerLevel, userRole,
				prodSoftcode, customerName, prodDomain, ip, userAgent, nameValuePairList);

		// UTF-8 makes non-ASCII values, such as names, percent-encoded as UTF-8 bytes.
		UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(nameValuePairList, "utf-8");
		httpPost.setEntity(httpEntity);

	}

	/**
	 * The string keys here are the exact form field names the server receives, so renaming a Java
	 * parameter leaves the request unchanged but changing a key string does not.
	 */
	private void addNameValuePairList(String clientId, String authCode, String erpId, String erpName, String erpPhone,
			String erpEmail, String prodInstCode, String prodName, String prodVersion, String prodCategoryCode,
			String prodDeployWay, String prodClientType, String serviceEndDate, String userSource, String customerLevel,
			String userRole, String prodSoftcode, String customerName, String prodDomain, String ip, String userAgent,
			List<NameValuePair> nameValuePairList) {
		judgeNotNullAndAdd("clientId", clientId, nameValuePairList);
		judgeNotNullAndAdd("authCode", authCode, nameValuePairList);
		judgeNotNullAndAdd("erpId", erpId, nameValuePairList);
		judgeNotNullAndAdd("erpName", erpName, nameValuePairList);
		judgeNotNullAndAdd("erpPhone", erpPhone, nameValuePairList);
		judgeNotNullAndAdd("erpEmail", erpEmail, nameValuePairList);
		judgeNotNullAndAdd("prodInstCode", prodInstCode, nameValuePairList);
		judgeNotNullAndAdd("prodName", prodName, nameValuePairList);
		judgeNotNullAndAdd("prodVersion", prodVersion, nameValuePairList);
		judgeNotNullAndAdd("prodCategoryCode", prodCategoryCode, nameValuePairList);
		judgeNotNullAndAdd("prodDeployWay", prodDeployWay, nameValuePairList);
		judgeNotNullAndAdd("prodClientType", prodClientType, nameValuePairList);
		judgeNotNullAndAdd("serviceEndDate", serviceEndDate, nameValuePairList);
		judgeNotNullAndAdd("userSource", userSource, nameValuePairList);
		judgeNotNullAndAdd("customerLevel", customerLevel, nameValuePairList);
		judgeNotNullAndAdd("userRole", userRole, nameValuePairList);
		judgeNotNullAndAdd("prodSoftcode", prodSoftcode, nameValuePairList);
		judgeNotNullAndAdd("customerName", customerName, nameValuePairList);
		judgeNotNullAndAdd("prodDomain", prodDomain, nameValuePairList);
		judgeNotNullAndAdd("ip", ip, nameValuePairList);
		judgeNotNullAndAdd("userAgent", userAgent, nameValuePairList);
	}

	/**
	 * Skips a field whose value StringUtils.isEmpty reports as empty, so absent fields never
	 * appear in the form.
	 */
	private void judgeNotNullAndAdd(String key, String value, List<NameValuePair> nameValuePairList) {
		if (!StringUtils.isEmpty(value)) {
			nameValuePairList.add(new BasicNameValuePair(key, value));
		}
	}

	/**
	 * Builds the token URL from the sorted parameters of getParamMap, joined as key=value pairs
	 * with '&'; with no parameters the bare address is returned.
	 */
	private String getUrl(AccessTokenQO accessTokenQO) {
		TreeMap<String, String> paramMap = getParamMap(accessTokenQO);
		if (paramMap.isEmpty()) {
			return TOKENADDRESS;
		}

		StringBuilder param = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// With only uid=u1 in the map, the loop builds "uid=u1&".
			param.append(key).append("=").append(value).append("&");
		}

		String paramString = param.toString();

		// Drops the trailing '&', so "uid=u1&" becomes "uid=u1"; the map is non-empty here, so the
		// string always has at least that one character.
		paramString = paramString.substring(0, paramString.length() - 1);

		// Gives the address followed by "?uid=u1" in that example.
		return TOKENADDRESS + '?' + paramString;
	}

	/**
	 * 参数map处理
	 */
	private TreeMap<String, String> getParamMap(AccessTokenQO accessTokenQO) {
		// A null query object yields no parameters, so getUrl returns the bare address and the
		// signature covers an empty parameter map.
		if (accessTokenQO == null) {
			return new TreeMap<>();
		}

		// TreeMap keeps keys sorted, so getUrl and getSignature see the parameters in the same
		// order.
		TreeMap<String, String> paramMap = new TreeMap<>();
		String uid = accessTokenQO.getUid();

		// Only uid goes into the query string and the signature; the other fields travel in the
		// body.
		if (!StringUtils.isEmpty(uid)) {
			paramMap.put("uid", uid);
		}

		return paramMap;
	}

	/**
	 * 签名计算
	 */
	private String getSignature(AccessTokenQO accessTokenQO, String nonce, String timestamp) {
		// Header map to sign, sorted by name like the parameter map.
		TreeMap<String, String> headMap = new TreeMap<>();
		headMap.put(X_API_NONCE, nonce);
		headMap.put(X_API_TIMESTAMP, timestamp);
		String sign = "";
		try {
			// Signs the method, the fixed relative path, the query parameters and the two headers
			// with the client secret.
			sign = HashHmacCrypto.sign("POST", RELATIVEPATH, getParamMap(accessTokenQO), headMap, CLIENT_SECRET);
			// Removes any platform line separator so the signature fits in a single header value.
			sign = sign.replaceAll(System.getProperty("line.separator"), "");
		} catch (Exception e) {
			// On any failure the error is logged and the empty string is returned, so the request
			// still goes out with an empty X-Api-Signature header.
			logger.error(e.getMessage(), e);
		}
		return sign;
	}

	/**
	 * Same signed header set as setHeader, but declaring a JSON body.
	 */
	private void setJsonHeader(HttpPost httpPost, AccessTokenQO accessTokenQO) {
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = UUID.randomUUID().toString().replace("-", "");

		String signature = getSignature(accessTokenQO, nonce, timestamp);

		httpPost.setHeader(CONTENT_TYPE, "application/json;charset=utf-8");
		httpPost.setHeader("X-Api-ClientID", CLIENT_ID);
		httpPost.setHeader("X-Api-Auth-Version", "2.0");
		httpPost.setHeader(X_API_TIMESTAMP, timestamp);
		httpPost.setHeader(X_API_NONCE, nonce);
		httpPost.setHeader("X-Api-SignHeaders", "X-Api-TimeStamp,X-Api-Nonce");
		httpPost.setHeader("X-Api-Signature", signature);
		httpPost.setHeader("accept", "*/*");
		httpPost.setHeader("connection", "Keep-Alive");
	}

	private void setJsonBody(HttpPost httpPost, AccessTokenQO accessTokenQO) throws UnsupportedEncodingException {

		// Serializes the whole query object with fastjson rather than picking fields one by one as
		// setBody does.
		String jsonStr = JSON.toJSONString(accessTokenQO);
		StringEntity entity = new StringEntity(jsonStr, "UTF-8");
		entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		httpPost.setEntity(entity);
	}

	/**
	 * Sends the signed token request with a JSON body and flattens the reply: on errcode 0 the map
	 * holds the token fields and errcode, otherwise the two descriptions; errorCode is set in both
	 * cases, and is "530" when the reply is empty.
	 */
	public Map<String, String> getJsonCloudToken(AccessTokenQO accessTokenQO) throws IOException {
		Map<String, String> header = new HashMap<>(8);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = UUID.randomUUID().toString().replace("-", "");
		// The timestamp and nonce are signed and then sent as headers, the same pairing setHeader
		// uses.
		String signature = getSignature(accessTokenQO, nonce, timestamp);
		header.put(CONTENT_TYPE, "application/json;charset=utf-8");
		header.put("X-Api-ClientID", CLIENT_ID);
		header.put("X-Api-Auth-Version", "2.0");
		header.put(X_API_TIMESTAMP, timestamp);
		header.put(X_API_NONCE, nonce);
		header.put("X-Api-SignHeaders", "X-Api-TimeStamp,X-Api-Nonce");
		header.put("X-Api-Signature", signature);
		header.put("accept", "*/*");
		// 将请求参数序列化成json
		String jsonStr = JSON.toJSONString(accessTokenQO);
		// Uses the same URL, including any uid query string, that the signature covers.
		String result = HttpClientUtils.postjson(getUrl(accessTokenQO), header, jsonStr);

		Map<String, String> accessTokenMap = new HashMap<>(8);
		// An empty or null reply skips parsing and yields only errorCode "530".
		if (kd.bos.util.StringUtils.isNotEmpty(result)) {
			JSONObject bodyJson = (JSONObject) JSON.parse(result);
			// 返回体中的错误码
			Integer errcode = bodyJson.getInteger("errcode");
			// The comparison unboxes to int, so errcode 0 takes the success branch and any other
			// code takes the error branch.
			if (0 == errcode) {
				// 正常返回，得到accessToken
				JSONObject data = bodyJson.getJSONObject("data");
				// Token fields are copied as strings from data; a field missing from data is
				// stored as null.
				accessTokenMap.put("accessToken", data.getString("accessToken"));
				accessTokenMap.put("timestamp", data.getString("timestamp"));
				accessTokenMap.put("expiresIn", data.getString("expiresIn"));
				accessTokenMap.put("notifyStatus", data.getString("notifyStatus"));
				accessTokenMap.put("sleeping", data.getString("sleeping"));
				accessTokenMap.put("errcode", bodyJson.getString("errcode"));
			} else {
				// 返回错误，得到错误返回
				accessTokenMap.put("description", bodyJson.getString("description"));
				accessTokenMap.put("description_cn", bodyJson.getString("description_cn"));
			}
			// errorCode repeats errcode in both branches, so callers can test one key whether or
			// not the call succeeded.
			accessTokenMap.put("errorCode", bodyJson.getString("errcode"));

			return accessTokenMap;
		} else {
			// 返回结果为空
			accessTokenMap.put("errorCode", "530");
			return accessTokenMap;
		}
	}

	/**
	 * @param accessToken
	 *            access_token
	 * @param targetId
	 *            适用平台编码
	 * @return 获取云平台授权码
	 */
	public static String getAuthCode(String accessToken, String targetId) {
		String response = null;
		// The path is appended with no separator, so CLOUD_URL is joined as it stands.
		String url = CLOUD_URL + "auth/user/auth_code";
		Map<String, Object> param = new HashMap<>();
		param.put("access_token", accessToken);
		param.put("target_id", targetId);
		try {
			// Form POST with 30 * 60 * 1000 = 1,800,000 ms passed for both timeout arguments.
			response = HttpClientUtils.post(url, getHttpRequestHeader(), param, 30 * 60 * 1000, 30 * 60 * 1000);
		} catch (IOException e) {
			// An IOException is logged and the method returns null rather than throwing.
			logger.error(e.getMessage(), e);
		}
		return response;
	}

	/**
	 * Only the form content type is set; the auth code request carries no signature headers.
	 */
	public static Map<String, String> getHttpRequestHeader() {
		Map<String, String> header = new HashMap<>();
		header.put(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
		return header;
	}
}
