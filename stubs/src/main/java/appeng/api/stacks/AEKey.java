// Stand-in for AE2 15's AEKey: what a grid stores (a kind of thing, without an amount); value equality.
package appeng.api.stacks;

public abstract class AEKey {
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
