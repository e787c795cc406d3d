/*
 * Pairs a fixed number and drawable icon with a label that can be replaced after construction.
 */
package app.sunmoon;

import android.graphics.drawable.Drawable;

public final class LabelledIcon{
	public final int number;
	public String label;
	public final Drawable icon;
	public LabelledIcon(int number, String label, Drawable icon){
		this.number = number;
		this.label = label;
		this.icon = icon;
	}
}
