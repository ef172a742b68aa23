/*
 * Client screen that shows a JSON snapshot of reward rows and default texts, and turns clicks into
 * requests passed to a pluggable sender. Each reply arrives in receive, which builds a fresh
 * screen and keeps the open tab and the selected row from any reward screen already shown. init
 * rebuilds every widget from the snapshot and the draft fields, so the drafts are what survive
 * rebuildWidgets. Every request starts from request(), which repeats the current search and page
 * so the reply can restore the same view.
 */
package pt.brivono.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

import pt.brivono.network.RewardNetwork;

public final class RewardScreen extends Screen {
    /**
     * Snapshot read by this screen: search, task, goal, challenge, rows, page, total, size, error
     * and chronicles; each row carries id, amount, title and override.
     */
    private final JsonObject data;
    /**
     * Receives an action name (list, save, reset or defaults) and its JSON body; the one-argument
     * constructor routes it to RewardNetwork.request.
     */
    private final BiConsumer<String, JsonObject> sender;
    private boolean defaultsTab;
    private JsonObject selected;
    /**
     * Drafts hold text-box contents between rebuilds; responders write them on every edit, and
     * init feeds them back into the new boxes.
     */
    private String searchDraft;
    private String amountDraft = "";
    private String taskDraft;
    private String goalDraft;
    private String challengeDraft;
    /**
     * Stays null until the list tab has been built once, so keyPressed checks for null.
     */
    private EditBox searchBox;
    private EditBox amountBox;
    /**
     * Index of the first shown row in the current rows array; clamped in init and mouseScrolled.
     */
    private int scroll;
    /**
     * Rows that fit on screen, one per 24 pixels after 145 pixels of other layout, at least 1; a
     * height of 385 gives (385-145)/24 = 10.
     */
    private int visible;
    /**
     * Layout columns set in init: left margin, half the width, and the start of the right-hand
     * detail panel.
     */
    private int left;
    private int right;
    private int half;

    public RewardScreen(JsonObject data) { this(data, RewardNetwork::request); }

    public RewardScreen(JsonObject data, BiConsumer<String, JsonObject> sender) {
        super(text("title"));
        this.data = data;
        this.sender = sender;
        // Each of these keys must be present; Gson's get returns null for a missing key, so
        // getAsString fails here with a NullPointerException.
        this.searchDraft = data.get("search").getAsString();
        this.taskDraft = data.get("task").getAsString();
        this.goalDraft = data.get("goal").getAsString();
        this.challengeDraft = data.get("challenge").getAsString();
    }

    /**
     * Parses the reply and replaces the current screen; the text must be a JSON object or parsing
     * throws.
     */
    public static void receive(String json) {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        var client = Minecraft.getInstance();
        var screen = new RewardScreen(data);
        // The tab and selection carry over only from an open reward screen; the old selection is
        // matched by id in the new rows and its amount draft takes the fresh value, and if the id
        // is gone nothing is selected.
        if (client.screen instanceof RewardScreen current) {
            screen.defaultsTab = current.defaultsTab;
            if (current.selected != null) {
                for (JsonElement element : data.getAsJsonArray("rows")) {
                    var row = element.getAsJsonObject();
                    if (row.get("id").equals(current.selected.get("id"))) {
                        screen.selected = row;
                        screen.amountDraft = row.get("amount").getAsString();
                    }
                }
            }
        }
        client.setScreen(screen);
    }

    /**
     * All screen text is looked up under gui.brivono.<key>; text("save") uses gui.brivono.save.
     */
    private static Component text(String key, Object... args) { return Component.translatable("gui.brivono." + key, args); }

    /**
     * Every button is 20 pixels tall and registered as a widget, so rebuildWidgets removes it
     * along with the rest.
     */
    private Button button(Component label, int x, int y, int width, Runnable action) {
        return addRenderableWidget(Button.builder(label, b -> action.run()).bounds(x, y, width, 20).build());
    }

    /**
     * Boxes accept at most 128 characters; the responder fires on each change and keeps the
     * matching draft in step.
     */
    private EditBox edit(String value, int x, int y, int width, Consumer<String> response) {
        var box = new EditBox(font, x, y, width, 20, Component.empty());
        box.setMaxLength(128);
        box.setValue(value);
        box.setResponder(response);
        return addRenderableWidget(box);
    }

