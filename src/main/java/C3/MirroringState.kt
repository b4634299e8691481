package C3

object MirroringState {
    /** Browser mirroring runs. */
    @Volatile
    var isActive = false
}
