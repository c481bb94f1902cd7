// Stand-in for AE2 15's CalculationStrategy: what a calculation does when storage cannot cover the request.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    /** Plan the full amount and list what is missing. */
    REPORT_MISSING_ITEMS,
    /** Plan as much as storage allows; missing items only when nothing can be made. */
    CRAFT_LESS
}
