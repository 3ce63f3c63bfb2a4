package com.cisco.nm.util;

/**
 * Finds the configured values of an Env. The program sets one in Env._envLoader; each new Env
 * is then handed to it.
 */
public interface EnvManager {
    void loadEnv(Env env);
}
