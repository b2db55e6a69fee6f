/*
 * A thread factory that gives each thread the prefix as its name and the daemon flag fixed at
 * construction.
 */
package thread.factory;

import java.util.concurrent.ThreadFactory;

/** ThreadFactory：创建带名字、可设为守护的线程 */
public final class NamedDaemonThreadFactory implements ThreadFactory {
    public final String prefix;        // 线程名
    public final boolean daemon;       // 是否守护线程

    public NamedDaemonThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override public Thread newThread(Runnable r) {
        // The prefix is used as the whole name with no counter, so every thread from one factory
        // has the same name.
        Thread t = new Thread(r, prefix);
        t.setDaemon(daemon);
        return t;
    }
}
