// Stand-in for the host platform's result of a design object selection.
package com.torneno.object;

import com.torneno.core.data.Dictionary;

public class AppianObjectSelectionResult {
    private final Dictionary[] dictionaries;

    AppianObjectSelectionResult(Dictionary[] dictionaries) {
        this.dictionaries = dictionaries;
    }

    public ListFacade getListFacade() {
        return new ListFacade();
    }

    public final class ListFacade {
        public Dictionary[] getDictionaries() {
            return dictionaries.clone();
        }
    }
}
