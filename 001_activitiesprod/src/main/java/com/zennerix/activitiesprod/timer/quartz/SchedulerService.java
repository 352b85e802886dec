/*
 * Wraps the Quartz Scheduler to add, remove, replace, pause and resume cron jobs, each addressed
 * by a job name and group. updateJobCron, which deletes and then adds, is the way to reschedule a
 * key that may already exist.
 */
package com.zennerix.activitiesprod.timer.quartz;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SchedulerService {

    @Autowired
    private Scheduler scheduler;

    /**
     * Builds a fresh job and cron trigger and schedules them together. Quartz's scheduleJob throws
     * if a job or trigger with the same key already exists.
     */
    public void addJobCron(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                           Class jobClass, String cron) throws Exception  {
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, triggerGroupName);
        Trigger trigger = scheduler.getTrigger(triggerKey);

        JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroupName).build();

        CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cron);

        // With do-nothing misfire handling, firings missed while the scheduler could not run are
        // skipped, and the job next runs at its next regular cron time.
        trigger = TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName)
                .withSchedule(cronScheduleBuilder.withMisfireHandlingInstructionDoNothing()).build();
        scheduler.scheduleJob(jobDetail, trigger);
    }

    public void deleteJob(String jobName, String jobGroupName) throws Exception {
            // Quartz deleteJob also removes every trigger attached to the job.
            JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
            scheduler.pauseJob(jobKey);
            scheduler.deleteJob(jobKey);
    }

    public void updateJobCron(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                              Class jobClass, String cron) throws Exception {

            // The delete happens first, so if the cron string is invalid or scheduling fails, the
            // old job is already gone.
            deleteJob(jobName, jobGroupName);

            addJobCron(jobName, jobGroupName, triggerName, triggerGroupName, jobClass, cron);
    }

    public void pauseJob(String jobName, String jobGroupName) throws Exception {
        // Pausing by job key pauses all of the job's triggers until resumeJob is called.
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        scheduler.pauseJob(jobKey);
    }

    public void resumeJob(String jobName, String jobGroupName) throws Exception {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        scheduler.resumeJob(jobKey);
    }

}
