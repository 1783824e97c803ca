/*
 * Client entry point that only logs one line at initialisation and adds no client-side behaviour.
 */
package com.dorvodor.client;

import com.dorvodor.DorvoDor;

import net.fabricmc.api.ClientModInitializer;

public class DorvoDorClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        DorvoDor.LOGGER.info("[{}] Client initializer OK (no client-side features).", DorvoDor.MOD_ID);
    }
}
