/*
 * Plain mutable holder for one flag, number, count and two strings, each starting at false, zero
 * or empty.
 */
package app.sunmoon;

// ============================================================
// SettingsHolder
// ============================================================

public final class SettingsHolder {
	public boolean enabled = false;
	public double  value = 0;
	public String  label = "";
	public int     count = 0;
	public String  text = "";
}
