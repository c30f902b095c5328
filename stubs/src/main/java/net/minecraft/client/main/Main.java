// Stand-in for the game's start (Main): starts the in-process server and the client, runs the mods' entrypoints
// through the stand-in loader, joins the player, then runs one command per line from standard input and prints what it did.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.recipe.v1.sync.ClientRecipeSynchronizedEvent;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static boolean entrypointsRun;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final MinecraftServer server;
    private final boolean creative;
    private ServerPlayer serverPlayer;
    private int nextContainerId = 1;
    private int mouseX = -1;
    private int mouseY = -1;
    private boolean running = true;

    private Main(MinecraftServer server, boolean creative) {
        this.server = server;
        this.creative = creative;
    }

    public static void main(String[] args) throws IOException {
        Main main = start(args);
        System.out.println("ready: " + main.minecraft.player.getRecipeBook().getCollections().size()
                + " recipes in the recipe book, GUI " + main.minecraft.guiWidth + "x" + main.minecraft.guiHeight);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (main.running && (line = in.readLine()) != null) {
            System.out.print(main.run(line));
            System.out.flush();
        }
    }

    public static Main start(String[] args) {
        Path datapack = null;
        Path gameDir = Path.of(".");
        int width = 480;
        int height = 270;
        boolean creative = false;
        boolean vanilla = false;
        boolean withoutMods = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--datapack" -> datapack = Path.of(args[++i]);
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                // Width and height set the GUI-scaled size directly; in the game these options
                // give the window size in pixels (854x480 by default), which the GUI scale then
                // divides.
                case "--width" -> width = Integer.parseInt(args[++i]);
                case "--height" -> height = Integer.parseInt(args[++i]);
                case "--creative" -> creative = true;
                case "--vanilla-server" -> vanilla = true;
                case "--without-mods" -> withoutMods = true;
                // Unknown options throw here; the game's option parser accepts unrecognised
                // options and ignores them.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Bootstrap.bootStrap();
        FabricLoaderImpl.configure(gameDir, !withoutMods);
        Main main = new Main(new MinecraftServer(datapack, vanilla), creative);
        main.minecraft.guiWidth = width;
        main.minecraft.guiHeight = height;
        // A null screen just leaves no screen open; the game's setScreen with no level loaded
        // opens the title screen instead.
        main.minecraft.setScreenAndShow(null);
        // The mods initialise once per process, like in the game.
        if (!entrypointsRun) {
            entrypointsRun = true;
            // Fabric Loader runs these from inside the client's constructor, before any world or
            // server exists; here they run after both the server and the client have been created.
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        }
        main.join();
        return main;
    }

    private void join() {
        serverPlayer = server.placeNewPlayer(creative);
        LocalPlayer player = new LocalPlayer(new ClientPacketListener(serverPlayer), creative);
        serverPlayer.inventoryMenu.remote = player.inventoryMenu;
        minecraft.level = new ClientLevel();
        minecraft.gameMode = new MultiPlayerGameMode(player.connection);
        minecraft.player = player;
        serverPlayer.inventoryMenu.broadcastChanges();
        server.syncDataPackContents(serverPlayer, true);
        syncClientRecipes();
    }

    // The client's half of a recipe sync: the recipe book gets the display entries of the recipes the server's book holds.
    private void syncClientRecipes() {
        RecipeManager recipes = server.getRecipeManager();
        List<RecipeCollection> collections = new ArrayList<>();
        for (RecipeDisplayEntry entry : recipes.allDisplays()) {
            RecipeHolder<?> holder = recipes.getRecipeFromDisplay(entry.id());
            if (holder != null && serverPlayer.getRecipeBook().contains(holder.id())) {
                // Each recipe gets a collection of its own; the game's client recipe book groups
                // recipes that share a group into one collection per category.
                collections.add(new RecipeCollection(List.of(entry)));
            }
        }
        minecraft.player.getRecipeBook().setCollections(collections);
        ClientRecipeSynchronizedEvent.EVENT.invoker().onRecipesSynchronized(minecraft, recipes.allDisplays());
    }

    // Runs one command and returns what it printed (overlay messages included).
    public String run(String command) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(out);
        try {
            Screen before = minecraft.screen;
            execute(command.strip(), out);
            if (minecraft.player != null && minecraft.screen == null && minecraft.player.containerMenu != minecraft.player.inventoryMenu) {
                closeContainer();
            }
            if (minecraft.screen != before) {
                out.println("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
            }
            // As in the game, a frame is drawn after every input, so what the screen works out while drawing
            // (hover, layout) follows the last command; `render` prints the one it draws.
            if (minecraft.screen != null && !command.strip().startsWith("render")) {
                drawFrame(minecraft.screen);
            }
        } catch (RuntimeException exception) {
            out.println("error: " + exception);
            exception.printStackTrace();
        } finally {
            System.setOut(stdout);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void execute(String command, PrintStream out) {
        String[] words = command.split("\\s+");
        String rest = command.contains(" ") ? command.substring(command.indexOf(' ') + 1) : "";
        Screen screen = minecraft.screen;
        boolean needsScreen = List.of("render", "click", "release", "scroll", "key", "type").contains(words[0]);
        boolean needsPlayer = List.of("open", "give", "inventory", "reload", "disconnect").contains(words[0]);
        if (needsScreen && screen == null) {
            out.println("no screen");
            return;
        }
        if (needsPlayer && minecraft.player == null) {
            out.println("not connected");
            return;
        }
        switch (words[0]) {
            case "" -> { }
            case "open" -> open(words[1], out);
            case "give" -> give(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1, out);
            case "inventory" -> listInventory(out);
            case "render" -> {
                String frame = drawFrame(screen);
                out.print(frame.endsWith("\n") || frame.isEmpty() ? frame : frame + "\n");
            }
            case "click" -> {
                moveMouse(words);
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, button(words));
                // Only the allow event fires; Fabric API also fires the before and after click
                // events around the screen's own handler. A veto counts as handled, since the
                // screen never sees the click.
                boolean handled = ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)
                        ? screen.mouseClicked(event, false) : true;
                out.println(describeInput(command, handled));
            }
            case "release" -> {
                moveMouse(words);
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, button(words));
                boolean handled = ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event)
                        ? screen.mouseReleased(event) : true;
                out.println(describeInput(command, handled));
            }
            case "scroll" -> {
                moveMouse(words);
                double delta = Double.parseDouble(words[3]);
                boolean handled = ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, mouseX, mouseY, 0, delta)
                        ? screen.mouseScrolled(mouseX, mouseY, 0, delta) : true;
                out.println(describeInput(command, handled));
            }
            case "key" -> {
                KeyEvent event = new KeyEvent(keyCode(words[1]), 0,
                        words.length > 2 && words[2].equals("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0);
                // Only allowKeyPress fires; Fabric API's beforeKeyPress and afterKeyPress events
                // are not fired here.
                boolean handled = ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)
                        ? screen.keyPressed(event) : true;
                out.println(describeInput(command, handled));
            }
            case "type" -> {
                rest.codePoints().forEach(codepoint -> {
                    Screen current = minecraft.screen;
                    CharacterEvent event = new CharacterEvent(codepoint, 0);
                    if (current != null && ScreenKeyboardEvents.allowCharType(current).invoker().allowCharType(current, event)) {
                        current.charTyped(event);
                    }
                });
                out.println("typed " + rest.codePointCount(0, rest.length()) + " characters");
            }
            case "clipboard" -> {
                minecraft.keyboardHandler.setClipboard(rest);
                out.println("clipboard: " + rest);
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    if (minecraft.screen != null) {
                        minecraft.screen.tick();
                    }
                    server.tick();
                }
                out.println("ticked " + count);
            }
            case "reload" -> {
                server.reload();
                syncClientRecipes();
                out.println("reloaded: " + server.getRecipeManager().getRecipes().size() + " recipes");
            }
            case "disconnect" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
                server.removePlayer(serverPlayer);
                serverPlayer = null;
                minecraft.player = null;
                minecraft.level = null;
                minecraft.gameMode = null;
                minecraft.setScreenAndShow(null);
                out.println("disconnected");
            }
            case "quit" -> {
                running = false;
                out.println("bye");
            }
            default -> out.println("unknown command: " + words[0]);
        }
    }

    private String drawFrame(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        // Fabric API also fires a screen event before the screen draws; only this after event is
        // fired here, with a partial tick of 0.
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, mouseX, mouseY, 0);
        return graphics.describe();
    }

    private void open(String what, PrintStream out) {
        LocalPlayer player = minecraft.player;
        closeContainer();
        if (what.equals("inventory")) {
            minecraft.setScreenAndShow(new InventoryScreen(player.inventoryMenu, player.getInventory(), Component.literal("Inventory")));
        } else if (what.equals("crafting")) {
            int id = nextContainerId;
            nextContainerId = nextContainerId % 100 + 1;
            CraftingMenu serverMenu = new CraftingMenu(id, serverPlayer.getInventory());
            CraftingMenu clientMenu = new CraftingMenu(id, player.getInventory());
            serverMenu.remote = clientMenu;
            serverPlayer.containerMenu = serverMenu;
            player.containerMenu = clientMenu;
            serverMenu.broadcastChanges();
            minecraft.setScreenAndShow(new CraftingScreen(clientMenu, player.getInventory(), Component.literal("Crafting")));
        } else {
            out.println("open inventory|crafting");
            return;
        }
        out.println("opened " + what + " (container " + player.containerMenu.containerId + ")");
    }

    // Closing a container returns its grid to the inventory and goes back to the inventory menu on both sides.
    private void closeContainer() {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            if (serverPlayer.containerMenu instanceof AbstractCraftingMenu menu) {
                for (Slot slot : menu.getInputGridSlots()) {
                    serverPlayer.getInventory().add(slot.getItem());
                    slot.set(ItemStack.EMPTY);
                }
            }
            serverPlayer.containerMenu = serverPlayer.inventoryMenu;
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            serverPlayer.inventoryMenu.broadcastChanges();
        }
    }

    private void give(Identifier id, int count, PrintStream out) {
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            out.println("unknown item: " + id);
            return;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        boolean fit = serverPlayer.getInventory().add(stack);
        server.tick();
        out.println("gave " + count + " " + id + (fit ? "" : " (" + stack.getCount() + " did not fit)"));
    }

    private void listInventory(PrintStream out) {
        LocalPlayer player = minecraft.player;
        AbstractContainerMenu menu = player.containerMenu;
        out.println("menu: " + (menu instanceof CraftingMenu ? "crafting" : "inventory") + " #" + menu.containerId
                + " state " + menu.getStateId());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (!player.getInventory().getItem(i).isEmpty()) {
                out.println("slot " + i + ": " + describe(player.getInventory().getItem(i)));
            }
        }
        if (menu instanceof AbstractCraftingMenu crafting) {
            List<Slot> grid = crafting.getInputGridSlots();
            for (int i = 0; i < grid.size(); i++) {
                if (!grid.get(i).getItem().isEmpty()) {
                    out.println("grid " + i + ": " + describe(grid.get(i).getItem()));
                }
            }
            if (!crafting.getResultSlot().getItem().isEmpty()) {
                out.println("result: " + describe(crafting.getResultSlot().getItem()));
            }
        }
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private void moveMouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    private static int button(String[] words) {
        return words.length > 3 && words[3].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
    }

    // GLFW key codes by name (letters and digits are their ASCII codes). GLFW is not initialised: that would load its natives.
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER,
        "TAB", GLFW.GLFW_KEY_TAB, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "DELETE", GLFW.GLFW_KEY_DELETE,
        "LEFT", GLFW.GLFW_KEY_LEFT, "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN,
        "SPACE", GLFW.GLFW_KEY_SPACE);

    private static int keyCode(String name) {
        String key = name.toUpperCase();
        if (key.length() == 1 && (key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' || key.charAt(0) >= '0' && key.charAt(0) <= '9')) {
            return key.charAt(0);
        }
        Integer code = KEYS.get(key);
        if (code == null) {
            throw new IllegalArgumentException("Unknown key " + name);
        }
        return code;
    }

    private static String describeInput(String command, boolean handled) {
        return command + ": " + (handled ? "handled" : "not handled");
    }
}
