package app.sunmoon;

/**
 * One row of the device table: type 0 is a section title, 1 a label/value pair, 2 a value alone
 * spanning the row.
 */
public final class InfoRow {
    public final int type;
    public final String label;
    public final String value;

    public InfoRow(int type, String label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }
}
