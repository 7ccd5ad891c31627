/*
 * Wraps an AWT Color built from red, green and blue components or from a hex string; static
 * factories hand out fixed colours, and ServerImage reads the wrapped Color through getColor when
 * it sets its drawing colour.
 */
package syteto.appserver;

import java.awt.Color;

/**
 * A colour of a ServerImage, given as RGB values or as a hex string "RRGGBB" (a leading '#' is allowed).
 */
public class ServerImageColor
{
	private Color color;

	public ServerImageColor(int red, int green, int blue)
	{
		color = new Color(red, green, blue);
	}

	public ServerImageColor(String hexColor)
	{
		// The string is trimmed and every '#' is removed before parsing in base 16, so "#00FF00"
		// gives green 255; the one-int Color constructor takes red from bits 16-23, green from
		// 8-15 and blue from 0-7.
		color = new Color(Integer.parseInt(hexColor.trim().replace("#", ""), 16));
	}

	public Color getColor()
	{
		return color;
	}

	// --- named colours

	public static ServerImageColor black() { return new ServerImageColor(0, 0, 0); }
	/**
	 * Each factory builds a new instance on every call.
	 */
	public static ServerImageColor white() { return new ServerImageColor(255, 255, 255); }
	public static ServerImageColor red() { return new ServerImageColor(255, 0, 0); }
	public static ServerImageColor blue() { return new ServerImageColor(0, 0, 255); }
	public static ServerImageColor darkgrey() { return new ServerImageColor(169, 169, 169); }
	public static ServerImageColor forestgreen() { return new ServerImageColor(34, 139, 34); }
	public static ServerImageColor prxLightgrey() { return new ServerImageColor("E8E8E8"); }
	public static ServerImageColor prxSecondaryValuegrey() { return new ServerImageColor("B0B0B0"); }
	public static ServerImageColor prxFailure() { return new ServerImageColor("FF6060"); }
}
