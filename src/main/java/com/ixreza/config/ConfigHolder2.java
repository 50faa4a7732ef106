package com.ixreza.config;

final class ConfigHolder2 {

    static final ConfigStore instance = new ConfigStore((byte) 0);
}
