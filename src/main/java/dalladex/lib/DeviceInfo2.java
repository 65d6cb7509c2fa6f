/*
 * Takes one snapshot of device identifiers and build properties in the constructor, using
 * DeviceUtils and android.os.Build, and keeps them in public fields that toString prints.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;

public class DeviceInfo2 {

  public String imei, simSerialNumber, androidId;
  public int sdkVersion;
  public String model, productName, manufacturer, board, brand, hardware, device, buildId;

  public DeviceInfo2(Context context) {
    imei = DeviceUtils.getImei(context);
    simSerialNumber = DeviceUtils.getSimSerial(context);
    // Holds whatever DeviceUtils.getAndroidIdHash returns, not a raw platform field.
    androidId = DeviceUtils.getAndroidIdHash(context);

    sdkVersion = Build.VERSION.SDK_INT;
    // model comes from DeviceUtils.getDeviceName, while productName below holds Build.MODEL.
    model = DeviceUtils.getDeviceName();
    productName = Build.MODEL;
    manufacturer = Build.MANUFACTURER;
    board = Build.BOARD;
    brand = Build.BRAND;
    hardware = Build.HARDWARE;
    device = Build.DEVICE;
    buildId = Build.DISPLAY;
  }

  @Override
  public String toString() {
    // The labels differ from the field names: device prints as industrialDesign, buildId as
    // buildIdString, sdkVersion as osVersion and productName as name.
    return "Device{" +
            "manufacturer='" + manufacturer + '\'' +
            ", board='" + board + '\'' +
            ", brand='" + brand + '\'' +
            ", hardware='" + hardware + '\'' +
            ", industrialDesign='" + device + '\'' +
            ", buildIdString='" + buildId + '\'' +
            ", imei='" + imei + '\'' +
            ", simSerialNumber='" + simSerialNumber + '\'' +
            ", androidID='" + androidId + '\'' +
            ", osVersion=" + sdkVersion +
            ", model='" + model + '\'' +
            ", name='" + productName + '\'' +
            '}';
  }
}
