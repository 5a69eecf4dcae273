// Stand-in for the hosting platform: its logger type.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message);

    void error(Throwable throwable);

    void error(String message, Throwable throwable);
}
