// Stand-in for AE2 15's CalculationStrategy: what a calculation does when storage cannot cover the request
// (the mod always asks for CRAFT_LESS, the one strategy modelled).
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    /** Plan as much as storage allows; missing items only when nothing can be made. */
    CRAFT_LESS
}
