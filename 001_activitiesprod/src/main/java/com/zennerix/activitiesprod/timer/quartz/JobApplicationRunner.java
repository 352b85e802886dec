/*
 * At application startup, replaces the definitions of two cron jobs. The old-data move fires every
 * minute and the data pull every five minutes.
 */
package com.zennerix.activitiesprod.timer.quartz;

import com.zennerix.activitiesprod.timer.job.ActivityDataPullJob;
import com.zennerix.activitiesprod.timer.job.OldActivityDataMoveJob;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class JobApplicationRunner implements ApplicationRunner {

    @Autowired
    private SchedulerService schedulerService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Each job's trigger reuses its name and group. Since updateJobCron deletes before adding,
        // the move job is scheduled again on every restart, even if it removed itself earlier.
        schedulerService.updateJobCron("oldActivityDataJob", "oldActivityDataJobGroup",
                "oldActivityDataJob", "oldActivityDataJobGroup", OldActivityDataMoveJob.class, "0 0/1 * * * ?");

        schedulerService.updateJobCron("activityDataJob", "activityDataJobGroup",
                "activityDataJob", "activityDataJobGroup", ActivityDataPullJob.class, "0 0/5 * * * ?");
    }

}
