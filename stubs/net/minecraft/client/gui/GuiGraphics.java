// Stand-in for Minecraft's GUI drawing: paints into an image and keeps the text drawn, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/**
 * Draws with AWT into an ARGB image and records each drawn string in texts, in order. The shadow
 * flag is ignored, unlike Minecraft, which draws a drop shadow when it is true.
 */
public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();
    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 8);
        return x + font.width(text);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && font.width(line + " " + word) > width) {
                drawString(font, line, x, y, color, false);
                y += 9;
                line = word;
            } else line = line.isEmpty() ? word : line + " " + word;
        }
        drawString(font, line, x, y, color, false);
    }

    public void writePng(Path file) throws IOException { ImageIO.write(image, "png", file.toFile()); }
}
