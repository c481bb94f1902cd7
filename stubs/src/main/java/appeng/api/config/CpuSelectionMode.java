// Stand-in for AE2 15's CpuSelectionMode: which kind of action source may get a crafting CPU picked for it.
package appeng.api.config;

public enum CpuSelectionMode {
    ANY,
    MACHINE_ONLY
}
