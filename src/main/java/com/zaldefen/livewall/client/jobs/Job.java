package com.zaldefen.livewall.client.jobs;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for queued work. run() stores the result, releases dependents and retries failures while
 * tryCount <= numOfRetries. The default of -1 means no retry.
 */
public abstract class Job<T> implements Runnable {
	
	private volatile boolean done;
	private volatile boolean failed;

	private volatile boolean executing;
	private volatile Queue queue;
	private volatile T ret;
	private int tryCount = 0;
	private int numOfRetries = -1;
	
	private List<Job> jobs = new LinkedList<Job>();
	
	public boolean isDone() {
		return done;
	}

	public final boolean isFailed() {
		return failed;
	}

	public final boolean isActive() {
		return queue != null;
	}
	
	public final boolean isExecuting() {
		return executing;
	}
	
	public final int getTryCount() {
		return tryCount;
	}
	
	final void resetTryCount() {
		tryCount = 0;
	}
	
	public final int getNumOfRetries() {
		return numOfRetries;
	}
	
	public final void setNumOfRetries(int numOfRetries) {
		this.numOfRetries = numOfRetries;
	}

	public T getResult() {
		return ret;
	}
	
	/**
	 * onSuccess exceptions are dropped so that run() always goes on to release the dependents.
	 */
	private final void setResult(T value) {
		ret = value;
		try {
			onSuccess(value);
		}
		catch (Throwable e) {
		}
	}

	/**
	 * Marks the job done and releases its dependents under the queue's lock, so a dependent that
	 * addDependentJob adds meanwhile is either released here or finds the job done.
	 */
	private void releaseDependents() {
		Queue queue = this.queue;
		if (queue != null) {
			synchronized (queue) {
				done = true;
				for (Job job : jobs) {
					queue.releaseDependency(this, job);
				}
				jobs.clear();
			}
		}
	}
	
	protected void onError(Throwable er) {
	}
	
	protected void onSuccess(T value) {
	}

	/**
	 * return an object identifying this job instance.
	 * <br/>
	 * By default returns this.
	 */
	protected Object getKey() {
		return this;
	}
	
	final void addDependent(Job dependent)
	{
		// Remove-then-add keeps each dependent listed once, however often it is added.
		jobs.remove(dependent);
		jobs.add(dependent);
	}

	/**
	 * Clears the previous outcome so the same instance can be queued again.
	 */
	final void enqueue(Queue queue)
	{
		this.queue = queue;
		done = false;
		failed = false;
		ret = null;
	}
	
	@Override
	public final void run() {
		
		try {
			executing = true;
			T value = execute();
			setResult(value);
		}
		catch (Throwable e) {
			failed = true;
			Log.e("Livewall", "Job execution failed (" + this + "): ", e);
			try {
				onError(e);
			}
			catch (Throwable ie) {
			}
		}
		finally {
			tryCount++;
			executing = false;
			// Example: with numOfRetries 0, the first failure makes tryCount 1, so the job
			// finishes failed. With 3, it runs at most four times.
			// A periodic job finds no queue here on its later runs; its next run stands in for the
			// retry.
			if (failed && tryCount <= numOfRetries && queue != null) {
				queue.rescheduleJob(this);
			}
			else {
				// A job that succeeded or failed for good releases its dependents.
				releaseDependents();
				if (queue != null) {
					queue.removeJobKey(this);
				}
				queue = null;
				done = true;
			}
		}
	}
	
	protected abstract T execute();
}
