// Stand-in for the game's PlacementInfo: the ingredients to place in a grid, and whether placing is impossible.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), true);
    private final List<Ingredient> ingredients;
    private final boolean impossibleToPlace;

    private PlacementInfo(List<Ingredient> ingredients, boolean impossibleToPlace) {
        this.ingredients = ingredients;
        this.impossibleToPlace = impossibleToPlace;
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        boolean impossible = ingredients.isEmpty() || ingredients.stream().anyMatch(Ingredient::isEmpty);
        return new PlacementInfo(List.copyOf(ingredients), impossible);
    }

    /**
     * Empty cells are dropped without recording which slot each ingredient fills, although the
     * game's class keeps such a slot map.
     */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        return create(ingredients.stream().flatMap(Optional::stream).toList());
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean isImpossibleToPlace() {
        return impossibleToPlace;
    }
}
