package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * A unit of background work run inside LMService, picked by name from LMService.componentDescriptors.
 */
public interface ServiceComponent {

  String getName();

  /**
   * JobScheduler id cancelled once the component has stopped.
   */
  int getJobId();

  void start(Finish finish);

  void stop();

  interface Finish {
    void onFinish();
  }

  /**
   * Base of the pending task manager held in DallaDex.pendingTask.
   */
  abstract class Base {

  public Context context;
  public DallaDex config;
  /**
   * Every trigger method returns without effect until markStarted() has run.
   */
  public volatile boolean started = false;

  public Base(DallaDex sdkInstance) {
    context = sdkInstance.getContext();
    this.config = sdkInstance;
    // Initializing LMLogger separately since it is singleton
    LMLogger.getInstance(context);
    // A topic subscriber is created for every instance
    new TopicSubscriber(sdkInstance);
  }

  public synchronized void triggerEventVideoGeneration() {
    if (started == false)
      return;
    // notifyAll needs the monitor held. Waiters on WAIT_LOCK are woken before the component is
    // started.
    synchronized(EventVideoGenerationService.WAIT_LOCK) {
      EventVideoGenerationService.WAIT_LOCK.notifyAll();
    }
    LMService.startComponent(config, "EventVideoGenerationServiceComp", true);
  }

  public synchronized void triggerNotificationReply() {
    if (started == false)
      return;
    LMService.startComponent(config, "NotificationReplyServiceComp", true);
  }

  public synchronized void triggerPostUploadStatistics() {
    if (started == false)
      return;
    LMService.startComponent(config, "PostUploadStatisticsServiceComp", true);
  }

  public synchronized void triggerFileUpload() {
    if (started == false)
      return;
    LMService.startComponent(config, "FileUploadServiceComp", true);
  }

  public synchronized void markStarted() {
    started = true;
  }

  public abstract void execute(@Nullable Consumer<Boolean> responseConsumer);

  public synchronized void halt() {
    // This base version always throws NullPointerException.
    throw null;
  }
  }
}
