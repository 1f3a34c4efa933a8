/*
 * Captures the mod's log lines with an in-memory Log4j appender. It checks that a very laggy
 * sample of the tracked metric is logged once, listing every metric with its level, while a run
 * that is fine for the tracked metric logs nothing.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class DebugLogTest {
	@Test
	void veryLaggySamplesOfTheShownLevelAreLoggedAtMostOnceInFiveSeconds() throws Exception {
		class_310 client = Game.start("{\"mode\": \"SERVER\"}");
		// A thread-safe list, since the appender is called on whichever thread logs.
		List<String> lines = new CopyOnWriteArrayList<>();
		AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				lines.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		((Logger) LogManager.getLogger("AmILagging")).addAppender(appender);

		// In SERVER mode, a 500ms ping on a 20 TPS server is expected to log nothing.
		Game.play(client, 500, 0.3);
		assertEquals(List.of(), lines);
		// Switching to PING makes the same 500ms ping the tracked metric, so the next run must
		// log.
		AmILaggingClient.getConfig().mode = LagConfig.TrackMode.PING;
		Game.play(client, 500, 1.5);
		// 1.5 seconds of very laggy samples must still give exactly one line, as logging is
		// limited to once per five seconds.
		assertEquals(1, lines.size(), lines.toString());
		String line = lines.get(0);
		assertTrue(line.startsWith("AmILagging: VERY_LAGGY ping=500ms (lvl=VERY_LAGGY) fps=") && line.contains(" jitter=0ms (lvl=GOOD) wifi=-1%(lvl=GOOD) cpu=")
			&& line.contains(" mem=") && line.contains(" tps=n/a (lvl=GOOD) pkts=") && line.endsWith("tx serverLikely=false"), line);
	}
}
