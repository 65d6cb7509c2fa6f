/*
 * Stores two arguments and a kind so that a two-argument static action can run later; run casts
 * both stored values to the types that the chosen action takes.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

// Runnable that dispatches on a to one of several two-argument actions.
public final class d_2 implements Runnable {
  public final int a;
  public final Object b;
  public final Object a_4;

  public d_2(Object firstArg, Object secondArg, int kind) {
    this.a = kind;
    this.b = firstArg;
    this.a_4 = secondArg;
  }

  @Override
  public final void run() {
    switch (a) {
      case 0:
        ComponentRuntime.d((OptionalProvider) b, (Provider) a_4);
        return;
      case 1:
        ComponentRuntime.c((LazySet) b, (Provider) a_4);
        return;
      // Every kind other than 0 and 1 comes here, so b must be a Map.Entry and a_4 an Event.
      default:
        EventBus.a((Map.Entry) b, (Event) a_4);
        return;
    }
  }
}
