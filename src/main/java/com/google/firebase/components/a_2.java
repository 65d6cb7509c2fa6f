/*
 * Keeps a selector and a payload fixed at construction; each create call passes the payload and
 * the container to the static method that the selector picks.
 */
package com.google.firebase.components;

import com.google.firebase.crashlytics.CrashlyticsRegistrar;

// Component factory that dispatches on a to one of several creation methods.
public final class a_2 implements ComponentFactory {
  public final int a;
  public final Object a_4;

  public a_2(Object payload, int kind) {
    this.a = kind;
    this.a_4 = payload;
  }

  @Override
  public final Object create(ComponentContainer componentContainer) {
    switch (a) {
      case 0:
        return Component.c(a_4, componentContainer);
      case 1:
        return Component.a(a_4, componentContainer);
      case 2:
        return Component.b(a_4, componentContainer);
      // Any selector other than 0, 1 or 2 ends here, so the payload must then be a
      // CrashlyticsRegistrar or the cast throws ClassCastException.
      default:
        return CrashlyticsRegistrar.a((CrashlyticsRegistrar) a_4, componentContainer);
    }
  }
}
