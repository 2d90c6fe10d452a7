/*
 * Holds one label and its value, both as text.
 */
package app.forum.model;

public class StatisticRow {
	public String label;
	public String value;
}
