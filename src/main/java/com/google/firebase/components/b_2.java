/*
 * Defers a lookup until get is called: the kind picks the static method, and the payload is cast
 * to a ComponentRegistrar for kinds 0 and 1 or to a String for any other kind.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

// Provider that dispatches on a to one of several lookup methods.
public final class b_2 implements Provider {
  public final int a;
  public final Object a_4;

  public b_2(Object payload, int kind) {
    this.a = kind;
    this.a_4 = payload;
  }

  @Override
  public final Object get() {
    switch (a) {
      case 0:
        return ComponentRuntime.b((ComponentRegistrar) a_4);
      case 1:
        return ComponentRuntime.Builder.a((ComponentRegistrar) a_4);
      default:
        return ComponentDiscovery.a((String) a_4);
    }
  }
}
