/*
 * Holds the one ConfigStore, built when this class is first loaded.
 */
package com.ixreza.config;

final class ConfigStoreHolder {

    static final ConfigStore instance = new ConfigStore((byte) 0);
}