    @Override
    protected void init() {
        // Example for a 400 by 300 screen: half is 200, the detail column starts at 209, visible
        // is (300-145)/24 = 6, and tabs are min(180, 175) = 175 wide.
        left = 20;
        half = width / 2;
        right = half + 9;
        visible = Math.max(1, (height - 145) / 24);
        int tabWidth = Math.min(180, half - 25);
        button(text("advancements"), left, 31, tabWidth, () -> { defaultsTab = false; rebuildWidgets(); });
        button(text("defaults"), half + 5, 31, tabWidth, () -> { defaultsTab = true; rebuildWidgets(); });
        button(Component.translatable("gui.done"), width - 80, height - 26, 60, this::onClose);
        // The defaults tab gets only three text boxes and a save button, then returns before any
        // list widget is built.
        if (defaultsTab) {
            edit(taskDraft, left, 84, width - 40, value -> taskDraft = value);
            edit(goalDraft, left, 128, width - 40, value -> goalDraft = value);
            edit(challengeDraft, left, 172, width - 40, value -> challengeDraft = value);
            // Saving defaults sends the three drafts with the current search and page, so the
            // reply can still restore the list view.
            button(text("save_defaults"), left, 199, Math.min(250, width - 110), () -> {
                JsonObject request = request();
                request.addProperty("task", taskDraft);
                request.addProperty("goal", goalDraft);
                request.addProperty("challenge", challengeDraft);
                sender.accept("defaults", request);
            });
            return;
        }
        // Width leaves room for the 52-pixel search button starting at half - 61, but never drops
        // below 55.
        searchBox = edit(searchDraft, left, 57, Math.max(55, half - 87), value -> searchDraft = value);
        // A new search always starts from page 0.
        button(text("search"), half - 61, 57, 52, () -> page(0));
        JsonArray rows = data.getAsJsonArray("rows");
        // Scroll is clamped to 0..rows-visible so a shorter reply cannot leave the list scrolled
        // past its end; 8 rows with 6 visible allow 0 to 2.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visible)));
        for (int i = scroll; i < Math.min(rows.size(), scroll + visible); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            Component title = label(row);
            String id = row.get("id").getAsString();
            // Titles are trimmed to the left column before the amount is appended; the full title
            // and id stay in the tooltip.
            String shortTitle = font.plainSubstrByWidth(title.getString(), Math.max(20, half - 92));
            String label = shortTitle + "  " + row.get("amount").getAsString() + " €";
            // Each button sits 24 pixels below the one before, counted from the first shown row; a
            // click selects that row and loads its amount as the draft.
            Button entry = button(Component.literal(label), left, 84 + (i - scroll) * 24, half - left - 9, () -> {
                selected = row;
                amountDraft = row.get("amount").getAsString();
                rebuildWidgets();
            });
            entry.setTooltip(Tooltip.create(title.copy().append("\n" + id)));
        }
        // The amount editor and the save and reset buttons exist only while a row is selected;
        // both buttons send the row id and the amount draft.
        if (selected != null) {
            amountBox = edit(amountDraft, right, 143, Math.max(70, width - right - 20), value -> amountDraft = value);
            button(text("save"), right, 170, Math.max(70, width - right - 20), () -> save("save"));
            button(text("reset"), right, 194, Math.max(70, width - right - 20), () -> save("reset"));
        }
        // Previous is off on page 0 and next is off once (page + 1) * size reaches total; page 1,
        // size 8, total 16 gives 16 < 16, false, so next is off.
        int page = data.get("page").getAsInt();
        int total = data.get("total").getAsInt();
        int size = data.get("size").getAsInt();
        Button previous = button(Component.literal("←"), left, height - 26, 30, () -> page(page - 1));
        previous.active = page > 0;
        Button next = button(Component.literal("→"), left + 36, height - 26, 30, () -> page(page + 1));
        next.active = (page + 1) * size < total;
    }

