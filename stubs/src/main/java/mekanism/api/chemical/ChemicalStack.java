// Stand-in for Mekanism's chemical stack (not its code): an amount (mB) of a chemical, read as recipe JSON
// {"chemical": "mekanism:oxygen", "amount": 10}. The recipe viewer finds it by its package and "Stack" name.
package mekanism.api.chemical;

import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ChemicalStack {
    private final Chemical chemical;
    private final long amount;

    ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public static ChemicalStack of(Chemical chemical, long amount) {
        return chemical.isGas() ? new GasStack(chemical, amount) : new ChemicalStack(chemical, amount);
    }

    public static ChemicalStack fromJson(JsonObject json) {
        return of(Chemical.byId(Identifier.parse(json.get("chemical").getAsString())), json.get("amount").getAsLong());
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("chemical", chemical.getId().toString());
        json.addProperty("amount", amount);
        return json;
    }

    public boolean isEmpty() {
        return amount <= 0;
    }

    public long getAmount() {
        return amount;
    }

    public Chemical getType() {
        return chemical;
    }

    public Component getTextComponent() {
        return chemical.getTextComponent();
    }

    public int getChemicalTint() {
        return chemical.getTint();
    }

    @Override
    public String toString() {
        return amount + " " + chemical;
    }
}
