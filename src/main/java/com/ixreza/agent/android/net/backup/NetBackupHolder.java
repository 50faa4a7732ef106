/*
 * Holds the one shared NetBackupWriter, built when this class loads, that getInstance returns.
 */
package com.ixreza.agent.android.net.backup;

final class NetBackupHolder
{
    static final NetBackupWriter backWriter = new NetBackupWriter();
}
