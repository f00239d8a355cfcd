/*
 * After an import, calls requestChanged for every request slot of an ME Requester block entity,
 * but only when its main node belongs to a grid.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import com.almostreliable.merequester.requester.RequesterBlockEntity;

final class RequesterAccess {

    private RequesterAccess() {}

    static void afterImport(Object target) {
        if (target instanceof RequesterBlockEntity requester) {
            if (requester.getMainNode().getGrid() == null) {
                return;
            }
            for (int i = 0; i < requester.getRequestManager().size(); i++) {
                requester.requestChanged(i);
            }
        }
    }
}
