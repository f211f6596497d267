/*
 * Adapts the OAID SDK's identifier callback to a one-method updater: when the SDK supplies ids,
 * only the OAID string is passed on to onIdsValid.
 */
package com.drameria.zhuzhu;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitmdidHelp implements IIdentifierListener {
    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public MiitmdidHelp(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        appIdsUpdater.onIdsValid(supplier.getOAID());
    }
}
