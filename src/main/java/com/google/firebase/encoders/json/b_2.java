/*
 * Offers two shared instances, a for kind 0 and b for kind 1, and each forwards the value and its
 * context to a static writer on JsonDataEncoderBuilder.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

// Value encoder for strings (0) or booleans (1).
public final class b_2 implements ValueEncoder {
  public static final b_2 a =
      new b_2(0);
  public static final b_2 b =
      new b_2(1);

  public final int a_4;

  public b_2(int kind) {
    this.a_4 = kind;
  }


  @Override
  public final void encode(Object value, Object valueEncoderContext) {
    switch (a_4) {
      case 0:
        JsonDataEncoderBuilder.b((String) value, (ValueEncoderContext) valueEncoderContext);
        return;
      // Any kind other than 0 ends here, so the value is cast to Boolean.
      default:
        JsonDataEncoderBuilder.c((Boolean) value, (ValueEncoderContext) valueEncoderContext);
        return;
    }
  }
}
