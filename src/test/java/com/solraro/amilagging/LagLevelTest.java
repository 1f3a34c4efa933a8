/*
 * Checks how each metric is graded into five levels at its bounds, and that the combined level is
 * the worst of the seven metrics. assertLevels maps every input through a grading function and
 * compares the whole list at once, so a failure shows all values together.
 */
package com.solraro.amilagging;

import static com.solraro.amilagging.LagLevel.GOOD;
import static com.solraro.amilagging.LagLevel.LAGGY;
import static com.solraro.amilagging.LagLevel.OK;
import static com.solraro.amilagging.LagLevel.SLIGHTLY_LAGGY;
import static com.solraro.amilagging.LagLevel.VERY_LAGGY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LagLevelTest {
	@Test
	void eachMetricIsGradedByInclusiveBoundsAndUnavailableCountsAsGood() {
		// Ping bounds count as the better level: exactly 80 is GOOD and 80.1 is OK. FPS runs the
		// other way, with 55 GOOD and 54.9 OK.
		assertLevels(LagLevel::fromPing, List.of(80.0, 80.1, 150.0, 250.0, 400.0, 400.1), GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		assertLevels(LagLevel::fromFps, List.of(55.0, 54.9, 45.0, 30.0, 20.0, 19.9), GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		// fromJitter takes two pings and grades their distance, so a drop of 60 still counts as
		// GOOD. A previous ping of -1 gives GOOD for any current ping.
		assertLevels(jitter -> LagLevel.fromJitter(100, 100 + jitter), List.of(-60, 61, 120, 200, 300, 301), GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		assertEquals(GOOD, LagLevel.fromJitter(-1, 900));
		// For Wi-Fi, CPU, memory and TPS, the first value is the unavailable marker (-1 or NaN)
		// and must grade GOOD.
		assertLevels(LagLevel::fromWifiSignal, List.of(-1, 80, 79, 65, 50, 35, 34), GOOD, GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		assertLevels(LagLevel::fromCpuLoad, List.of(Double.NaN, 0.60, 0.61, 0.75, 0.90, 0.97, 0.98), GOOD, GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		assertLevels(LagLevel::fromMemoryUsage, List.of(-1.0, 0.70, 0.71, 0.80, 0.90, 0.95, 0.96), GOOD, GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
		assertLevels(LagLevel::fromServerTps, List.of(-1.0F, 19.5F, 19.4F, 18.0F, 16.0F, 13.0F, 12.9F), GOOD, GOOD, OK, OK, SLIGHTLY_LAGGY, LAGGY, VERY_LAGGY);
	}

	@Test
	void combinedLevelIsTheWorstOfTheSeven() {
		assertEquals(GOOD, LagLevel.from(60, 60, -1, 60, -1, -1, -1, -1F));
		assertEquals(LAGGY, LagLevel.from(60, 25, -1, 60, -1, 0.1, 0.1, 20F));
		// Here the third and fourth arguments differ by 170, a SLIGHTLY_LAGGY distance by the
		// jitter bounds above.
		assertEquals(SLIGHTLY_LAGGY, LagLevel.from(60, 60, 60, 230, 90, 0.1, 0.1, 20F));
		assertEquals(OK, LagLevel.from(60, 60, 60, 60, 70, 0.1, 0.1, 20F));
		// 18F grades OK as TPS by the bounds above, so in this line and the next the single worse
		// argument sets the result.
		assertEquals(VERY_LAGGY, LagLevel.from(60, 60, 60, 60, 90, 0.1, 0.99, 18F));
		assertEquals(LAGGY, LagLevel.from(60, 60, 60, 60, 90, 0.95, 0.1, 18F));
		assertEquals(VERY_LAGGY, LagLevel.from(60, 60, 60, 60, 90, 0.1, 0.1, 5F));
		assertEquals(VERY_LAGGY, LagLevel.from(500, 60, 60, 60, 90, 0.1, 0.1, 20F));
	}

	@SafeVarargs
	private static <T> void assertLevels(Function<T, LagLevel> grade, List<T> values, LagLevel... expected) {
		assertEquals(List.of(expected), values.stream().map(grade).toList(), values.toString());
	}
}
