package com.zaldefen.livewall.client.jobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Schedules and executes jobs
 *
 */
public class Queue {

	private HashMap<Job, Set<Job>> dependenciesMap = new HashMap<Job, Set<Job>>();
	private HashMap<Job, QueueJobFuture> futures = new HashMap<Job, QueueJobFuture>();
	/**
	 * The latest submission of each job. Weak keys: a finished task no longer holds its job.
	 */
	private Map<Job, Future> submitted = new WeakHashMap<Job, Future>();
	private Map<Class, Map<Object, Job>> jobsByKey = new ConcurrentHashMap<Class, Map<Object, Job>>();
	/**
	 * One worker thread, so jobs never run concurrently with each other.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

	synchronized void rescheduleJob(Job job) {
		job.enqueue(this);
		// Delay doubles per attempt: after the first failure tryCount is 1, giving 2 s, then 4 s
		// and 8 s.
		long secs = (long)Math.pow(2.0, job.getTryCount());
		executor.schedule(job, secs, TimeUnit.SECONDS);
	}

	/**
	 * record key -> job mapping to keep track of job instance
	 */
	private void addJobKey(Job job) {
		Map<Object, Job> jobs = jobsByKey.get(job.getClass());
		if (jobs == null) {
			jobs = new ConcurrentHashMap<Object, Job>();
			jobsByKey.put(job.getClass(), jobs);
		}
		jobs.put(job.getKey(), job);
	}

	/**
	 * removes job from keys map.
	 * Called by Job.run() when done with the job.
	 */
	synchronized void removeJobKey(Job job) {
		Map<Object, Job> jobs = jobsByKey.get(job.getClass());
		if (jobs != null) {
			jobs.remove(job.getKey());
		}
	}

	/**
	 * returns a job associated with give key or null.
	 * @param clazz job class
	 * @param key job key (job.getKey())
	 * @return existing running or pending job
	 */
	@SuppressWarnings("unchecked")
	public <T> T getJobByKey(Class<T> clazz, Object key) {
		// The map is concurrent, so this lookup runs without the queue lock.
		Map<Object, Job> jobs = jobsByKey.get(clazz);
		return jobs != null ? (T)jobs.get(key) : null;
	}

	public synchronized Future addJob(Job job) {
		// add job to keys map
		addJobKey(job);

		job.enqueue(this);
		job.resetTryCount();
		
		cancelSubmitted(job);

		Future future = executor.submit(job);
		submitted.put(job, future);
		return future;
	}

	public synchronized Future addRetryingJob(Job job) {
		// Integer.MAX_VALUE makes retries effectively unbounded.
		job.setNumOfRetries(Integer.MAX_VALUE);
		return addJob(job);
	}

	public synchronized Future addPeriodicJob(Job job, int initialDelay, int delay) {
		// add job to keys map
		addJobKey(job);

		job.enqueue(this);
		job.resetTryCount();
		
		cancelSubmitted(job);

		// The delay runs from the end of one run to the start of the next, in seconds.
		Future future = executor.scheduleWithFixedDelay(job, initialDelay, delay, TimeUnit.SECONDS);
		submitted.put(job, future);
		return future;
	}

	/**
	 * The executor holds the job wrapped in its future, so the earlier submission is cancelled
	 * through that future: a pending run is dropped and a periodic one stops.
	 */
	private void cancelSubmitted(Job job) {
		Future previous = submitted.remove(job);
		if (previous != null) {
			previous.cancel(false);
		}
	}

	public synchronized Future addDependentJob(Job job, Job... jobs)
	{
		// At least one dependency is required; use addJob for independent work.
		if (jobs.length == 0) throw new IllegalArgumentException("No dependencies specified");
		
		// add job to keys map
		addJobKey(job);

		job.enqueue(this);
		
		Set<Job> unfinished = new HashSet<Job>();
		
		// Dependencies that are already done are not waited on. If none remain, the job is
		// submitted at once.
		for (Job j : jobs) {
			j.addDependent(job);
			if (!j.isDone()) {
				unfinished.add(j);
			}
		}
		Future future;
		if (unfinished.size() > 0) {
			dependenciesMap.put(job, unfinished);
			// Placeholder future until the last dependency finishes; its get() blocks until then.
			future = new QueueJobFuture();
			futures.put(job, (QueueJobFuture)future);
		}
		else {
			future = executor.submit(job);
		}
		return future;
	}

	/**
	 * @param finishedJob job that just finished running
	 * @param dependentJob job depending on the job that finished running
	 */
	synchronized void releaseDependency(Job finishedJob, Job dependentJob)
	{
		// Null when the dependent was submitted directly or has already been released.
		Set<Job> unfinished = dependenciesMap.get(dependentJob);
		if (unfinished != null) {
			unfinished.remove(finishedJob);

			// Last outstanding dependency finished: submit, and hand the real future to waiters.
			if (unfinished.size() == 0) {
				dependenciesMap.remove(dependentJob);
				Future future = executor.submit(dependentJob);

				QueueJobFuture jobFuture = futures.remove(dependentJob);
				if (jobFuture != null) {
					jobFuture.setFuture(future);
				}
			}
		}
	}

	/**
	 * Stands in until the job is submitted. It cannot be cancelled, and isDone is false until the
	 * real future is set.
	 */
	final class QueueJobFuture implements Future {

		private volatile Future future;
		private Object mutex = new Object();

		public synchronized void setFuture(Future future) {
			synchronized (mutex) {
				this.future = future;
				// wake up callers waiting in get()
				mutex.notifyAll();
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return future != null ? future.isDone() : false;
		}

		@Override
		public Object get() throws InterruptedException, ExecutionException {
			synchronized (mutex) {
				while (future == null) {
					try {
						mutex.wait();
					}
					catch (InterruptedException e) {
						// Interruption is rethrown unchecked rather than as InterruptedException.
						throw new RuntimeException("Interrupted !", e);
					}
				}
			}
			
			return future.get();
		}

		@Override
		public Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
			long limit = System.currentTimeMillis() + timeUnit.toMillis(timeout);
			synchronized (mutex) {
				while (future == null) {
					try {
						long togo = limit - System.currentTimeMillis();
						if (togo <= 0) throw new TimeoutException();
						mutex.wait(togo);
					}
					catch (InterruptedException e) {
						throw new RuntimeException("Interrupted !", e);
					}
				}
			}
			
			return future.get(limit - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}
	}
}
