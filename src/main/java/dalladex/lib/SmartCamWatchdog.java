/*
 * Background liveness poller for a smart camera server: the constructor starts a named thread at
 * once, and watch() probes the server until stopped is set.
 */
package dalladex.lib;

public class SmartCamWatchdog {
  public Thread thread;
  public volatile boolean stopped;
  public SmartCamServerAndClient server;

  public SmartCamWatchdog(SmartCamServerAndClient server) {
    this.server = server;
    this.thread = NamedThreadFactory.getInstance().newNamedThread(new DispatchRunnable5(this, 13), "SmartCamWatchdog");
    thread.start();
  }

  public final void watch() {
    try {
      while (true) {
        if (stopped) return;
        CheckAlive.Response checkAlive = server.checkAlive(new CheckAlive.Request());
        boolean alive = checkAlive != null && checkAlive.alive;
        // A missing or not-alive reply retries after 1 s; a live server is probed again only after
        // 10 s.
        long sleepMs = alive ? 1000 * 10 : 1000;
        if (stopped) return;
        Thread.sleep(sleepMs);
      }
    } catch (final InterruptedException e) {
      e.printStackTrace();
    }
  }
}
