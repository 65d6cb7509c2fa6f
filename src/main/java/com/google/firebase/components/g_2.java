package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;

// Provider returning either an empty optional provider or an empty set.
public final class g_2 implements Provider {
  /**
   * Shared instances: a supplies an empty OptionalProvider and b an empty set; any nonzero kind
   * behaves like b.
   */
  public static final g_2 a =
      new g_2(0);
  public static final g_2 b =
      new g_2(1);
  public final int a_4;

  public g_2(int kind) {
    this.a_4 = kind;
  }

  @Override
  public final Object get() {
    switch (a_4) {
      case 0:
        return OptionalProvider.a();
      default:
        return Collections.emptySet();
    }
  }
}
