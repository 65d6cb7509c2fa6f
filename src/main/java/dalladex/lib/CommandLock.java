package dalladex.lib;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Orders the commands of one kind: exclusive commands run alone, concurrent ones may overlap each
 * other but not an exclusive one.
 */
public class CommandLock {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    public void acquireExclusive() {
        lock.writeLock().lock();
    }

    public void releaseExclusive() {
        lock.writeLock().unlock();
    }

    public void acquireShared() {
        lock.readLock().lock();
    }

    public void releaseShared() {
        lock.readLock().unlock();
    }
}
