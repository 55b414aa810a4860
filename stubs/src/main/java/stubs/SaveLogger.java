/*
 * Stand-in for the host platform's save logger (com.altaza.base.ISaveLogger): writes each saved entity to a log.
 */
package stubs;

import com.altaza.base.IEntity;
import com.altaza.base.ISaveLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 存档日志: one log line per saved entity, on the logger "saveLogger".
 */
public class SaveLogger implements ISaveLogger {

	private static final Logger logger = LoggerFactory.getLogger("saveLogger");

	public void save(IEntity entity) {
		if (logger.isInfoEnabled()) {
			logger.info("save {}", entity);
		}
	}
}
