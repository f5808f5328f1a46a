/*
 * Runs a caller-supplied Runnable as a queue job. execute fails with IllegalStateException if none
 * was set.
 */
package com.zaldefen.livewall.client.jobs;

public class RunnableJob extends Job<Void> {

	private Runnable job;

	public void setRunnable(Runnable job) {
		this.job = job;
	}

	@Override
	protected Void execute() {

		if (job == null) {
			throw new IllegalStateException("Runnable has not been set !");
		}

		job.run();
		
		return null;
	}
}
