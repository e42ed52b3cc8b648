/*
 * Re-exposes the executor-package mandate service in this package with the same type parameters;
 * Simplified binds them to the base listing request and response types and also extends the
 * executor-package Simplified interface.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ListMandatesByMandateHolder;

public interface MandateService<
        ListMandatesByMandateHolderRequest extends ListMandatesByMandateHolder,
        ListMandatesByMandateHolderResponse extends ListMandatesByMandateHolder.Response>
        extends be.jalnevia.api.executor.MandateService<ListMandatesByMandateHolderRequest, ListMandatesByMandateHolderResponse> {

    public interface Simplified extends MandateService<
            ListMandatesByMandateHolder,
            ListMandatesByMandateHolder.Response>,
            be.jalnevia.api.executor.MandateService.Simplified {
    }
}
