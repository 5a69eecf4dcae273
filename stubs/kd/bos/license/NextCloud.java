// Stand-in for the hosting platform: the cloud platform's address and client, read once from the
// system properties nextcloud.url, nextcloud.client_id and nextcloud.client_secret.
package kd.bos.license;

public class NextCloud {

    public static final String CLOUD_URL = System.getProperty("nextcloud.url");

    public static final String CLIENT_ID = System.getProperty("nextcloud.client_id");

    public static final String CLIENT_SECRET = System.getProperty("nextcloud.client_secret");
}
