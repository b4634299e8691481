package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service

object MirroringState {
    /** Browser mirroring runs. */
    @Volatile
    var isActive = false
}
