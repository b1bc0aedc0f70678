package com.lahm.library;

/**
 * Stand-in for EasyProtector's emulator-check callback (not to be had here).
 */
public interface EmulatorCheckCallback {

    void findEmulator(String emulatorInfo);
}
