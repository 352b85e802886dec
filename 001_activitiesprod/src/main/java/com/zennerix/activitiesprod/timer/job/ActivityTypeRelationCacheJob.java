/*
 * Refreshes the activity-type relation cache on a fixed schedule through Spring scheduling and
 * logs a timestamp before and after each run.
 */
package com.zennerix.activitiesprod.timer.job;

import com.zennerix.activitiesprod.timer.service.AdActivityService;
import com.zennerix.util.DateUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ActivityTypeRelationCacheJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityTypeRelationCacheJob.class);

    @Autowired
    private AdActivityService adActivityService;

    /**
     * The cron fields fire at second 0 of every fifth minute of each hour, for example at
     * 10:00:00, 10:05:00 and 10:10:00.
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void execute() throws JobExecutionException {
        try {
            LOGGER.info("-------- Start ActivityTypeRelationCacheJob-------" + DateUtil.dateTo14String(new Date()));
            adActivityService.updateActivityTypeRelationCache();
            LOGGER.info("-------- end ActivityTypeRelationCacheJob-------" + DateUtil.dateTo14String(new Date()));
        } catch (Exception e) {
            // The stack trace is rendered into a string so the whole trace lands in a single error
            // log entry.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            LOGGER.error("---------> execute ActivityTypeRelationCacheJob error:{}", sw.toString());

        }
    }

}
