package logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class LoggingTest {

	/* the wrapper keeps one instance per name and hands each level on as the log4j priority */
	@Test
	void loggerPassesLevelsToLog4j() {
		List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		Category.getInstance("models.test").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) { events.add(e); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
		Logger l = Logger.getLogger("models.test");
		assertSame(l, Logger.getLogger("models.test"));
		l.warn("w");
		l.error("e");
		assertEquals(2, events.size());
		assertEquals(org.apache.log4j.Level.WARN, events.get(0).getLevel());
		assertEquals(org.apache.log4j.Level.ERROR, events.get(1).getLevel());
		assertEquals("e", events.get(1).getMessage());
	}

	/* Logging.main's set-up: a console handler at the chosen level on the root logger */
	@Test
	void logHandlerSetsTheRootLevel() {
		java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
		java.util.logging.Level old = root.getLevel();
		Logging.setLogHandler(java.util.logging.Level.FINE);
		assertEquals(java.util.logging.Level.FINE, root.getLevel());
		assertTrue(java.util.Arrays.stream(root.getHandlers())
				.anyMatch(h -> h instanceof java.util.logging.ConsoleHandler && h.getLevel() == java.util.logging.Level.FINE));
		// the root's own console handler is replaced, so a message is printed once
		assertEquals(1, java.util.Arrays.stream(root.getHandlers()).filter(h -> h instanceof java.util.logging.ConsoleHandler).count());
		root.setLevel(old);
	}
}
