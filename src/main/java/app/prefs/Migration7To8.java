/*
 * Upgrades the schema from version 7 to 8 by indexing workspec on period_start_time. IF NOT EXISTS
 * means the statement does not fail when the index already exists.
 */
package app.prefs;

import app.db.SqlDatabase;
import app.db.migration.SchemaMigration;

public final class Migration7To8 extends SchemaMigration {
    public static final Migration7To8 INSTANCE = new Migration7To8();

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public final void migrate(SqlDatabase db) {
        db.execSql(
                "\n"
                        + "    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n"
                        + "    "
        );
    }
}
