/*
 * Checks that firing the configured Quartz job once makes it print a timestamp line. It captures
 * standard output while the scheduler runs the job on its own thread, polling until output
 * appears.
 */
package com.bc.buffer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class QuartzTest {
	@Autowired
	Scheduler scheduler;
	@Autowired
	JobDetail quartzJob;

	@Test
	public void scheduledJobPrintsTheTime() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, so the polling loop can see it.
		System.setOut(new PrintStream(printed, true));
		try {
			scheduler.triggerJob(quartzJob.getKey());
			// Polls at most 100 times at 100 ms, about ten seconds, and stops as soon as any byte
			// is written.
			for (int i = 0; i < 100 && printed.size() == 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restored even when the wait throws, so later tests print to the console again.
			System.setOut(out);
		}
		// (?s) lets .* span the remaining lines; the first line must be a date and time in
		// yyyy-MM-dd HH:mm:ss form followed by a line break.
		assertTrue(printed.toString().matches("(?s)\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\R.*"));
	}
}
