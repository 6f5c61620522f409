/*
 * When this service is started, it schedules a periodic JobScheduler job that runs this same class
 * every 15 minutes. Each run starts RemoteService. The job work is synchronous, so the job ends as
 * soon as onStartJob returns.
 */
package com.dorvonor.china.office.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Android 5.0 起的守护：用 JobScheduler 定时（15 分钟）把 RemoteService 重新拉起
 */
public class JobHandleServer extends JobService {
	/**
	 * A fixed id means each new start replaces the earlier schedule instead of adding another job.
	 */
	private static final int JOB_ID = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		// 15 * 60 * 1000 = 900000 ms, which is fifteen minutes.
		scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, JobHandleServer.class))
				.setPeriodic(15 * 60 * 1000).build());
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		startService(new Intent(this, RemoteService.class));
		// false tells the scheduler the work is done, so jobFinished is never needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// false asks for no retry of a stopped run; the next period still comes.
		return false;
	}
}
