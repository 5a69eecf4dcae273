// Stand-in for the hosting platform: the current user of a request. set() plays the host's part.
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current;

    private final long currUserId;

    private final String uid;

    private final String userName;

    private final String userOpenId;

    public RequestContext(long currUserId, String uid, String userName, String userOpenId) {
        this.currUserId = currUserId;
        this.uid = uid;
        this.userName = userName;
        this.userOpenId = userOpenId;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserOpenId() {
        return userOpenId;
    }
}
