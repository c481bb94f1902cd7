// Stand-in for AE2 15's CraftingSubmitErrorCode: why submitJob refused a plan.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
    INCOMPLETE_PLAN,
    NO_CPU_FOUND,
    NO_SUITABLE_CPU_FOUND,
    CPU_BUSY,
    CPU_OFFLINE,
    CPU_TOO_SMALL,
    MISSING_INGREDIENT
}
