// Stand-in for Mekanism's gas stack (not its code): a ChemicalStack of a gas; its class name marks it as a gas.
package mekanism.api.chemical;

public final class GasStack extends ChemicalStack {
    GasStack(Chemical chemical, long amount) {
        super(chemical, amount);
    }
}
