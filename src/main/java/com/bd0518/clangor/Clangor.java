/*
 * Client entry point that registers the external resource loader and then starts the Better Combat
 * compatibility layer; LOGGER is the logger the other classes use.
 */
package com.bd0518.clangor;

import com.bd0518.clangor.compat.BetterCombatCompat;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Clangor implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("Clangor");

    @Override
    public void onInitializeClient() {
        ExternalResourceLoader.register();
        BetterCombatCompat.init();
    }
}
