/*
 * Carries three untyped values and forwards them, cast to fixed types, to one of two static calls:
 * execute passes them to DefaultScheduler.b as scheduler, transport context and event, and invoke
 * passes them with the given listener to DefaultAnalyticsCollector.k0 as event time, track groups
 * and track selections.
 */
package callbacks;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.ListenerSet;

public final class DeferredCall implements SynchronizationGuard.CriticalSection, ListenerSet.Event {
  /**
   * Whoever builds the object must choose value types that fit the interface method that will
   * later run, because a mismatch only throws ClassCastException when that call is made.
   */
  public final Object first;
  public final Object second;
  public final Object third;

  public DeferredCall(Object first, Object second, Object third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final Object execute() {
    return DefaultScheduler.b((DefaultScheduler) first, (TransportContext) second, (EventInternal) third);
  }

  @Override
  public final void invoke(Object listener) {
    DefaultAnalyticsCollector.k0((AnalyticsListener.EventTime) first, (TrackGroupArray) second, (TrackSelectionArray) third, (AnalyticsListener) listener);
  }
}
