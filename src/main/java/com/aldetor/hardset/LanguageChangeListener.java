/*
 * Callback interface with one method, called when the language changes.
 */
package com.aldetor.hardset;

public interface LanguageChangeListener {

    void languageChanged();
}
