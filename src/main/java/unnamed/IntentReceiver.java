/*
 * Receiver type that passes its cancel target and filter config straight to BaseReceiver.
 */
package unnamed;

public final class IntentReceiver extends BaseReceiver
{
    public IntentReceiver(CancelTarget cancelTarget, ReceiverConfig filter)
    {
        super(cancelTarget, filter);
    }
}
