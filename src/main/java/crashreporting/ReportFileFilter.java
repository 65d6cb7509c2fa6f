/*
 * Passes each directory and name to one of two static checks on CrashlyticsReportPersistence,
 * chosen by mode, and returns that result as the filter's verdict.
 */
package crashreporting;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {

  public static final ReportFileFilter SESSION_FILTER = new ReportFileFilter(0);
  public static final ReportFileFilter REPORT_FILTER = new ReportFileFilter(1);

  /**
   * 0 selects f; any other value, not only 1, selects b.
   */
  public final int mode;


  public ReportFileFilter(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean accept(File file, String str) {
    switch (mode) {
      case 0:
        return CrashlyticsReportPersistence.f(file, str);
      default:
        return CrashlyticsReportPersistence.b(file, str);
    }
  }
}
