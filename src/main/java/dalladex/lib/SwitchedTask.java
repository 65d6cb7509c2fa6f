/*
 * Config listener that routes each event by kind: 0 refreshes an LMService foreground state, and
 * any other value wakes EventVideoGenerationService waiters.
 */
package dalladex.lib;

public final class SwitchedTask implements ConfigSingleton.Listener {
  public final int kind;
  public final Object target;

  public SwitchedTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onEvent() {
    switch (kind) {
      case 0 -> ((LMService)target).updateForegroundState();
      default -> ((EventVideoGenerationService)target).notifyWaiters();
    }
  }
}
