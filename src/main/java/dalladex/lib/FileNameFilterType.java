/*
 * FilenameFilter whose integer type, fixed at construction, selects the static check that accept
 * delegates to. Four shared instances cover types 0 to 3.
 */
package dalladex.lib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter; the type selects which check is applied.
 */
public final class FileNameFilterType implements FilenameFilter {
    public static final FileNameFilterType DATABASE_FILTER = new FileNameFilterType(0);
    public static final FileNameFilterType SHARED_PREFS_FILTER = new FileNameFilterType(1);
    public static final FileNameFilterType WAL_FILTER = new FileNameFilterType(2);
    public static final FileNameFilterType DEFAULT_FILTER = new FileNameFilterType(3);
    public final int type;

    public FileNameFilterType(int type) {
        this.type = type;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // Types 0, 1 and 2 go to the isOtherDatabaseFile check of the three migration classes.
        // Type 3 and any other value fall to DeviceUtils.isStorageIdFile.
        switch (type) {
            case 0:
                return ResetSchemaMigration.isOtherDatabaseFile(dir, name);
            case 1:
                return ResetSchemaStrictMigration.isOtherDatabaseFile(dir, name);
            case 2:
                return AppDatabaseRebuildMigration.isOtherDatabaseFile(dir, name);
            default:
                return DeviceUtils.isStorageIdFile(dir, name);
        }
    }
}
