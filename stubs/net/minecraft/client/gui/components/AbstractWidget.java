// Stand-in for Minecraft's widget: bounds, message, active and focused state, tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Set tooltips are stored but never drawn, unlike Minecraft, which shows them on hover. Bounds are
 * final, whereas Minecraft widgets can be moved.
 */
public abstract class AbstractWidget {
    public boolean active = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) { return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height; }
    public void onClick(double mouseX, double mouseY) {}
    public boolean charTyped(char character, int modifiers) { return false; }
    public boolean keyPressed(int key, int scan, int modifiers) { return false; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        graphics.fill(x, y, x + width, y + height, active ? 0xFF5C5C5C : 0xFF2E2E2E);
        String text = font.plainSubstrByWidth(label(), width - 8);
        graphics.drawString(font, text, x + (width - font.width(text)) / 2, y + 6, active ? 0xFFFFFFFF : 0xFFA0A0A0, false);
    }

    protected String label() { return message.getString(); }
}
