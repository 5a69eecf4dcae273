// Stand-in for the hosting platform: gives loggers that hand on to slf4j.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return new Log() {
            public void info(String message) {
                logger.info(message);
            }

            public void error(String message) {
                logger.error(message);
            }

            public void error(Throwable throwable) {
                logger.error(String.valueOf(throwable), throwable);
            }

            public void error(String message, Throwable throwable) {
                logger.error(message, throwable);
            }
        };
    }
}
