/*
 * Upgrades the schema from version 4 to 5 by adding two integer columns to workspec. Each is NOT
 * NULL with a default of -1, so existing rows receive that value.
 */
package app.prefs;

import app.db.SqlDatabase;
import app.db.migration.SchemaMigration;

public final class Migration4To5 extends SchemaMigration {
    public static final Migration4To5 INSTANCE = new Migration4To5();

    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public final void migrate(SqlDatabase db) {
        db.execSql(
                "ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1"
        );
        db.execSql(
                "ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1"
        );
    }
}
