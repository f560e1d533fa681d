/*
 * Callbacks that Notifier's triggerReload and triggerReloadDesign call on each listener.
 */
package com.aldetor.hardset;

public interface ReloadListener {
    void reload();
    void reloadDesign();
}
