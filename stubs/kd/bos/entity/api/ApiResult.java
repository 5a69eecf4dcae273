// Stand-in for the hosting platform: a web-API answer, readable as JSON through its getters.
package kd.bos.entity.api;

public class ApiResult {

    private final boolean success;

    private final String message;

    private final Object data;

    private ApiResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, null, data);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message, null);
    }

    public static ApiResult ex(Exception exp) {
        return new ApiResult(false, exp.toString(), null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
