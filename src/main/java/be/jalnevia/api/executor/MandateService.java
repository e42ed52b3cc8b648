/*
 * Service interface made of the command that lists mandates by mandate holder, with open request
 * and response types. Simplified fixes both to the base ListMandatesByMandateHolder types.
 */
package be.jalnevia.api.executor;

public interface MandateService<
        ListMandatesByMandateHolderRequest extends ListMandatesByMandateHolder,
        ListMandatesByMandateHolderResponse extends ListMandatesByMandateHolder.Response>

        extends ListMandatesByMandateHolder.Command<ListMandatesByMandateHolderRequest, ListMandatesByMandateHolderResponse>
{
    interface Simplified extends
            MandateService<ListMandatesByMandateHolder, ListMandatesByMandateHolder.Response>
    {
    }
}