    /**
     * Titles arrive as serialized chat components; getOrThrow turns a malformed title into an
     * exception during init or render.
     */
    private static Component label(JsonObject row) {
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, row.get("title")).getOrThrow();
    }

    /**
     * Base body for every request: the search draft, the current page and a page size of 8.
     */
    private JsonObject request() {
        JsonObject json = new JsonObject();
        json.addProperty("search", searchDraft);
        json.addProperty("page", data.get("page").getAsInt());
        json.addProperty("size", 8);
        return json;
    }

    /**
     * Negative page numbers are clamped to 0 before the list request goes out.
     */
    private void page(int value) {
        JsonObject request = request();
        request.addProperty("page", Math.max(0, value));
        sender.accept("list", request);
    }

    /**
     * Called only from buttons built while a row is selected; the amount goes as the raw draft
     * text.
     */
    private void save(String action) {
        JsonObject request = request();
        request.addProperty("id", selected.get("id").getAsString());
        request.addProperty("value", amountDraft);
        sender.accept(action, request);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Either of the two listed keys, while the search box has focus, runs the search from page
        // 0 and consumes the key press.
        if ((key == 257 || key == 335) && searchBox != null && searchBox.isFocused()) {
            page(0);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Applies only on the list tab, over the left column between the first row and the footer;
        // one wheel step moves one row.
        if (!defaultsTab && mouseX < half && mouseY >= 84 && mouseY < height - 50) {
            int maxScroll = Math.max(0, data.getAsJsonArray("rows").size() - visible);
            // Scrolling down (negative scrollY) moves forward; the result is clamped, and an
            // unchanged value falls through to the default handling.
            int next = Math.max(0, Math.min(maxScroll, scroll + (scrollY < 0 ? 1 : -1)));
            if (next != scroll) {
                scroll = next;
                rebuildWidgets();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Empty because render paints its own full-screen backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Layered fills draw the outer frame, the inner panel and the divider between list and
        // details.
        graphics.fill(0, 0, width, height, 0xFF17201C);
        graphics.fill(10, 8, width - 10, height - 8, 0xFF7B5838);
        graphics.fill(13, 11, width - 13, height - 11, 0xFFE6D6AF);
        graphics.fill(half - 1, 80, half, height - 53, 0xFFB59C70);
        graphics.drawString(font, title, left, 15, 0xFF3B2A18, false);
        if (defaultsTab) {
            graphics.drawString(font, text("task"), left, 71, 0xFF3B2A18, false);
            graphics.drawString(font, text("goal"), left, 115, 0xFF3B2A18, false);
            graphics.drawString(font, text("challenge"), left, 159, 0xFF3B2A18, false);
        } else if (selected != null) {
            graphics.drawString(font, font.plainSubstrByWidth(label(selected).getString(), width - right - 20), right, 87, 0xFF294B39, false);
            graphics.drawString(font, font.plainSubstrByWidth(selected.get("id").getAsString(), width - right - 20), right, 102, 0xFF705D40, false);
            graphics.drawString(font, text("value"), right, 128, 0xFF3B2A18, false);
            // The override flag picks whether the value is labelled custom or automatic.
            graphics.drawString(font, text(selected.get("override").getAsBoolean() ? "custom" : "automatic"), right, 115, 0xFF705D40, false);
        } else {
            graphics.drawWordWrap(font, text("choose"), right, 90, Math.max(50, width - right - 20), 0xFF3B2A18);
        }
        if (!defaultsTab) {
            // Page count is total divided by 8 rounded up, at least 1; a total of 17 gives
            // (17+7)/8 = 3.
            graphics.drawString(font, text("page", data.get("page").getAsInt() + 1, Math.max(1, (data.get("total").getAsInt() + 7) / 8), data.get("total").getAsInt()), left + 77, height - 21, 0xFF3B2A18, false);
            if (data.getAsJsonArray("rows").size() > visible) {
                // Scrollbar shows only when rows overflow: with a 156-pixel track, 8 rows and 6
                // visible, the thumb is 156*6/8 = 117 tall, and at scroll 2 it starts at 84 +
                // 39*2/2 = 123.
                int trackHeight = Math.max(10, height - 144);
                int thumbHeight = Math.max(8, trackHeight * visible / data.getAsJsonArray("rows").size());
                int thumbY = 84 + (trackHeight - thumbHeight) * scroll / Math.max(1, data.getAsJsonArray("rows").size() - visible);
                graphics.fill(half - 6, 84, half - 3, 84 + trackHeight, 0xFFC0AA7A);
                graphics.fill(half - 6, thumbY, half - 3, thumbY + thumbHeight, 0xFF56704E);
            }
        }
        // A non-empty error is shown in red as a translation key; otherwise the status line
        // reflects the chronicles flag.
        String error = data.get("error").getAsString();
        Component status = !error.isEmpty() ? Component.translatable(error)
                : text(data.get("chronicles").getAsBoolean() ? "future_only" : "wallet_missing");
        // Below 270 pixels of height, the defaults tab moves the status under the tabs, while the
        // list tab keeps it at the bottom narrowed to the left column.
        int statusY = height < 270 && defaultsTab ? 57 : height - 47;
        int statusWidth = height < 270 && !defaultsTab ? Math.max(50, half - left - 10) : width - 40;
        graphics.drawString(font, font.plainSubstrByWidth(status.getString(), statusWidth), left, statusY,
                error.isEmpty() ? 0xFF705D40 : 0xFFA02C27, false);
        // Widgets are drawn last, on top of the panels and text.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
