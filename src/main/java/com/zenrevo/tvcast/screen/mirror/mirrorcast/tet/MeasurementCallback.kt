/*
 * A class with no body; BaseApp.onCreate creates one instance of it at startup.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

class MeasurementCallback
