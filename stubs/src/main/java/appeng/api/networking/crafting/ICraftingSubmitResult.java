// Stand-in for AE2 15's ICraftingSubmitResult: outcome of submitJob; no error code means success.
package appeng.api.networking.crafting;

@FunctionalInterface
public interface ICraftingSubmitResult {
    /** Null on success. */
    CraftingSubmitErrorCode errorCode();

    default boolean successful() {
        return errorCode() == null;
    }
}
