// Stand-in for Mekanism's chemical type (not its code): a named chemical with a tint and a block-atlas icon,
// kept in a small table filled by MekanismStandIn; gases make GasStacks.
package mekanism.api.chemical;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class Chemical {
    private static final Map<Identifier, Chemical> CHEMICALS = new LinkedHashMap<>();
    private final Identifier id;
    private final int tint;
    private final boolean gas;

    private Chemical(Identifier id, int tint, boolean gas) {
        this.id = id;
        this.tint = tint;
        this.gas = gas;
    }

    public static Chemical register(Identifier id, int tint, boolean gas) {
        if (CHEMICALS.containsKey(id)) {
            throw new IllegalStateException("Duplicate chemical " + id);
        }
        Chemical chemical = new Chemical(id, tint, gas);
        CHEMICALS.put(id, chemical);
        return chemical;
    }

    public static Chemical byId(Identifier id) {
        Chemical chemical = CHEMICALS.get(id);
        if (chemical == null) {
            throw new IllegalArgumentException("Unknown chemical " + id);
        }
        return chemical;
    }

    public Identifier getId() {
        return id;
    }

    public boolean isGas() {
        return gas;
    }

    public Identifier getIcon() {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "chemical/" + id.getPath());
    }

    public int getTint() {
        return tint;
    }

    /**
     * Builds an English name from the path, so water_vapor gives Water Vapor, whereas Mekanism
     * uses a translated name.
     */
    public Component getTextComponent() {
        return Component.literal(Arrays.stream(id.getPath().split("_")).filter(word -> !word.isEmpty())
            .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
