package dalladex.lib;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Key store settings for cameras from API 2029 on, whose certificate is not issued for the link
 * address: the host name is accepted when it is the camera's address.
 */
public class ServerKeyStoreConfig extends KeyStoreConfig {
   @Nullable
   @Override
   public Pattern getHostPattern() {
      return Pattern.compile(Pattern.quote(SmartCameraImpl.cameraHost()));
   }
}
