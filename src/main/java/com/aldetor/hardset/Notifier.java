/*
 * Lazily created singleton that passes reload and language-change events on. Listeners are kept in
 * registration order, and each trigger method calls the matching callback on every registered
 * listener at that moment.
 */
package com.aldetor.hardset;

import java.util.ArrayList;
import java.util.List;

public class Notifier {

    private List<ReloadListener> reloadListeners;
    private List<LanguageChangeListener> languageChangeListeners;

    private static Notifier instance;
    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    private Notifier() {
        reloadListeners = new ArrayList<>();
        languageChangeListeners = new ArrayList<>();
    }

    public void registerReloadListener(ReloadListener listener) {
        // Duplicates are kept, so a listener registered twice is called twice; remove drops only
        // one occurrence.
        reloadListeners.add(listener);
    }

    public void unregisterReloadListener(ReloadListener listener) {
        reloadListeners.remove(listener);
    }

    public void registerLanguageChangeListener(LanguageChangeListener listener) {
        languageChangeListeners.add(listener);
    }

    public void unregisterLanguageChangeListener(LanguageChangeListener listener) {
        languageChangeListeners.remove(listener);
    }

    public void triggerReload() {
        // Listeners must not register or unregister from inside a callback: changing the list
        // during this loop throws ConcurrentModificationException.
        for (ReloadListener listener : reloadListeners) {
            listener.reload();
        }
    }

    public void triggerReloadDesign() {
        for (ReloadListener listener : reloadListeners) {
            listener.reloadDesign();
        }
    }

    public void languageChange() {
        for (LanguageChangeListener listener : languageChangeListeners) {
            listener.languageChanged();
        }
    }

}
