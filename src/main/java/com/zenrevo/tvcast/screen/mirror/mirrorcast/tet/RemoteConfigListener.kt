/*
 * A class with no body; BaseApp.onCreate installs an instance as AdsManager.remoteConfigListener.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

class RemoteConfigListener
