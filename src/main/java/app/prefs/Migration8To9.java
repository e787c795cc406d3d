/*
 * Upgrades the schema from version 8 to 9 by adding run_in_foreground to workspec. It is a NOT
 * NULL integer whose default of 0 fills existing rows.
 */
package app.prefs;

import app.db.SqlDatabase;
import app.db.migration.SchemaMigration;

public final class Migration8To9 extends SchemaMigration {
    public static final Migration8To9 INSTANCE = new Migration8To9();

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public final void migrate(SqlDatabase db) {
        db.execSql(
                "ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0"
        );
    }
}
