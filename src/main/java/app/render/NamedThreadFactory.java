package app.render;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

	/**
	 * Owner of this factory; it is only null-checked when a thread is created.
	 */
	public final SessionData handler;

	/**
	 * Monotonically increasing index per-factory, starting at 1, used to
	 * make each thread name unique within this factory's lifetime.
	 */
	public final AtomicInteger threadCounter;

	/**
	 * The thread group under which all created threads are placed: the
	 * security manager's group if one is installed, else the creating thread's.
	 */
	public final ThreadGroup group;

	public NamedThreadFactory(SessionData handler) {
		this.handler = handler;
		this.threadCounter = new AtomicInteger(1);
		SecurityManager securityManager = System.getSecurityManager();
		this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		this.handler.getClass();
		// getAndIncrement keeps names distinct under concurrent calls; the first name ends in 1.
		String name = "tokenRequest-rest-request-" + this.threadCounter.getAndIncrement();
		ThreadGroup threadGroup = this.group;
		// A stack size of 0 lets the JVM pick the default.
		Thread thread = new Thread(threadGroup, runnable, name, 0L);
		// Daemon threads do not block JVM exit. Priority 5 is Thread.NORM_PRIORITY.
		thread.setDaemon(true);
		thread.setPriority(5);
		return thread;
	}

}
