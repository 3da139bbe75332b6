package com.brametix.core.progressjob;

import com.github.pagehelper.PageInfo;

/** A loading job that runs with a visible progress monitor and hands back its result. */
public interface IProgressLoaderJob<T> {

	/** Called once the job has finished (also when it was cancelled or failed). */
	@FunctionalInterface
	interface JobCallback<T> {
		void done(IProgressLoaderJob<T> job);
	}

	/** Runs the job and then calls the callback. */
	void runJob(JobCallback<T> callback);

	/** The result of the last run, null before. */
	PageInfo<T> getResultData();
}
