/*
 * Runs the old-activity-data move on each Quartz firing, and unschedules its own job once the move
 * service reports success, so later firings stop. If the move returns false, the job stays
 * scheduled and the move is tried again at the next firing. Any exception is caught and logged
 * with its full stack trace, so Quartz never receives a JobExecutionException from this job.
 */
package com.zennerix.activitiesprod.timer.job;

import com.zennerix.activitiesprod.timer.quartz.SchedulerService;
import com.zennerix.activitiesprod.timer.service.OldActivityDataMoveService;
import com.zennerix.util.DateUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class OldActivityDataMoveJob implements Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(OldActivityDataMoveJob.class);
    @Autowired
    private OldActivityDataMoveService oldActivityDataMoveService;

    @Autowired
    private SchedulerService schedulerService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            LOGGER.warn("-------- Start OldActivityDataMoveJob-------" + DateUtil.dateTo14String(new Date()));
            // The true/false result decides whether the job stays scheduled.
            boolean result = oldActivityDataMoveService.move();
            if(result){
                // This name and group must match those registered in JobApplicationRunner, or the
                // job would keep firing.
                schedulerService.deleteJob("oldActivityDataJob", "oldActivityDataJobGroup");
            }
            LOGGER.warn("-------- end OldActivityDataMoveJob-------" + DateUtil.dateTo14String(new Date()));
        } catch (Exception e) {
            // Printing into a StringWriter makes the whole stack trace one log entry.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            LOGGER.error("---------> `execute OldActivityDataMoveJob error:{}", sw.toString());
        }
    }
}
