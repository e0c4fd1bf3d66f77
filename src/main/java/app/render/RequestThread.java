/*
 * Runs one daemon worker thread that carries out queued blocking requests in FIFO order. enqueue
 * links a CacheSlot onto head and tail under the object's lock and notifies; run takes the head,
 * performs it outside the lock and records the outcome in the slot. Kind 1 opens a socket to host
 * key on port index, 2 starts key as a daemon thread with priority index, and 4 opens key as a URL
 * stream. state moves from 0 to 1 on success or to 2 on failure, so callers poll the returned
 * slot. The constructor also stores the JVM vendor and version in static fields that ErrorReporter
 * sends.
 */
package app.render;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public final class RequestThread implements Runnable {
    public CacheSlot head = null;

    public final CacheSlot openSocket(int port, String host) {
        return this.enqueue(1, port, host);
    }

    /**
     * Queues a request and returns its slot at once. count is the request kind, size the port or
     * priority, and state 0 marks it pending.
     */
    public final CacheSlot enqueue(int count, int size, Object payload) {
        CacheSlot queuedRequest = new CacheSlot();
        queuedRequest.state = 0;
        queuedRequest.count = count;
        queuedRequest.index = size;
        queuedRequest.key = payload;
        synchronized (this) {
            if (this.tail != null) {
                this.tail.next = queuedRequest;
                this.tail = queuedRequest;
            } else {
                this.tail = this.head = queuedRequest;
            }
            // Wakes the worker if it is waiting in run.
            this.notify();
        }
        return queuedRequest;
    }

    @Override
    public final void run() {
        while (true) {
            CacheSlot req;
            synchronized (this) {
                // stopped is checked only here, so a worker blocked in wait sees it only after the
                // next notify.
                do {
                    if (this.stopped) {
                        return;
                    }
                    req = this.head;
                    if (req != null) {
                        this.head = req.next;
                        // Clearing tail when the last request is taken makes the next enqueue
                        // start a fresh list instead of linking onto a slot already handed out.
                        if (this.head == null) {
                            this.tail = null;
                        }
                        break;
                    }
                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {
                    }
                } while (true);
            }
            try {
                if (req.count == 1) {
                    String host = (String) req.key;
                    if (host != null) {
                        // Every '/' is removed from the host string before the name lookup.
                        host = host.replace("/", "");
                    }
                    req.value = new Socket(InetAddress.getByName(host), req.index);
                } else if (req.count == 2) {
                    Thread worker = new Thread((Runnable) req.key);
                    worker.setDaemon(true);
                    worker.start();
                    // The priority is set after start, so the new thread begins at the priority
                    // inherited from this worker.
                    worker.setPriority(req.index);
                    req.value = worker;
                } else if (req.count == 4) {
                    req.value = new DataInputStream(((URL) req.key).openStream());
                }
                req.state = 1;
            } catch (ThreadDeath t) {
                throw t;
            } catch (Throwable ignored) {
                req.state = 2;
            }
        }
    }


    /**
     * Starts the worker at once, at priority 10 and as a daemon so it does not keep the JVM alive.
     * vendor and version keep "Unknown" and "1.6" only if reading the system properties throws,
     * and because they are static each new instance overwrites them.
     */
    public RequestThread() {
        stopped = false;
        vendor = "Unknown";
        version = "1.6";
        try {
            vendor = System.getProperty("java.vendor");
            version = System.getProperty("java.version");
        } catch (Exception ignored) {
        }
        stopped = false;
        this.thread = new Thread(this);
        this.thread.setPriority(10);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public CacheSlot tail = null;
    public boolean stopped = false;
    public final Thread thread;

    public static Font sharedQueue;

    public static String vendor;


    public static String version;
}
