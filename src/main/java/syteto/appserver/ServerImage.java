package syteto.appserver;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A raster image drawn on the server and sent to the browser as GIF. Drawing uses the default
 * colour; texts come in three cell sizes (5x7, 6x8, 8x8 pixels per character plus one pixel
 * spacing), their x/y is the upper left corner of the text.
 */
public class ServerImage
{
	private String name;
	private BufferedImage image;
	private Graphics2D g;
	private ServerImageColor defaultColor = ServerImageColor.black();

	public ServerImage(String name, int width, int height, ServerImageColor backgroundColor)
	{
		this.name = name;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		g = image.createGraphics();
		g.setColor(backgroundColor.getColor());
		g.fillRect(0, 0, width, height);
		setDefaultColor(defaultColor);
	}

	public String getName() { return name; }

	public ServerImageColor getDefaultColor() { return defaultColor; }

	public void setDefaultColor(ServerImageColor color)
	{
		defaultColor = color;
		g.setColor(color.getColor());
	}

	public void drawPoint(int x, int y) { g.fillRect(x, y, 1, 1); }

	public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }

	public void drawRect(int x, int y, int width, int height) { g.drawRect(x, y, width, height); }

	public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }

	/** one pixel frame around the whole image */
	public void drawImageBorder(ServerImageColor color)
	{
		g.setColor(color.getColor());
		g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
		g.setColor(defaultColor.getColor());
	}

	/** arrow head of an x axis pointing right, tip at x+4 */
	public void drawXarrow(int x, int y)
	{
		for (int i = 0; i < 4; i++) drawLine(x + i, y - 3 + i, x + i, y + 3 - i);
	}

	/** arrow head of a y axis pointing up, tip at y */
	public void drawYarrow(int x, int y)
	{
		for (int i = 0; i < 4; i++) drawLine(x + 3 - i, y + i, x + 3 + i, y + i);
	}

	/** a star of 5x5 pixels centred on x/y */
	public void draw5x5Star(int x, int y)
	{
		drawLine(x - 2, y, x + 2, y);
		drawLine(x, y - 2, x, y + 2);
		drawLine(x - 2, y - 2, x + 2, y + 2);
		drawLine(x - 2, y + 2, x + 2, y - 2);
	}

	// --- text

	private void drawText(String text, int x, int y, int cellHeight, boolean bold)
	{
		g.setFont(new Font(Font.MONOSPACED, bold ? Font.BOLD : Font.PLAIN, cellHeight + 2));
		g.drawString(text, x, y + cellHeight);
	}

	public void draw5x7Text(String text, int x, int y) { drawText(text, x, y, 7, false); }

	/** text in colour fg on a box of colour bg */
	public void draw5x7Text(String text, int x, int y, ServerImageColor fg, ServerImageColor bg)
	{
		g.setColor(bg.getColor());
		g.fillRect(x - 1, y - 1, get5x7TextWidth(text) + 1, 9);
		g.setColor(fg.getColor());
		drawText(text, x, y, 7, false);
		g.setColor(defaultColor.getColor());
	}

	public void draw6x8Text(String text, int x, int y) { drawText(text, x, y, 8, false); }

	public void draw8x8Text(String text, int x, int y) { drawText(text, x, y, 8, true); }

	public int get5x7TextWidth(String text) { return text.length() * 6; }

	public int get6x8TextWidth(String text) { return text.length() * 7; }

	public int get8x8TextWidth(String text) { return text.length() * 9; }

	/** the image as GIF */
	public byte[] getImageBytes() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		return out.toByteArray();
	}
}
