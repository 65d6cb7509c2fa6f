/*
 * Returns fixed keystore settings: a file name, the PKCS12 type, a constant password and no host
 * pattern; subclasses can override any getter, since none is final.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class KeyStoreConfig {
   @NotNull
   public String getKeyStoreFileName() {
      return "server.jks";
   }

   @Nullable
   public Pattern getHostPattern() {
      return null;
   }

   @NotNull
   public String getKeyStorePassword() {
      return "KEYSTORE_PASSWORD_PLACEHOLDER";
   }

   @NotNull
   public String getKeyStoreType() {
      return "PKCS12";
   }
}
